/*
 * Sends every experiment goal that the local table holds as unlogged to the server, then marks
 * each sent goal as logged and saves it. A partial wake lock keeps the CPU awake for the whole
 * pass.
 */
package com.beltavex.kidmode.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.database.tables.GoalTable;
import com.beltavex.kidmode.gateway.RESTGateway;
import com.beltavex.kidmode.gateway.exception.GatewayException;
import com.beltavex.kidmode.model.experiment.Goal;

import java.util.List;

public class ExperimentUploadService extends IntentService
{
    public static void launch(Context context)
    {
        Intent i = new Intent().setClass(context, ExperimentUploadService.class);
        context.startService(i);
    }

    public ExperimentUploadService()
    {
        super("ExperimentUploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = null;

        try
        {
            // Acquired inside the try so the finally releases it even if a database or gateway
            // call throws. The null check covers a failure before the lock exists.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ExperimentUploadService");
            wakeLock.acquire();

            RESTGateway gw = App.instance().getRESTGateway();
            GoalTable goalTable = App.instance().getDatabase().getGoalTable();
            List<Goal> unloggedGoals = goalTable.findAllUnlogged();

            for (Goal goal : unloggedGoals)
            {
                try
                {
                    String goalName = goal.getName();
                    gw.logExperimentGoal(goal.getExperimentName(), goal.getName());
                    // The goal is marked and saved only after the send returns without an
                    // exception. A failed send leaves it unlogged for the next launch, and the
                    // loop moves on to the remaining goals.
                    goal.logGoal();
                    goalTable.update(goal);
                }
                catch (GatewayException e)
                {
                    // noop
                }
            }
        }
        finally
        {
            if (wakeLock != null)
            {
                wakeLock.release();
            }
        }
    }
}
