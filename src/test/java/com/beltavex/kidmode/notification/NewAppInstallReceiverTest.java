/*
 * Checks what the app does when a package is installed, using Robolectric with a device signed in
 * through the Device helper. A fresh install starts a service, and running it adds the app as a
 * native game and posts one notification per kid the app is allowed for. An install with true as
 * its third argument starts nothing. With smart selection off, no service starts, the receiver
 * component is disabled and the new-apps preference is stored as false.
 */
package com.beltavex.kidmode.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.model.content.Kid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewAppInstallReceiverTest
{
    private App mApp;

    @Before
    public void setUp() throws Exception
    {
        mApp = App.instance();
        Device.signIn();
    }

    /**
     * Reads the top-left pixel of a notification's large icon. The loaded drawable is cast to
     * BitmapDrawable, so an icon that is not bitmap-backed fails the test with a
     * ClassCastException.
     */
    private int largeIconColour(Notification n)
    {
        return ((BitmapDrawable) n.getLargeIcon().loadDrawable(mApp)).getBitmap().getPixel(0, 0);
    }

    @Test
    public void installNotifiesEachKidTheAppIsAllowedFor() throws Exception
    {
        Kid anna = Device.kid("Anna", 4, true);
        Kid cleo = Device.kid("Cleo", 3, false);
        Kid ben = Device.kid("Ben", 12, false);

        Device.install("com.example.countbears", "Count the Bears", false);
        Device.runStartedService();

        // Anna (4) gets one native game and Ben (12) none. The notifications follow the same
        // split, so Ben's lookup at the end gives null.
        assertEquals(1, mApp.getDatabase().getGamesTable().findNativeGamesByKidId(anna.getId()).size());
        assertEquals(0, mApp.getDatabase().getGamesTable().findNativeGamesByKidId(ben.getId()).size());
        Notification n = Device.notification(anna.getId());
        assertEquals("A new app added for Anna", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Count the Bears", n.extras.getString(Notification.EXTRA_TEXT));
        // Anna, made with true as the third argument, must get a near-pure red icon (red above
        // 240, green below 16). Cleo, made with false, gets the first pixel of the g_kid_default
        // drawable instead.
        assertTrue(Color.red(largeIconColour(n)) > 240 && Color.green(largeIconColour(n)) < 16);
        assertEquals(BitmapFactory.decodeResource(mApp.getResources(), R.drawable.g_kid_default).getPixel(0, 0),
            largeIconColour(Device.notification(cleo.getId())));
        assertNull(Device.notification(ben.getId()));
    }

    @Test
    public void replacingInstallIsIgnored() throws Exception
    {
        Device.install("com.example.countbears", "Count the Bears", true);

        // getNextStartedService gives null when no service start is queued, so this proves the
        // install started no service at all.
        assertNull(shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void smartSelectionOffDisablesTheReceiver() throws Exception
    {
        mApp.preferences().editSharedValue("PREFS_KEY_SMART_SELECTION", false, true);

        Device.install("com.example.countbears", "Count the Bears", false);

        assertNull(shadowOf(mApp).getNextStartedService());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, mApp.getPackageManager()
            .getComponentEnabledSetting(new ComponentName(mApp, NewAppInstallReceiver.class)));
        // The value is read with a default of true, so the check passes only if false was actually
        // written.
        assertFalse(mApp.preferences().getSharedPrefs().getBoolean("PREFS_KEY_NEW_APPS_ADDED", true));
    }
}
