/*
 * Checks ResultActivity's list of suspects, the allow and remove buttons on each row, and the
 * clearing of results when the screen closes. setUp scans with one hacked package and one MEDIUM
 * package installed, then opens the intent that the scan started. It lays out the RecyclerView so
 * that both rows have view holders to inspect.
 */
package me.solriren.findspy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import me.solriren.findspy.App;
import me.solriren.findspy.Fixtures;
import me.solriren.findspy.Pref;
import me.solriren.findspy.R;
import me.solriren.findspy.core.AppsData;
import me.solriren.findspy.core.Egis;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    /**
     * Milliseconds in a day, used for the install times below.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private ActivityController<ResultActivity> controller;
    private RecyclerView list;

    /** Scans with a hacked and a MEDIUM app installed and opens the screen that the scan starts. */
    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        // Installed two hours ago. The row shows R.string.since with 1, as rowsShowEachSuspect
        // checks.
        Fixtures.install("com.android.dvci", System.currentTimeMillis() - 2 * 60 * 60 * 1000);
        // Installed three days and one second ago, which shows R.string.since with 3. This package
        // requests every one of IMPORTANT_PERMISSIONS.
        Fixtures.install("medium.app", System.currentTimeMillis() - 3 * DAY - 1000, AppsData.IMPORTANT_PERMISSIONS);
        // Only the hacked package gets an icon. The other row's icon view is expected to be
        // INVISIBLE.
        shadowOf(App.get().getPackageManager()).setApplicationIcon("com.android.dvci", new ColorDrawable(Color.RED));
        Egis.getInstance().checkPermissions();
        Intent result = shadowOf(App.get()).getNextStartedActivity();
        // Opened with the scan's own intent, so the screen receives exactly what the scan sent.
        controller = Robolectric.buildActivity(ResultActivity.class, result).setup();
        list = (RecyclerView) controller.get().findViewById(android.R.id.list);
        // Without a measure and layout, the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null. A 4000-pixel height fits both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
    }

    private View row(int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String text(int position, int id) {
        return ((TextView) row(position, id)).getText().toString();
    }

    @Test
    public void rowsShowEachSuspect() {
        // The hacked package is row 0 and the MEDIUM package is row 1.
        assertEquals(2, list.getAdapter().getItemCount());

        assertEquals(View.VISIBLE, row(0, R.id.icon).getVisibility());
        assertEquals("com.android.dvci", text(0, R.id.label));
        assertEquals(App.get().getString(R.string.since, 1), text(0, R.id.since));
        // The hacked package requests no permissions, so its permissions line is hidden.
        assertEquals(View.GONE, row(0, R.id.permissions).getVisibility());
        assertEquals(App.get().getString(R.string.level_hack), text(0, R.id.risk));
        assertEquals(Color.RED, ((TextView) row(0, R.id.risk)).getCurrentTextColor());
        // The hacked row has no usable allow button.
        assertEquals(View.INVISIBLE, row(0, R.id.allow).getVisibility());

        assertEquals(View.INVISIBLE, row(1, R.id.icon).getVisibility());
        assertEquals(App.get().getString(R.string.since, 3), text(1, R.id.since));
        // Only the start of the text is checked: the count of 16 risky permissions.
        assertTrue(text(1, R.id.permissions).startsWith(App.get().getString(R.string.risky_p_count, 16)));
        assertEquals(App.get().getString(R.string.level_medium), text(1, R.id.risk));
    }

    @Test
    public void allowStoresThePackageAndDropsItsRow() {
        // Allowing a package stores it in Pref and removes it from both the adapter and Egis's
        // suspects.
        row(1, R.id.allow).performClick();

        assertTrue(Pref.getAllowedApps().contains("medium.app"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("com.android.dvci", Egis.getInstance().getSuspects().get(0).packageName);
    }

    @Test
    public void removeOpensTheUninstallScreenForThePackage() {
        // Remove starts the system uninstall screen with a package: URI, and does not delete
        // anything itself.
        row(1, R.id.remove).performClick();

        Intent uninstall = shadowOf(App.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:medium.app", uninstall.getDataString());
    }

    @Test
    public void closingTheScreenClearsTheResults() {
        // Destroying the screen clears ResultActivity.on and Egis's suspects, so the next scan
        // starts empty.
        controller.pause().stop().destroy();

        assertFalse(ResultActivity.on);
        assertEquals(0, Egis.getInstance().getSuspects().size());
    }
}
