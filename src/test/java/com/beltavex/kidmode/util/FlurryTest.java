/*
 * Checks the Flurry wrapper against a FlurryAgent that records its calls: a debug build sends
 * nothing, and events carry the session token's MD5 hash as their id.
 */
package com.beltavex.kidmode.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.model.gateway.Token;
import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlurryTest
{
    @Before
    public void clearAgent()
    {
        // The recorded calls sit in static lists, so each test empties them first.
        FlurryAgent.sEvents.clear();
        FlurryAgent.sEventParams.clear();
        FlurryAgent.sErrors.clear();
    }

    @Test
    public void debugBuildSendsNothing()
    {
        // With the debuggable flag set, every call returns false and nothing is recorded.
        App.instance().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Flurry flurry = new Flurry();

        assertFalse(flurry.startSession(App.instance()));
        assertFalse(flurry.event(Flurry.EXIT_APP));
        assertFalse(flurry.error(Flurry.VIDEO_ERROR, "m", "d"));
        assertTrue(FlurryAgent.sEvents.isEmpty() && FlurryAgent.sErrors.isEmpty());
    }

    @Test
    public void defaultIdOverridesTheCallersId()
    {
        Token token = new Token("secret");
        App.instance().getSessionHandler().setToken(token, false);
        Map<String, String> params = new HashMap<String, String>();
        params.put(Flurry.ARGUMENT_ID, "mine");
        params.put(Flurry.PARAM_PAGE_NUMBER, "3");

        // The caller's id "mine" is replaced by the token's MD5 hash. Other parameters, such as
        // the page number, pass through unchanged.
        assertTrue(new Flurry().event(Flurry.STORYBOOK_PAGE_NEXT, params));

        Map<String, String> sent = FlurryAgent.sEventParams.get(0);
        assertEquals(token.getMD5Hash(), sent.get(Flurry.ARGUMENT_ID));
        assertEquals("3", sent.get(Flurry.PARAM_PAGE_NUMBER));
    }
}
