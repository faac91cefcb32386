/*
 * Resets the static state that the app keeps across tests and installs fake packages into
 * Robolectric's package manager for scans to find. Every test calls reset in its setUp before it
 * installs anything.
 */
package me.solriren.findspy;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.lang.reflect.Field;

import me.solriren.findspy.core.Egis;
import me.solriren.findspy.ui.ResultActivity;

/** The app's shared state, which outlives a test, and the apps that a scan finds. */
public final class Fixtures {

    /** Clears the scan state and the running flags that the app keeps in static fields. */
    public static void reset() throws Exception {
        // Nulls the private static field that holds Egis's instance, so suspects from an earlier
        // test do not carry over.
        Field instance = Egis.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FindSpyService.isRunning = false;
        ResultActivity.on = false;
    }

    /**
     * With no permissions given, requestedPermissions is an empty array rather than null.
     * firstInstallTime is the value that EgisTest compares against the system package's install
     * time.
     */
    public static void install(String packageName, long firstInstallTime, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        // The application info carries the same package name as the package.
        info.applicationInfo.packageName = packageName;
        info.firstInstallTime = firstInstallTime;
        info.requestedPermissions = permissions;
        shadowOf(App.get().getPackageManager()).installPackage(info);
    }
}
