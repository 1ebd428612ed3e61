/*
 * Checks that the upload service sends each unlogged goal to the server as "experiment:goal", in
 * the order the goals were stored, and skips a goal that is already logged.
 */
package com.beltavex.kidmode.service;

import static org.junit.Assert.assertEquals;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.database.tables.GoalTable;
import com.beltavex.kidmode.model.experiment.Goal;
import com.beltavex.kidmode.notification.Device;
import com.beltavex.stub.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExperimentUploadServiceTest
{
    @Test
    public void logsEachUnloggedGoalOnceAndKeepsTheFailedOne() throws Exception
    {
        String token = TestServer.signIn("goals@example.com");
        GoalTable table = App.instance().getDatabase().getGoalTable();
        Goal logged = new Goal("intro", "seen");
        logged.logGoal();
        table.insert(logged);
        table.insert(new Goal("intro", "signup"));
        table.insert(new Goal("upsell", "upgrade"));
        // The server needs a non-empty goal and refuses this one. It therefore stays the only
        // unlogged row, while the two goals before it are sent and marked logged.
        table.insert(new Goal("upsell", ""));

        ExperimentUploadService.launch(App.instance());
        Device.runStartedService();

        assertEquals(Arrays.asList("intro:signup", "upsell:upgrade"), LocalServer.account(token).goals);
        List<Goal> unlogged = table.findAllUnlogged();
        assertEquals(1, unlogged.size());
        assertEquals("", unlogged.get(0).getName());
    }
}
