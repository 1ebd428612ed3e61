package com.beltavex.kidmode.model.experiment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Knows the experiments this version of the app runs, by name.
 */
public class ExperimentManager {

    private final Map<String, Experiment> mExperiments = new LinkedHashMap<String, Experiment>();

    public ExperimentManager(Experiment... experiments) {
        for (Experiment experiment : experiments) {
            // A later experiment with the same name replaces the earlier one but keeps its place
            // in the iteration order.
            mExperiments.put(experiment.getName(), experiment);
        }
    }

    /**
     * @return The known experiment of that name, or null.
     */
    public Experiment experimentForName(String name) {
        return mExperiments.get(name);
    }

    /**
     * Puts every experiment back to its state before it was first stored.
     */
    public void clear() {
        for (Experiment experiment : mExperiments.values()) {
            // Zero marks an experiment as not yet stored.
            experiment.setId(0);
            // A null name selects no hypothesis.
            experiment.setSelectedHypothesis(null);
            experiment.setActive(false);
            experiment.setInitialized(false);
        }
    }
}
