/*
 * Pairs a raw channel list response body with its parsed EPG entries, so both travel as one
 * result.
 */
package com.torlatix.epig;

import java.util.List;

import okhttp3.ResponseBody;

public class ChannelsAndEPG {

    public ResponseBody mResponseBodyChannels;
    public List<EPG> mEPG;

    public ChannelsAndEPG(ResponseBody responseBodyChannels, List<EPG> epg) {
        mResponseBodyChannels = responseBodyChannels;
        mEPG = epg;
    }

}
