/*
 * Holds one playlist channel: its tvg attributes, channel number, group title, stream URL and
 * three programme lists. Every field is set and read through plain accessors, with no checks and
 * no copies. A list passed to a setter is the very list later getters return, so changes made
 * through either side are shared. Fields left unset read as null, or as 0 for the two ints.
 */
package com.torlatix.epig;

import java.util.List;

/**
 * A channel of an M3U playlist with its guide: the whole programme list and the windows of the
 * next 24 and 72 hours that ChannelsLab recomputes.
 */
public class Channel {

    private String mTvgId;
    private String mTvgName;
    private String mTvgLogo;
    /**
     * A channel number of 0 cannot be told apart from one that was never set.
     */
    private int mTvgChNo;
    private String mGroupTitle;
    private String mStreamUrl;
    private int mM3UIndexOfGroup;
    private List<Programme> mProgramme;
    private List<Programme> mProgrammeListNext24Hours;
    private List<Programme> mProgrammeListNext72Hours;

    public String getTvgId() {
        return mTvgId;
    }

    public void setTvgId(String tvgId) {
        mTvgId = tvgId;
    }

    public String getTvgName() {
        return mTvgName;
    }

    public void setTvgName(String tvgName) {
        mTvgName = tvgName;
    }

    public String getTvgLogo() {
        return mTvgLogo;
    }

    public void setTvgLogo(String tvgLogo) {
        mTvgLogo = tvgLogo;
    }

    public int getTvgChNo() {
        return mTvgChNo;
    }

    public void setTvgChNo(int tvgChNo) {
        mTvgChNo = tvgChNo;
    }

    public String getGroupTitle() {
        return mGroupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        mGroupTitle = groupTitle;
    }

    public String getStreamUrl() {
        return mStreamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        mStreamUrl = streamUrl;
    }

    public int getM3UIndexOfGroup() {
        return mM3UIndexOfGroup;
    }

    public void setM3UIndexOfGroup(int m3UIndexOfGroup) {
        mM3UIndexOfGroup = m3UIndexOfGroup;
    }

    public List<Programme> getProgramme() {
        return mProgramme;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    public void setProgramme(List<Programme> programme) {
        mProgramme = programme;
    }

    public List<Programme> getProgrammeListNext24Hours() {
        return mProgrammeListNext24Hours;
    }

    /**
     * Replaces only the 24-hour window; the full list and the 72-hour window stay as they were.
     */
    public void setProgrammeListNext24Hours(List<Programme> programmeListNext24Hours) {
        mProgrammeListNext24Hours = programmeListNext24Hours;
    }

    public List<Programme> getProgrammeListNext72Hours() {
        return mProgrammeListNext72Hours;
    }

    public void setProgrammeListNext72Hours(List<Programme> programmeListNext72Hours) {
        mProgrammeListNext72Hours = programmeListNext72Hours;
    }
}
