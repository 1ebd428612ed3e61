/*
 * Signs in on the local server, reads the launcher activity's class from the package manager's
 * launch intent, and runs it through setup. It then waits until the session's user has an email
 * and walks the window's view tree, printing each visible text.
 */
package com.beltavex.kidmode;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: the local server, a signed-in session, then the manifest's launcher activity,
 * and prints the texts its screen shows. Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
    @Test
    public void start() throws Exception
    {
        TestServer.signIn("parent@example.com");
        App app = App.instance();
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent holds the class only as a name, so it is loaded and narrowed to
        // Activity for buildActivity.
        Class<? extends Activity> launcher = Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, main).setup().get();
        // The email is set only once the user is fetched in the background; await keeps draining
        // the main looper until then.
        TestServer.await(() -> app.getSessionHandler().getUser().getEmail() != null);

        System.out.println("Started " + launcher.getName() + " for " + app.getSessionHandler().getUser().getEmail() + "; the screen shows:");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view)
    {
        // An invisible or gone view hides its whole subtree, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        // Buttons are TextViews too, so their labels are printed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
