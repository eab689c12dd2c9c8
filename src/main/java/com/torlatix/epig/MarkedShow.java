/*
 * Holds where one programme sits in the loaded data, as a playlist index, group title, channel
 * index and programme index, plus its start time as an int; the constructor sets all five and each
 * has a plain getter and setter.
 */
package com.torlatix.epig;

public class MarkedShow {

    private int mM3UIndex;
    private String mGroupTitle;
    private int mChannelIndex;
    private int mProgrammeIndex;
    /**
     * The start time is kept as a bare int; nothing here converts or checks it.
     */
    private int mStartDateTime;

    public MarkedShow(int m3uIndex, String groupTitle, int channelIndex, int programmeIndex, int startDateTime) {
        mM3UIndex = m3uIndex;
        mGroupTitle = groupTitle;
        mChannelIndex = channelIndex;
        mProgrammeIndex = programmeIndex;
        mStartDateTime = startDateTime;
    }

    public String getGroupTitle() {
        return mGroupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        mGroupTitle = groupTitle;
    }

    public int getChannelIndex() {
        return mChannelIndex;
    }

    public void setChannelIndex(int channelIndex) {
        mChannelIndex = channelIndex;
    }

    public int getProgrammeIndex() {
        return mProgrammeIndex;
    }

    public void setProgrammeIndex(int programmeIndex) {
        this.mProgrammeIndex = programmeIndex;
    }

    public int getStartDateTime() {
        return mStartDateTime;
    }

    public void setStartDateTime(int startDateTime) {
        mStartDateTime = startDateTime;
    }

    public int getM3UIndex() {
        return mM3UIndex;
    }

    public void setM3UIndex(int m3uIndex) {
        mM3UIndex = m3uIndex;
    }
}
