/*
 * Checks that a created FindSpyService scans again when the system reports a newly installed
 * package and when the minute tick lands on minute 0. setMinute shifts the JVM's default time zone
 * to choose the wall-clock minute, and tearDown restores the zone. Each scan is observed as the
 * ResultActivity it starts, because the installed package is on the hacked list.
 */
package me.solriren.findspy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.TimeZone;

import me.solriren.findspy.ui.ResultActivity;

/** The running service scans again, in the background, on an install and at the top of the hour. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundScanTest {

    /**
     * Saved before any test runs, because setMinute changes a default that lasts for the whole
     * JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        Robolectric.buildService(FindSpyService.class).create();
        // This package is found by every scan, so a scan that runs always starts ResultActivity.
        Fixtures.install("com.android.dvci", System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Idling the main looper runs the receiver. The result is the activity the scan started, or
     * null when no scan ran.
     */
    private static Intent scanStartedBy(Intent broadcast) {
        App.get().sendBroadcast(broadcast);
        ShadowLooper.idleMainLooper();
        return shadowOf(App.get()).getNextStartedActivity();
    }

    /** Puts the wall clock's minute at the given one through the default time zone's offset. */
    private static void setMinute(int minute) {
        // Switches to GMT first, so the getMinutes call below reads the GMT minute.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        // For example, a GMT minute of 47 and a target of 0 give (0 - 47 + 60) % 60 = 13, and
        // GMT+00:13 puts the local minute at 0.
        int offset = (minute - new Date().getMinutes() + 60) % 60;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+00:%02d", offset)));
    }

    @Test
    public void newlyInstalledPackageStartsAScan() {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.android.dvci"));

        assertEquals(ResultActivity.class.getName(), scanStartedBy(added).getComponent().getClassName());
    }

    @Test
    public void timeTickScansOnlyAtTheTopOfTheHour() {
        setMinute(1);
        assertNull(scanStartedBy(new Intent(Intent.ACTION_TIME_TICK)));

        setMinute(0);
        assertEquals(ResultActivity.class.getName(),
                scanStartedBy(new Intent(Intent.ACTION_TIME_TICK)).getComponent().getClassName());
    }
}
