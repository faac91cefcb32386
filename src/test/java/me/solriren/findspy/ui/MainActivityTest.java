/*
 * Drives MainActivity's screen and its toggle for real-time tracking. Starting and stopping
 * FindSpyService are observed as the service intents that the activity sends. Robolectric only
 * records started services, so the tests build FindSpyService themselves from the recorded intent
 * and run its commands. The static isRunning flag links the two, and it decides which label the
 * toggle shows when the screen opens.
 */
package me.solriren.findspy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import me.solriren.findspy.App;
import me.solriren.findspy.FindSpyService;
import me.solriren.findspy.Fixtures;
import me.solriren.findspy.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
    }

    /**
     * Returns the toggle's current label. It reads R.string.real_time_tracking when stopped and
     * real_time_tracking_stop when running.
     */
    private static String toggleLabel(MainActivity activity) {
        return ((Button) activity.findViewById(R.id.toggleButton)).getText().toString();
    }

    @Test
    public void opensWithPrivacyVersionToggleAndNoBanner() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs work posted during setup. AdView's loadAd reports its failed load this way, and the
        // banner ends up GONE.
        ShadowLooper.idleMainLooper();

        TextView privacy = (TextView) activity.findViewById(R.id.privacy);
        // The privacy text carries exactly one link span.
        assertEquals(1, ((Spanned) privacy.getText()).getSpans(0, privacy.length(), URLSpan.class).length);
        // Without LinkMovementMethod the span would show but not respond to taps.
        assertTrue(privacy.getMovementMethod() instanceof LinkMovementMethod);
        // The version name comes from BuildConfig through App.getAppVersion.
        assertEquals("1.0.0.5", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
        assertEquals(activity.getString(R.string.real_time_tracking), toggleLabel(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void toggleWithCameraGrantedStartsTracking() {
        // The permission is granted before the screen opens, so the click starts tracking without
        // a permission request.
        shadowOf(App.get()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.toggleButton).performClick();

        // The click only records the start, so the service is built from this same intent below.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(FindSpyService.class.getName(), started.getComponent().getClassName());
        assertEquals(activity.getString(R.string.real_time_tracking_stop), toggleLabel(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        // Running the start command performs a scan. That sets isRunning and fills the activity's
        // progress bar.
        ServiceController<FindSpyService> service = Robolectric.buildService(FindSpyService.class, started).create().startCommand(0, 1);
        assertTrue(FindSpyService.isRunning);
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progressBar);
        assertTrue(progress.getMax() > 0);
        // Progress equals max once a scan has finished.
        assertEquals(progress.getMax(), progress.getProgress());
        assertEquals(activity.getString(R.string.not_found_hack), ShadowToast.getTextOfLatestToast());
        // A clean scan toasts not_found_hack and starts no result screen.
        assertNull(shadowOf(App.get()).getNextStartedActivity());

        Fixtures.install("com.android.dvci", System.currentTimeMillis());
        // Each start command scans again, so the package installed just before is found on this
        // second start.
        service.startCommand(0, 2);
        assertEquals(activity.getString(R.string.found_hack), ShadowToast.getTextOfLatestToast());
        assertEquals(ResultActivity.class.getName(),
                shadowOf(App.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toggleWithoutCameraAsksForItAndStartsOnlyOnGrant() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // Without the CAMERA permission, the click asks for it instead of starting the service.
        activity.findViewById(R.id.toggleButton).performClick();
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(activity).getNextStartedService());

        // A denial starts nothing and leaves the label on real_time_tracking.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals(activity.getString(R.string.real_time_tracking), toggleLabel(activity));

        // The grant is also set on the shadow application, so a check of the permission state
        // agrees with the result passed below.
        shadowOf(App.get()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(FindSpyService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(activity.getString(R.string.real_time_tracking_stop), toggleLabel(activity));
    }

    @Test
    public void toggleWhileRunningStopsTheServiceAndItsNotification() {
        // The service runs before the activity opens, so the toggle must already read
        // real_time_tracking_stop when the screen appears.
        ServiceController<FindSpyService> service = Robolectric.buildService(FindSpyService.class).create().startCommand(0, 1);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getString(R.string.real_time_tracking_stop), toggleLabel(activity));

        activity.findViewById(R.id.toggleButton).performClick();

        // Stopping goes through startService with ACTION_SERVICE_STOP_SELF, not through
        // stopService. The label switches back at once.
        Intent stop = shadowOf(activity).getNextStartedService();
        assertEquals(FindSpyService.ACTION_SERVICE_STOP_SELF, stop.getAction());
        assertEquals(activity.getString(R.string.real_time_tracking), toggleLabel(activity));
        service.withIntent(stop).startCommand(0, 2);
        // The service stops itself when it receives the stop action.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Robolectric does not destroy a service that calls stopSelf, so onDestroy is run here by
        // hand.
        service.destroy();
        assertFalse(FindSpyService.isRunning);
        NotificationManager manager = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Destroying the service also removes its ongoing notification, so no notification is
        // left.
        assertEquals(0, shadowOf(manager).size());
    }
}
