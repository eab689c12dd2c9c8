// Stand-in for the TV provider support library (android.support.media.tv), which no registry
// serves. Only the members the app calls; it delegates to Android's own android.media.tv.TvContract.
package android.support.media.tv;

import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.util.Log;

public final class TvContractCompat {

    private static final String TAG = "TvContractCompat";

    private TvContractCompat() {
    }

    public static final class Channels {
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
        public static final String _ID = BaseColumns._ID;
        public static final String COLUMN_DISPLAY_NAME = TvContract.Channels.COLUMN_DISPLAY_NAME;
        public static final String TYPE_PREVIEW = TvContract.Channels.TYPE_PREVIEW;

        private Channels() {
        }
    }

    public static final class PreviewPrograms {
        public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;
        public static final int TYPE_CHANNEL = TvContract.PreviewPrograms.TYPE_CHANNEL;
        public static final int ASPECT_RATIO_1_1 = TvContract.PreviewPrograms.ASPECT_RATIO_1_1;

        private PreviewPrograms() {
        }
    }

    /** content://android.media.tv/preview_program/<programId> */
    public static Uri buildPreviewProgramUri(long programId) {
        return TvContract.buildPreviewProgramUri(programId);
    }

    /**
     * Asks the system to show the channel on the home screen. Does nothing before API 26, and
     * logs instead of throwing when nothing on the device answers the request.
     */
    public static void requestChannelBrowsable(Context context, long channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            TvContract.requestChannelBrowsable(context, channelId);
        } catch (RuntimeException e) {
            Log.w(TAG, "requestChannelBrowsable failed for channel " + channelId, e);
        }
    }
}
