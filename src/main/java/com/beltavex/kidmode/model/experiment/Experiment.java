/*
 * Holds one experiment's name and its list of named hypotheses, plus state filled in later: a
 * stored id, the selected hypothesis, and active and initialized flags. Hypotheses are created
 * from the constructor's names and never added or removed afterwards, so selecting by name can
 * only pick one of those.
 */
package com.beltavex.kidmode.model.experiment;

import java.util.ArrayList;
import java.util.List;

/**
 * An experiment and its hypotheses; one hypothesis is selected for this install.
 */
public class Experiment {

    public static class Hypothesis {

        private final String mName;

        public Hypothesis(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    private int mId;
    private final String mName;
    private final List<Hypothesis> mHypotheses = new ArrayList<Hypothesis>();
    /**
     * Stays null until a name matching one of the hypotheses is selected.
     */
    private Hypothesis mSelectedHypothesis;
    private boolean mActive;
    private boolean mInitialized;

    public Experiment(String name, String... hypotheses) {
        mName = name;
        for (String hypothesis : hypotheses) {
            mHypotheses.add(new Hypothesis(hypothesis));
        }
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public Hypothesis getSelectedHypothesis() {
        return mSelectedHypothesis;
    }

    /**
     * Selects the hypothesis of that name; a name the experiment does not have selects none.
     */
    public void setSelectedHypothesis(String name) {
        // Clearing first means a name with no match, including null, leaves nothing selected
        // rather than keeping the old choice.
        mSelectedHypothesis = null;
        for (Hypothesis hypothesis : mHypotheses) {
            if (hypothesis.getName().equals(name)) {
                // The loop does not stop at a match, so if two hypotheses share a name the later
                // one is selected.
                mSelectedHypothesis = hypothesis;
            }
        }
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public void setInitialized(boolean initialized) {
        mInitialized = initialized;
    }
}
