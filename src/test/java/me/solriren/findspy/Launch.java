/*
 * Reads the launcher activity from the merged manifest, runs it through its start-up lifecycle and
 * prints its title, its class and then every visible text view. Views that are not text views
 * print as their bare class name. print walks the view tree depth-first, starting from the content
 * root.
 */
package me.solriren.findspy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start here: opens the manifest's launcher activity under App in Robolectric, with the
 * app's resources, and prints what its screen shows. The README's start command names it; its name
 * keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // The launch intent comes from the manifest's launcher entry, so the activity class is
        // never named in this code.
        Intent launch = App.get().getPackageManager().getLaunchIntentForPackage(App.get().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, post-create and resume, and makes it
        // visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work posted during setup, so views that it hides or fills are printed in their
        // settled state.
        ShadowLooper.idleMainLooper();
        System.out.println(activity.getTitle() + " (" + launcher.getSimpleName() + ")");
        print(activity.findViewById(android.R.id.content));
    }

    /**
     * A view that is INVISIBLE or GONE is skipped along with everything under it.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button extends TextView, so buttons print their labels on this branch.
        if (view instanceof TextView) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else {
            System.out.println("[" + view.getClass().getSimpleName() + "]");
        }
    }
}
