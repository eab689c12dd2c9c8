/*
 * Hosts full-screen playback of one channel: it keeps the screen on, applies the font colour
 * theme, reads the playlist, group and channel indexes from its intent and adds
 * BKD_PlayerVideoFragment under a fixed tag. onResume applies the text size preference and tells
 * that fragment to play the indexed channel. Remote keys then drive the fragment: centre shows the
 * EPG bar, a held centre opens a group and channel dialog, up and down step within the group, left
 * returns to the previously watched channel and back first hides the bar. The fragment's public
 * flags isEPGBarVisible and isKeyPressFromDialogFragment are shared with these handlers.
 */
package com.torlatix.epig;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

public class PlaybackActivity extends FragmentActivity  {

    
    public static final String TAG = "PlaybackActivity";
    /**
     * Playlist index of the channel to play, read from the launching intent; onResume passes it,
     * mGroupIndex and mChannelIndexInGroup to the player fragment.
     */
    public int mIndexOfM3U;
    public String mGroupTitle;
    public int mGroupIndex;
    public int mChannelIndexInGroup;
    public UserData mUserData;
    public boolean isLaunchedFromHomeScreenChannel = false;
    public ChannelsLab channelsLab;
    /**
     * Set in onResume by tag lookup; the key and back handlers read its public flags, so they
     * depend on onResume having run.
     */
    BKD_PlayerVideoFragment frag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep playback screen awake by keeping screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Set the theme for this PlaybackActivity based on the font color preference
        int fontColorSelection = UserData.getInstance(getApplicationContext()).getFontColorSelection();
        // A selection matching none of the cases leaves the current theme in place.
        switch(fontColorSelection) {
            case GuidedStepActivity.ACTION_FONT_COLOR_WHITE_DEFAULT:
                super.setTheme(R.style.AppTheme);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_BLACK:
                super.setTheme(R.style.AppThemeFontColorBlack);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_DARK_BLUE:
                super.setTheme(R.style.AppThemeFontColorDarkBlue);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_LIGHT_BLUE:
                super.setTheme(R.style.AppThemeFontColorLightBlue);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_DARK_GREEN:
                super.setTheme(R.style.AppThemeFontColorDarkGreen);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_LIGHT_GREEN:
                super.setTheme(R.style.AppThemeFontColorLightGreen);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_PURPLE:
                super.setTheme(R.style.AppThemeFontColorPurple);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_YELLOW:
                super.setTheme(R.style.AppThemeFontColorYellow);
                break;
        }

        mUserData = UserData.getInstance(getApplicationContext());
        channelsLab = ChannelsLab.get(getApplicationContext());

        // Extract the m3uIndex, groupTitle, groupIndex, and channelIndexInGroup so player fragment
        // can set up properly.
        mIndexOfM3U = getIntent().getIntExtra("indexOfM3U", 0);
        mGroupTitle = getIntent().getStringExtra("groupTitle");
        mGroupIndex = getIntent().getIntExtra("groupIndex", 0);
        mChannelIndexInGroup = getIntent().getIntExtra("channelIndexInGroup", 0);
        isLaunchedFromHomeScreenChannel = getIntent().getBooleanExtra("isLaunchedFromHomeScreenChannel", false);

