/*
 * Checks the Z-drawing exit action by sending one synthetic touch stroke to the view with id
 * gestures. stroke sends down, move and up events 10 ms apart that share one down time, then idles
 * the main looper for a second. draw shows a new action on a plain activity, strokes it and
 * returns what the listener heard. A Z is approved; a ring is uncertain and shows a retry toast.
 */
package com.beltavex.kidmode.activity.kid.exit.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.beltavex.kidmode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExitDrawZActionTest
{
    /** A Z, drawn as one stroke. */
    public static final float[][] Z = { { 20, 22 }, { 70, 21 }, { 120, 20 }, { 170, 23 }, { 220, 20 }, { 170, 70 },
        { 120, 122 }, { 70, 170 }, { 22, 220 }, { 70, 221 }, { 120, 219 }, { 170, 220 }, { 220, 222 } };

    /** Draws one stroke through the points on the activity's gesture overlay. */
    public static void stroke(Activity activity, float[][] points)
    {
        View overlay = activity.findViewById(R.id.gestures);
        // Every event shares this down time; event i is at t + 10i, so the thirteen Z points span
        // 120 ms.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++)
        {
            // A one-point stroke sends only a down and no up, so a stroke needs at least two
            // points.
            int type = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The final argument is the meta state; coordinates are in the overlay's own pixels.
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, type, points[i][0], points[i][1], 0));
        }
        // Runs whatever the overlay posted within the following second, so recognition finishes
        // before the listener's words are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Draws the stroke on the action shown on a plain screen; returns what the listener heard. */
    private static String draw(float[][] points)
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder heard = ExitBaseActionTest.show(activity, new ExitDrawZAction());
        stroke(activity, points);
        return heard.toString();
    }

    @Test
    public void aZIsApprovedAnotherShapeIsTriedAgain()
    {
        // No trailing space: approved follows start directly, with no uncertain between them.
        assertEquals("start approved", draw(Z));
        // The ring ends close to where it began, so it is a closed shape and not a Z.
        float[][] ring = { { 120, 20 }, { 220, 120 }, { 120, 220 }, { 20, 120 }, { 120, 22 } };
        // The trailing space means no outcome word followed; the action waits for another try.
        assertEquals("start uncertain ", draw(ring));
        assertEquals("Not quite. Try again.", ShadowToast.getTextOfLatestToast());
    }
}
