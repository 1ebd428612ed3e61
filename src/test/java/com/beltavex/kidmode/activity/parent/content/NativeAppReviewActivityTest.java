/*
 * Robolectric tests for the review screen of a single native app. Each test builds a review
 * activity from the intent some caller started, either a real tap on a row of the kid's apps list
 * or NativeAppReviewActivity.launch with a review built here. The checks read the shown texts,
 * which subject sections are visible, one pixel of the rendered pie, and where the add button
 * leads.
 */
package com.beltavex.kidmode.activity.parent.content;

import static com.beltavex.kidmode.activity.parent.content.NativeAppsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.model.content.AppReview;
import com.beltavex.kidmode.model.content.SuggestedApp;
import com.beltavex.kidmode.model.content.enums.AdState;
import com.beltavex.kidmode.model.content.enums.Cost;
import com.beltavex.kidmode.model.content.enums.Subject;
import com.beltavex.kidmode.model.content.enums.Violence;
import com.beltavex.kidmode.notification.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The tall h2000dp screen gives every view a nonzero laid-out size, and native graphics mode makes
 * draw() paint real pixels; pie() needs both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeAppReviewActivityTest
{
    private static Activity show(Activity caller)
    {
        // Builds the review from the intent the caller started last, so the extras arrive exactly
        // as launch() or a row tap wrote them; getNextStartedActivity consumes that intent.
        return Robolectric.buildActivity(NativeAppReviewActivity.class, shadowOf(caller).getNextStartedActivity())
            .setup().get();
    }

    private static Activity show(AppReview review)
    {
        SuggestedApp app = new SuggestedApp();
        app.setName("Test App");
        app.setPackage("com.example.test");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAppReviewActivity.launch(caller, app, review);
        return show(caller);
    }

    /**
     * A free app with a name and description that varies only the violence and ad levels the
     * safety line reads; no subject weights are set.
     */
    private static AppReview review(Violence violence, AdState ads)
    {
        AppReview review = new AppReview();
        review.setName("Test App");
        review.setDescription("Test.");
        review.setCost(Cost.Free);
        review.setViolence(violence);
        review.setAdState(ads);
        return review;
    }

    /** A pixel inside the pie's first slice, drawn only when the pie has a model. */
    private static int pie(Activity activity)
    {
        View pie = activity.findViewById(R.id.pie);
        // Sized to the laid-out pie, so a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888);
        pie.draw(new Canvas(bitmap));
        // Sampled at three fifths across and one third down, e.g. a 300 by 300 pie is read at
        // (180, 100); with no model nothing is drawn there and the pixel is 0.
        return bitmap.getPixel(pie.getWidth() * 3 / 5, pie.getHeight() / 3);
    }

    @Test
    public void tappingAnAppShowsItsReview() throws Exception
    {
        // The lock is on and a market is installed, so the list opens without a lock prompt and
        // the review can offer the market button.
        TestServer.signIn("review@example.com");
        Device.addLauncherApp("com.example.plantlab", "Plant Lab");
        Device.installMarket();
        Device.lockOn();
        Activity apps = NativeAppsActivityTest.open(Device.kid("Ava", 6, false)).get();
        NativeAppsActivityTest.row(apps, "Plant Lab").performClick();

        Activity activity = show(apps);

        assertNotNull(((ImageView) activity.findViewById(R.id.kid_native_apps_details_icon)).getDrawable());
        assertEquals("Plant Lab", text(activity, R.id.kid_native_apps_details_title));
        assertEquals(4.2f, ((RatingBar) activity.findViewById(R.id.parent_dashboard_native_apps_rating)).getRating(), 0.3f);
        assertEquals("Grow seeds and watch what water and light do. Ages ( 5-10 ) Free",
            text(activity, R.id.kid_native_apps_details_desc));
        assertEquals("Safety: no violence, and many ads.", text(activity, R.id.kid_native_apps_safety));
        // Weighted subjects show both title and description while unweighted ones are gone, and
        // the sampled pixel carries the science colour.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kid_native_apps_science_title).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kid_native_apps_life_skills_desc).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.kid_native_apps_math_title).getVisibility());
        assertEquals(App.instance().getColor(R.color.subject_science), pie(activity));
        assertEquals("More apps by Green Sprout", text(activity, R.id.kid_native_apps_view_more));

        // Add opens the market details page by the app's package, not by its name.
        activity.findViewById(R.id.kid_native_apps_details_add).performClick();
        assertEquals("market://details?id=com.example.plantlab", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void safetyLineNamesTheAdsOnlyWhenTheAppHasThem()
    {
        // The ad clause appears only when the review has ads; with none, the line ends after the
        // violence level.
        assertEquals("Safety: mild violence, and some ads.",
            text(show(review(Violence.Mild, AdState.Some)), R.id.kid_native_apps_safety));
        assertEquals("Safety: no violence.", text(show(review(Violence.None, AdState.None)), R.id.kid_native_apps_safety));
    }

    @Test
    public void pieIsDrawnOnlyFromTwoWeightedSubjects()
    {
        AppReview review = review(Violence.None, AdState.None);
        review.setWeight(Subject.Math, 5);
        // A weight of 0 counts as no weight, so math is the only weighted subject: its section
        // shows, reading's is gone, and the pie stays blank.
        review.setWeight(Subject.Reading, 0);
        Activity one = show(review);
        assertEquals(View.VISIBLE, one.findViewById(R.id.kid_native_apps_math_title).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.kid_native_apps_reading_title).getVisibility());
        assertEquals(0, pie(one));
        // no market: no market button
        assertEquals(View.GONE, one.findViewById(R.id.kid_native_apps_details_add).getVisibility());

        // Reading at 3 beside math at 5 gives two weighted subjects, and a freshly shown review
        // then draws a pie whose sampled pixel is the math colour.
        review.setWeight(Subject.Reading, 3);
        assertEquals(App.instance().getColor(R.color.subject_math), pie(show(review)));
    }
}
