/*
 * Checks the suspect levels that Egis.checkPermissions assigns. The levels come from the
 * hacked-package list, the number of dangerous permissions an app requests, the built-in and user
 * allow lists, and the install time relative to the Android system package. setUp clears the state
 * and installs the system package at ANDROID_INSTALLED. Each test installs further packages,
 * scans, and reads the result through levelOf, the toasts or the started activity.
 */
package me.solriren.findspy.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import me.solriren.findspy.App;
import me.solriren.findspy.Fixtures;
import me.solriren.findspy.Pref;
import me.solriren.findspy.R;
import me.solriren.findspy.ui.MainActivity;
import me.solriren.findspy.ui.ResultActivity;

@RunWith(RobolectricTestRunner.class)
public class EgisTest {

    /**
     * Falls in the ten-second bucket from 1400000010000 to 1400000019999.
     */
    private static final long ANDROID_INSTALLED = 1400000012345L;
    private static final long LATER = 1500000000000L;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        Fixtures.install(AppsData.ANDROID_SYSTEM, ANDROID_INSTALLED);
    }

    /**
     * Returns null when the package did not become a suspect.
     */
    private static Suspect.SuspectLevel levelOf(String packageName) {
        for (Suspect s : Egis.getInstance().getSuspects()) {
            if (s.packageName.equals(packageName)) {
                return s.level;
            }
        }
        return null;
    }

    /**
     * Drops the last count entries. For example, a list of 16 with a count of 3 leaves the first
     * 13.
     */
    private static String[] without(String[] permissions, int count) {
        return Arrays.copyOf(permissions, permissions.length - count);
    }

    @Test
    public void levelsFollowTheHackedListAndPermissionCounts() {
        // A package on the hacked list is CONVINCED even though it requests no permissions.
        Fixtures.install("com.android.dvci", LATER);
        Fixtures.install("all.dvci", LATER, AppsData.DVCI_PERMISSIONS);
        Fixtures.install("one.dvci.fewer", LATER, without(AppsData.DVCI_PERMISSIONS, 1));
        // Three entries removed from IMPORTANT_PERMISSIONS still give MEDIUM, while four removed
        // give no suspect. The MEDIUM cut-off therefore lies between those two counts.
        Fixtures.install("thirteen.important", LATER, without(AppsData.IMPORTANT_PERMISSIONS, 3));
        Fixtures.install("twelve.important", LATER, without(AppsData.IMPORTANT_PERMISSIONS, 4));

        Egis.getInstance().checkPermissions();

        assertEquals(Suspect.SuspectLevel.CONVINCED, levelOf("com.android.dvci"));
        assertEquals(Suspect.SuspectLevel.HIGH, levelOf("all.dvci"));
        assertEquals(Suspect.SuspectLevel.MEDIUM, levelOf("one.dvci.fewer"));
        assertEquals(Suspect.SuspectLevel.MEDIUM, levelOf("thirteen.important"));
        assertNull(levelOf("twelve.important"));
        // A scan that finds suspects starts ResultActivity.
        assertEquals(ResultActivity.class.getName(),
                shadowOf(App.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClosedResultDoesNotLeaveItsHackFlagForTheNextScan() {
        Robolectric.setupActivity(MainActivity.class);
        Fixtures.install("com.android.dvci", LATER);
        Fixtures.install("medium.app", LATER, AppsData.IMPORTANT_PERMISSIONS);
        Egis.getInstance().checkPermissions();
        // The hacked package makes the scan toast found_hack.
        assertEquals(App.get().getString(R.string.found_hack), ShadowToast.getTextOfLatestToast());

        Egis.getInstance().clearPreResult();
        shadowOf(App.get().getPackageManager()).removePackage("com.android.dvci");
        // Clears earlier toasts, so any toast from the second scan is the latest one.
        ShadowToast.reset();
        Egis.getInstance().checkPermissions();

        assertEquals(Suspect.SuspectLevel.MEDIUM, levelOf("medium.app"));
        // After clearPreResult, a scan whose worst suspect is MEDIUM shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void builtInAndUserAllowedAppsAreSkipped() {
        // This package requests every DVCI permission, yet it is on the built-in allow list, so it
        // is never a suspect.
        Fixtures.install("com.whatsapp", LATER, AppsData.DVCI_PERMISSIONS);
        Fixtures.install("user.allowed", LATER, AppsData.DVCI_PERMISSIONS);
        Pref.addAllowedApp("user.allowed");

        Egis.getInstance().checkPermissions();

        assertEquals(0, Egis.getInstance().getSuspects().size());
        // No suspects means no result screen is started.
        assertNull(shadowOf(App.get()).getNextStartedActivity());
    }

    @Test
    public void suspectsInstalledInAndroidsTenSecondBucketAreDropped() {
        // 1400000019999 and ANDROID_INSTALLED both divide by 10000 to 140000001, so the package
        // counts as installed with the system and is dropped. 1400000020000 gives 140000002 and is
        // kept.
        Fixtures.install("same.bucket", 1400000019999L, AppsData.DVCI_PERMISSIONS);
        Fixtures.install("next.bucket", 1400000020000L, AppsData.DVCI_PERMISSIONS);

        Egis.getInstance().checkPermissions();

        assertNull(levelOf("same.bucket"));
        assertEquals(Suspect.SuspectLevel.HIGH, levelOf("next.bucket"));
    }
}
