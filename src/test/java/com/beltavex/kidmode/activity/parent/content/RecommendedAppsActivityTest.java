/*
 * Checks that view more on the apps screen opens the recommended list, headed with the kid's name
 * and ordered by review rating.
 */
package com.beltavex.kidmode.activity.parent.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.model.content.SuggestedApp;
import com.beltavex.kidmode.notification.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendedAppsActivityTest
{
    @Test
    public void viewMoreShowsTheServersRecommendationsSortedByReview() throws Exception
    {
        TestServer.signIn("recommended@example.com");
        Device.installMarket();
        Intent intent = new Intent(App.instance(), NativeAppsActivity.class)
            .putExtra("EXTRA_KID", Device.kid("Leo", 6, false));
        // Only create() runs here: the view more button is reached through mListView and clicked
        // without waiting for the list to load.
        NativeAppsActivity apps = Robolectric.buildActivity(NativeAppsActivity.class, intent).create().get();
        apps.mListView.findViewById(R.id.kid_native_apps_view_more).performClick();

        // Built from the intent that view more started, whose kid shows in the header.
        final RecommendedAppsActivity activity = Robolectric.buildActivity(RecommendedAppsActivity.class,
            shadowOf(apps).getNextStartedActivity()).setup().get();
        // Recommendations arrive asynchronously, so the adapter is read only once it has items.
        TestServer.await(() -> !activity.mAdapter.getItems().isEmpty());

        assertEquals("Recommended for Leo",
            NativeAppsActivityTest.text(activity, R.id.kid_native_apps_rcmd_header));
        List<String> names = new ArrayList<String>();
        // Names are collected in adapter order; the ratings 4.2, 4.0 and 3.5 must come out in that
        // order, so the highest rating comes first.
        for (SuggestedApp app : activity.mAdapter.getItems())
            names.add(app.getName());
        // the server sends them in catalogue order: Letter Lane 4.0, Sky Race 3.5, Plant Lab 4.2
        assertEquals(Arrays.asList("Plant Lab", "Letter Lane", "Sky Race"), names);
    }
}
