/*
 * Holds one guide entry: titles, texts, times, credits and rating fields, plus a flag that the app
 * sets itself. Only the title, the two times and the flag have setters; every other field is only
 * read here. Times are boxed Integers, so an entry without them yields null, and unboxing that
 * null throws a NullPointerException.
 */
package com.torlatix.epig;

import java.util.List;

/**
 * One programme of a channel's guide. Start and stop are UTC seconds. The auto-switch mark is the
 * app's own flag and is not read from the guide.
 */
public class Programme {

    private List<String> title;
    private String sub_title;
    private String desc;
    /**
     * An entry from 1000 to 2800 runs 1800 seconds, which is 30 minutes.
     */
    private Integer start_utc;
    private Integer stop_utc;
    private String icon;
    private String episode_num;
    private Credits credits;
    private List<String> country;
    private List<String> category;
    private String date;
    private String rating;
    private String star_rating;
    /**
     * transient keeps the flag out of Java serialization and, by default, out of Gson, so it is
     * false on each freshly read entry.
     */
    private transient boolean markedForAutoSwitch;

    public List<String> getTitle() {
        return title;
    }

    public void setTitle(List<String> title) {
        this.title = title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getDesc() {
        return desc;
    }

    public Integer getStart_utc() {
        return start_utc;
    }

    public void setStart_utc(Integer start_utc) {
        this.start_utc = start_utc;
    }

    public Integer getStop_utc() {
        return stop_utc;
    }

    public void setStop_utc(Integer stop_utc) {
        this.stop_utc = stop_utc;
    }

    public String getIcon() {
        return icon;
    }

    public String getEpisode_num() {
        return episode_num;
    }

    public Credits getCredits() {
        return credits;
    }

    public List<String> getCountry() {
        return country;
    }

    public List<String> getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public String getRating() {
        return rating;
    }

    public String getStar_rating() {
        return star_rating;
    }

    public boolean isMarkedForAutoSwitch() {
        return markedForAutoSwitch;
    }

    public void setMarkedForAutoSwitch(boolean markedForAutoSwitch) {
        this.markedForAutoSwitch = markedForAutoSwitch;
    }
}
