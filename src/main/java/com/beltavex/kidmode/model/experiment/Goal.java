/*
 * Holds a goal by experiment name and goal name, with a stored id and a flag that records whether
 * it has been logged.
 */
package com.beltavex.kidmode.model.experiment;

/**
 * A goal reached in an experiment; it is logged on the server once.
 */
public class Goal {

    private int mId;
    private final String mExperimentName;
    private final String mName;
    private boolean mLogged;

    public Goal(String experimentName, String name) {
        mExperimentName = experimentName;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getExperimentName() {
        return mExperimentName;
    }

    public String getName() {
        return mName;
    }

    public boolean isLogged() {
        return mLogged;
    }

    public void logGoal() {
        // The flag only moves one way; nothing here sets it back to false.
        mLogged = true;
    }
}
