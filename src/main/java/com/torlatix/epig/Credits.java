/*
 * Holds a programme's credits by role, each role a list of names in the order given. There are
 * only getters, so nothing here fills the lists. A role never filled reads as null rather than as
 * an empty list, so callers must check before iterating.
 */
package com.torlatix.epig;

import java.util.List;

/**
 * The people credited for a programme, each role as a list of names.
 */
public class Credits {

    private List<String> director;
    private List<String> actor;
    private List<String> script_writer;
    private List<String> composer;
    private List<String> producer;
    private List<String> presenter;
    private List<String> commentator;

    public List<String> getDirector() {
        return director;
    }

    public List<String> getActor() {
        return actor;
    }

    public List<String> getScript_writer() {
        return script_writer;
    }

    public List<String> getComposer() {
        return composer;
    }

    public List<String> getProducer() {
        return producer;
    }

    public List<String> getPresenter() {
        return presenter;
    }

    public List<String> getCommentator() {
        return commentator;
    }
}
