/*
 * Identifies a favourite channel by name, channel number, group index and M3U index, and carries a
 * home-screen program id that starts at 0. Equality and hashing use only the four identifying
 * fields, so two favourites that differ only in that id compare equal.
 */
package com.torlatix.epig;

import java.util.Objects;

public class FavoriteChannel {

    private String tvgName;
    private int groupIndex;
    private int m3UIndex;
    private int channelNo;
    private long homeScreenChannelProgramId = 0;

    public FavoriteChannel(String tvgName, int channelNo, int groupIndex, int m3UIndex) {
        this.tvgName = tvgName;
        this.channelNo = channelNo;
        this.groupIndex = groupIndex;
        this.m3UIndex = m3UIndex;
    }
    public String getTvgName() {
        return tvgName;
    }

    /**
     * Changing any of the four identifying fields through its setter changes equals and hashCode,
     * so a favourite already held in a hash-based set or map can no longer be found there.
     */
    public void setTvgName(String tvgName) {
        this.tvgName = tvgName;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getM3UIndex() {
        return m3UIndex;
    }

    public void setM3UIndex(int m3UIndex) {
        this.m3UIndex = m3UIndex;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public long getHomeScreenChannelProgramId() {
        return homeScreenChannelProgramId;
    }

    public void setHomeScreenChannelProgramId(long homeScreenChannelProgramId) {
        this.homeScreenChannelProgramId = homeScreenChannelProgramId;
    }

    @Override
    public boolean equals(Object obj) {
        // Expects obj to be a FavoriteChannel and this object's name to be non-null, because both
        // the cast and the equals call rely on them.
        return getTvgName().equals(((FavoriteChannel) obj).getTvgName()) &&
                ((FavoriteChannel) obj).getChannelNo() == getChannelNo() &&
                ((FavoriteChannel) obj).getGroupIndex() == getGroupIndex() &&
                ((FavoriteChannel) obj).getM3UIndex() == getM3UIndex();
    }

    @Override
    public int hashCode() {
        // From the same four fields as equals.
        return Objects.hash(getTvgName(), getChannelNo(), getGroupIndex(), getM3UIndex());
    }
}
