package com.torlatix.epig;

import java.util.List;

/**
 * The guide of one channel, matched to the playlist's channels by tvg_id.
 */
public class EPG {

    private String tvg_id;
    private List<Programme> programme;

    public String getTvg_id() {
        return tvg_id;
    }

    public List<Programme> getProgramme() {
        return programme;
    }
}