        // On recreation the fragment manager restores the fragment under the same tag, so adding
        // it again would stack a second player.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(
                            android.R.id.content,
                            BKD_PlayerVideoFragment.newInstance(mIndexOfM3U, mGroupIndex, mGroupTitle, mChannelIndexInGroup),
                            "playbackvideofragment")
                    .commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Set the font scale (or size) based on the preference
        int textSizeSelection = UserData.getInstance(getApplicationContext()).getTextSizeSelection();
        // A size selection matching no case leaves the font scale untouched.
        switch(textSizeSelection) {
            case GuidedStepActivity.ACTION_TEXT_SIZE_DEFAULT:
                Utilities.adjustFontScale(this, Constants.TEXT_SIZE_SELECTION_DEFAULT);
                break;
            case GuidedStepActivity.ACTION_TEXT_SIZE_BIGGER:
                Utilities.adjustFontScale(this, Constants.TEXT_SIZE_SELECTION_BIGGER);
                break;
            case GuidedStepActivity.ACTION_TEXT_SIZE_BIGGEST:
                Utilities.adjustFontScale(this, Constants.TEXT_SIZE_SELECTION_BIGGEST);
                break;
        }

        // Play the chosen channel
        frag = (BKD_PlayerVideoFragment) getSupportFragmentManager().findFragmentByTag("playbackvideofragment");
        frag.switchToChannel(mIndexOfM3U, mGroupIndex, mChannelIndexInGroup);
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // Tracking the centre key's down event is what lets the system call onKeyLongPress when
        // the key is held.
        if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In the leanback activity, we override this method to handle button events ourselves.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Listen for these keys if the player isn't bringing up a Dialog right now (that eats the keypresses)
        if(frag.isKeyPressFromDialogFragment) {
            // One key release that came from a dialog is dropped and the flag cleared, so the next
            // release is handled normally.
            frag.isKeyPressFromDialogFragment = false;
        }
        else {
            // A long press marks its key up with FLAG_CANCELED_LONG_PRESS, so releasing a held
            // centre key opens only the selection dialog and not the EPG bar as well.
            if ((event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) == 0) {

                // ENTER button to show EPG data bar at bottom
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    if(!frag.isEPGBarVisible) {
                        frag.showEPGBar();
                        // Centre returns here without reaching super.onKeyUp: false when it opened
                        // the bar, true when the bar was already visible.
                        return false;
                    }
                    else {
                        return true;
                    }
                }

                // DPAD_UP and DPAD_DOWN keys switch channels within the group
                if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if(!frag.isEPGBarVisible) {
                        Log.i(TAG, "KEYCODE_DPAD_UP, channelIndexInGroup: " + mChannelIndexInGroup);
                        // Switch to next channel up (index one higher)
                        if (mChannelIndexInGroup < channelsLab.getGroupByIndex(mIndexOfM3U, mGroupIndex).getChannels().size() - 1) {
                            // Up stays inside the group: in a group of 5 channels, index 2 moves
                            // to 3, while index 4, the last, does nothing.
                            frag.switchToChannel(mIndexOfM3U, mGroupIndex, mChannelIndexInGroup + 1);
                        }
                    }
                }
                if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if(!frag.isEPGBarVisible) {
                        Log.i(TAG, "KEYCODE_DPAD_DOWN, channelIndexInGroup: " + mChannelIndexInGroup);
                        // Switch to next channel down (index one lower)
                        if (mChannelIndexInGroup > 0) {
                            // Down stops at index 0, so the first channel has nothing below it.
                            frag.switchToChannel(mIndexOfM3U, mGroupIndex, mChannelIndexInGroup - 1);
                        }
                    }
                }

                // DPAD_LEFT switches back to the previously watched channel
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if(!frag.isEPGBarVisible) {
                        Log.i(TAG, "KEYCODE_DPAD_LEFT");
                        if(mUserData.getPreviouslyWatchedChannel() != null) {
                            PreviouslyWatchedChannel prevChannel = mUserData.getPreviouslyWatchedChannel();
                            if(prevChannel.getM3UIndex() != mIndexOfM3U ||
                                    prevChannel.getGroupIndex() != mGroupIndex ||
                                    prevChannel.getChannelIndexInGroup() != mChannelIndexInGroup) {
                                // The switch happens only when the saved channel differs from the
                                // fields here in playlist, group or channel index; with no saved
                                // channel Left does nothing.
                                frag.switchToChannel(prevChannel.getM3UIndex(), prevChannel.getGroupIndex(), prevChannel.getChannelIndexInGroup());
                            }
                        }
                    }
                }
            }
        }

        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // The dialog opens at the current indexes and is added by tag alone, without a
            // container view; returning true marks the long press as handled.
            GroupAndChannelSelectionDialogFragment fragment = GroupAndChannelSelectionDialogFragment.newInstance(mIndexOfM3U, mGroupIndex, mChannelIndexInGroup);
            getSupportFragmentManager().beginTransaction().add(fragment, "groupandchannelselectiondialogfragment").commit();
            return true;
        }
        
        return super.onKeyLongPress(keyCode, event);
    }

    /** Make sure EPG bar is hidden first; otherwise go on with the normal back handling. */
    @Override
    public void onBackPressed() {
        if(frag.isEPGBarVisible) {
            frag.hideEPGBar();
        }
        else {
            super.onBackPressed();
        }


    }

}
