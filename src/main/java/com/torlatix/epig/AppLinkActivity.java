/*
 * Opens a deep link to one favorite channel: the link's last path segment names the channel, which
 * is looked up in the favorites group, and PlaybackActivity is started on it before this activity
 * finishes. If ChannelsLab has no playlists loaded yet, the activity registers as the lab's
 * callback, starts the load and shows a centered spinner fragment; onDataLoaded then repeats the
 * lookup and launch. Otherwise onCreate does the lookup and launch directly. The playback intent
 * carries the stream URL, the favorites playlist and group indexes, and a flag marking the launch
 * as coming from a home-screen channel.
 */
package com.torlatix.epig;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AppLinkActivity extends Activity implements ChannelsLab.ChannelsLabCallback {

    SpinnerFragment mSpinnerFragment;
    String tvgName;

    private ChannelsLab channelsLab;
    int channelIndexInGroup;
    String streamUrl;
    /**
     * FrameLayout.LayoutParams takes pixels, so the spinner is 100x100 px whatever the screen
     * density.
     */
    private static final int SPINNER_WIDTH  = 100;
    private static final int SPINNER_HEIGHT = 100;

    private static final String TAG = "AppLinkActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applink);

        // The channel key is the link's last path segment, decoded: a link ending in
        // /stream/ESPN%20HD gives "ESPN HD", matching the URIs AppLinkHelper builds.
        tvgName = getIntent().getData().getLastPathSegment();

        channelsLab = ChannelsLab.get(getApplicationContext());

        // An empty playlist list is read as "not loaded yet". The early return leaves the launch
        // to onDataLoaded, so the activity stays open behind the spinner until the lab calls back.
        if (channelsLab.getM3Us().size() == 0){ // We need to load the channels first
            channelsLab.setCallback(this);
            channelsLab.loadData();

            mSpinnerFragment = new SpinnerFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.add(R.id.root_layout_applink_activity,
                    mSpinnerFragment);
            fragmentTransaction.commit();

            return;
        }

        // The index comes from a match by tvg name and is used directly as the position in the
        // favorites group's channel list, both for the stream URL and for the intent extra.
        channelIndexInGroup = channelsLab.getIndexOfFavoriteChannelByTvgName(tvgName);
        Log.i(TAG, "channelIndexInGroup: "+channelIndexInGroup);
        streamUrl = channelsLab.getFavoritesGroup().getChannels().get(channelIndexInGroup).getStreamUrl();

        Intent intent = new Intent(AppLinkActivity.this, PlaybackActivity.class);
        intent.putExtra("streamUrl", streamUrl);
        intent.putExtra("indexOfM3U", Constants.M3U_INDEX_FAVORITES);
        intent.putExtra("groupIndex", Constants.GROUP_INDEX_FAVORITES);
        intent.putExtra("groupTitle", "Favorites");
        intent.putExtra("channelIndexInGroup", channelIndexInGroup);
        intent.putExtra("isLaunchedFromHomeScreenChannel", true);

        startActivity(intent);
        finish();
    }

    @Override
    public void onDataLoaded() {
        Log.i(TAG, "onDataLoaded");

        channelIndexInGroup = channelsLab.getIndexOfFavoriteChannelByTvgName(tvgName);
        Log.i(TAG, "channelIndexInGroup: "+channelIndexInGroup);
        streamUrl = channelsLab.getFavoritesGroup().getChannels().get(channelIndexInGroup).getStreamUrl();

        Intent intent = new Intent(AppLinkActivity.this, PlaybackActivity.class);
        intent.putExtra("streamUrl", streamUrl);
        intent.putExtra("indexOfM3U", Constants.M3U_INDEX_FAVORITES);
        intent.putExtra("groupIndex", Constants.GROUP_INDEX_FAVORITES);
        intent.putExtra("groupTitle", "Favorites");
        intent.putExtra("channelIndexInGroup", channelIndexInGroup);
        intent.putExtra("isLaunchedFromHomeScreenChannel", true);

        startActivity(intent);

        // The Handler binds to the calling thread's looper, so the spinner is removed on a later
        // pass of that looper rather than inside this callback; finish() runs right after the
        // post.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.remove(mSpinnerFragment).commit();
            }
        }, 0);

        finish();
    }

    /**
     * Its view is a bare ProgressBar. It is sized and centered only when the container is a
     * FrameLayout; in any other container it keeps default layout params.
     */
    public static class SpinnerFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            ProgressBar progressBar = new ProgressBar(getContext());
            if (container instanceof FrameLayout) {
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(SPINNER_WIDTH, SPINNER_HEIGHT,
                                Gravity.CENTER);
                progressBar.setLayoutParams(layoutParams);
            }
            return progressBar;
        }
    }
}
