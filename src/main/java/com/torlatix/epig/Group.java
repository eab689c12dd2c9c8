package com.torlatix.epig;

import java.util.ArrayList;

/**
 * A channel group of one M3U playlist, such as "News", or the app's own "All" and "Favorites".
 */
public class Group {

    private String mTitle;
    private ArrayList<Channel> mChannels = new ArrayList<>();
    private int mM3UIndex;

    public Group(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public ArrayList<Channel> getChannels() {
        return mChannels;
    }

    public void setChannels(ArrayList<Channel> channels) {
        mChannels = channels;
    }

    public int getM3UIndex() {
        return mM3UIndex;
    }

    public void setM3UIndex(int m3UIndex) {
        mM3UIndex = m3UIndex;
    }
}
