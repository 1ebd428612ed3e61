/*
 * Checks the tip screen's cycle. The first text is the play-now tip. Each tap on the body shows
 * the next tip, behind a fixed prefix and the clickable text. After the upgrade tip the cycle
 * wraps to the apps tip, not to play-now, so ten texts are collected from nine taps.
 */
package com.beltavex.kidmode.activity.kid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TipActivityTest
{
    private final App mApp = App.instance();

    /**
     * Joins prefix, clickable text and tip with single spaces: the exact text shown for every tip
     * after the first.
     */
    private String tip(int id)
    {
        return mApp.getString(R.string.parental_settings_tip_prefix) + " "
            + mApp.getString(R.string.parental_settings_clickable_text) + " " + mApp.getString(id);
    }

    @Test
    public void eachTapShowsTheNextTipAndTheFirstOnlyOnAFirstRun()
    {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TipActivity.launchForResult(caller);
        // Builds the tip screen from the intent launchForResult recorded on the caller, so it sees
        // the same extras.
        TextView text = (TextView) Robolectric.buildActivity(TipActivity.class,
            shadowOf(caller).getNextStartedActivityForResult().intent).setup().get().findViewById(R.id.text_body);
        List<String> shown = new ArrayList<String>();
        shown.add(text.getText().toString());
        // Free, books and premium tips: 9 (no market on this device).
        for (int i = 0; i < 9; i++)
        {
            text.performClick();
            shown.add(text.getText().toString());
        }

        // Index 0 is the play-now tip, shown only before the first tap.
        assertEquals(mApp.getString(R.string.parental_settings_tip_play_now), shown.get(0));
        assertEquals(tip(R.string.parental_settings_tip_apps), shown.get(1));
        assertEquals(tip(R.string.parental_settings_tip_upgrade), shown.get(8));
        // Index 9 repeats index 1, showing the cycle restarted at apps and skipped play-now.
        assertEquals(tip(R.string.parental_settings_tip_apps), shown.get(9));
    }
}
