/*
 * Checks that ExperimentTable.findAll returns only experiments the app's ExperimentManager knows.
 * The Config swaps in KnownExperimentApp, whose manager holds just "known" with hypotheses "a" and
 * "b". A stored "retired" row is therefore left out, and the known experiment comes back with its
 * stored selection "b".
 */
package com.beltavex.kidmode.database;

import static org.junit.Assert.assertEquals;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.database.tables.ExperimentTable;
import com.beltavex.kidmode.model.experiment.Experiment;
import com.beltavex.kidmode.model.experiment.ExperimentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExperimentTableTest.KnownExperimentApp.class)
public class ExperimentTableTest
{
    /** The app as it would be with one experiment running. */
    public static class KnownExperimentApp extends App
    {
        /**
         * Built once per app, so every experimentManager call returns the same manager.
         */
        private final ExperimentManager mManager = new ExperimentManager(new Experiment("known", "a", "b"));

        @Override
        public ExperimentManager experimentManager()
        {
            return mManager;
        }
    }

    @Test
    public void findAllSkipsExperimentsTheManagerDoesNotKnow()
    {
        ExperimentTable table = new ExperimentTable(App.instance().getDatabase());
        Experiment known = new Experiment("known", "a", "b");
        known.setSelectedHypothesis("b");
        table.insert(known);
        table.insert(new Experiment("retired", "a"));

        List<Experiment> found = table.findAll();

        assertEquals(1, found.size());
        assertEquals("b", found.get(0).getSelectedHypothesis().getName());
    }
}
