/*
 * Drives FindSpyService through Robolectric controllers and inspects its notifications, toasts and
 * started activities. setUp clears the static state that the service and the scan keep between
 * tests. One test feeds the service's camera callback a failure for a device that the test holds
 * open, then advances the looper clock to see the alert cleared. Another test starts the service
 * twice and counts the polls made in one second.
 */
package me.solriren.findspy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import me.solriren.findspy.core.Egis;
import me.solriren.findspy.ui.MainActivity;
import me.solriren.findspy.ui.ResultActivity;

@RunWith(RobolectricTestRunner.class)
public class FindSpyServiceTest {

    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        notifications = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void runningServiceShowsOngoingNotificationAndScans() {
        Fixtures.install("com.android.dvci", System.currentTimeMillis());

        // startCommand runs onStartCommand. The ongoing notification and the first scan both
        // happen in that call, before the assertions.
        Robolectric.buildService(FindSpyService.class).create().startCommand(0, 1);

        // Id 1 holds the running notification. Tapping it opens MainActivity.
        Notification running = shadowOf(notifications).getNotification(1);
        assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(running.contentIntent).getSavedIntent().getComponent().getClassName());
        // The scan has already placed the installed hacked package first among the suspects.
        assertEquals("com.android.dvci", Egis.getInstance().getSuspects().get(0).packageName);
        assertEquals(ResultActivity.class.getName(),
                shadowOf(App.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraHeldByAnotherAppRaisesAlertUntilAnOpenSucceeds() throws Exception {
        CameraManager cameras = (CameraManager) App.get().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        FindSpyService service = Robolectric.buildService(FindSpyService.class).create().startCommand(0, 1).get();
        final CameraDevice[] held = new CameraDevice[1];
        final boolean[] closed = new boolean[1];
        // Opening through the shadow CameraManager gives a real CameraDevice for the test to hand
        // to the service's callback.
        cameras.openCamera("0", new CameraDevice.StateCallback() {
            @Override public void onOpened(CameraDevice camera) { held[0] = camera; }
            @Override public void onDisconnected(CameraDevice camera) {}
            @Override public void onError(CameraDevice camera, int error) {}
            @Override public void onClosed(CameraDevice camera) { closed[0] = true; }
        }, new Handler());
        ShadowLooper.idleMainLooper();

        // Error code 1 is delivered straight to the service's callback, as though its own open had
        // failed because another app holds the camera.
        service.callback.onError(held[0], 1);
        ShadowLooper.idleMainLooper();
        assertTrue("the failed device is released", closed[0]);
        // Id 2 is the camera alert. It is separate from the running notification at id 1.
        assertNotNull(shadowOf(notifications).getNotification(2));
        assertEquals(App.get().getString(R.string.found_camera_in_use_title), ShadowToast.getTextOfLatestToast());

        // One second of looper time lets the service's next attempt to open the camera run. That
        // open succeeds here, so the alert is removed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(notifications).getNotification(2));
    }

    @Test
    public void secondStartKeepsOnePollPerSecond() {
        CameraManager cameras = (CameraManager) App.get().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // The second start command comes before any poll has run.
        FindSpyService service = Robolectric.buildService(FindSpyService.class).create()
                .startCommand(0, 1).startCommand(0, 2).get();

        // After one second of looper time, count must still be 1. A second poll chain scheduled by
        // the second start would raise it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, service.count);
    }
}
