/*
 * Records where a channel sits as three ints: its m3U index, its group index and its index within
 * that group. The constructor sets all three at once, and each has its own getter and setter, with
 * no checks on range or sign.
 */
package com.torlatix.epig;

public class PreviouslyWatchedChannel {
    private int mChannelIndexInGroup;
    private int mGroupIndex;
    private int mM3UIndex;

    public PreviouslyWatchedChannel(int m3UIndex, int groupIndex, int channelIndexInGroup) {
        this.mM3UIndex = m3UIndex;
        this.mGroupIndex = groupIndex;
        this.mChannelIndexInGroup = channelIndexInGroup;
    }

    public int getChannelIndexInGroup() {
        return mChannelIndexInGroup;
    }

    public void setChannelIndexInGroup(int channelIndexInGroup) {
        this.mChannelIndexInGroup = channelIndexInGroup;
    }

    public int getGroupIndex() {
        return mGroupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.mGroupIndex = groupIndex;
    }

    public int getM3UIndex() {
        return mM3UIndex;
    }

    public void setM3UIndex(int m3UIndex) {
        this.mM3UIndex = m3UIndex;
    }
}
