// Stand-in for the TV provider support library (android.support.media.tv), which no registry
// serves. Only the member the app calls; it writes through android.media.tv.TvContract's logo URI.
package android.support.media.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public final class ChannelLogoUtils {

    private static final String TAG = "ChannelLogoUtils";

    private ChannelLogoUtils() {
    }

    /**
     * Writes the logo as PNG to content://android.media.tv/channel/<channelId>/logo.
     * Returns false, without throwing, when the logo is null or could not be written.
     */
    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        if (logo == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver()
                .openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
            return out != null && logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Could not store the logo of channel " + channelId, e);
            return false;
        }
    }
}
