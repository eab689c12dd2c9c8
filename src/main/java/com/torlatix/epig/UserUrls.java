package com.torlatix.epig;

import java.util.List;

/**
 * The listings service's answer for a user code: the user's M3U playlist URLs and the base URL of
 * the EPG.
 */
public class UserUrls {

    private List<String> m3u;
    private String json;

    public List<String> getM3u() {
        return m3u;
    }

    public String getJson() {
        return json;
    }
}
