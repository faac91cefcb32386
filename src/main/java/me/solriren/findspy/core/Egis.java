/*
 * Scans packages that are listed as hacked or that request many listed permissions, and collects
 * them as Suspect objects in one shared instance. checkPermissions visits the packages of running
 * services, then all installed packages, skipping built-in and user-allowed names, and calls check
 * on each. check marks listed packages CONVINCED and rates the rest HIGH or MEDIUM from permission
 * counts. After both passes, suspects installed in the same 10-second bucket as the android
 * package are dropped, and showResult toasts through the listener's activity and opens
 * ResultActivity. Results and the seen-package set persist across scans until clearPreResult.
 */
package me.solriren.findspy.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.solriren.findspy.App;
import me.solriren.findspy.Pref;
import me.solriren.findspy.R;
import me.solriren.findspy.ui.ResultActivity;

public class Egis {
    private static Egis instance;

    /**
     * Maps a permission name to readable text and is filled in the constructor for 22 permissions;
     * only these appear in a suspect's permission text.
     */
    private Map<String, String> DESCRIPTION = new HashMap<String, String>();
    /**
     * Set when a HIGH suspect is added. Together with foundHack it picks the toast in showResult,
     * and both stay set until clearPreResult.
     */
    private boolean foundHighRisk = false;

    private OnProgressListener listener = null;

    /**
     * First install time of the android package in epoch milliseconds, or -1 until check has seen
     * it; it carries over to later scans.
     */
    private long systemInstalledTime = -1;

    private boolean foundHack;
    /**
     * Reloaded from Pref at the start of each scan.
     */
    private Set<String> userAllowedApps;

    public Egis() {

        DESCRIPTION.put("android.permission.RECEIVE_BOOT_COMPLETED",getString(R.string.p_receive_boot_completed));
        DESCRIPTION.put("android.permission.WRITE_EXTERNAL_STORAGE",getString(R.string.p_write_external_storage));
        DESCRIPTION.put("android.permission.WRITE_SMS",getString(R.string.p_write_sms));
        DESCRIPTION.put("android.permission.SEND_SMS",getString(R.string.p_send_sms));
        DESCRIPTION.put("android.permission.RECEIVE_SMS",getString(R.string.p_receive_sms));
        DESCRIPTION.put("android.permission.READ_SMS",getString(R.string.p_read_sms));
        DESCRIPTION.put("android.permission.PROCESS_OUTGOING_CALLS",getString(R.string.p_process_outgoing_calls));
        DESCRIPTION.put("android.permission.INTERNET",getString(R.string.p_internet));
        DESCRIPTION.put("android.permission.CHANGE_WIFI_STATE",getString(R.string.p_change_wifi_state));
        DESCRIPTION.put("android.permission.CALL_PHONE",getString(R.string.p_call_phone));
        DESCRIPTION.put("android.permission.ACCESS_WIFI_STATE",getString(R.string.p_access_wifi_state));
        DESCRIPTION.put("android.permission.ACCESS_FINE_LOCATION",getString(R.string.p_access_fine_location));
        DESCRIPTION.put("android.permission.ACCESS_COARSE_LOCATION",getString(R.string.p_access_coarse_location));
        DESCRIPTION.put("android.permission.CAMERA",getString(R.string.p_camera));
        DESCRIPTION.put("android.permission.READ_PHONE_STATE",getString(R.string.p_read_phone_state));
        DESCRIPTION.put("android.permission.ACCESS_NETWORK_STATE",getString(R.string.p_access_network_state));
        DESCRIPTION.put("android.permission.RECORD_AUDIO",getString(R.string.p_record_audio));
        DESCRIPTION.put("android.permission.READ_CONTACTS",getString(R.string.p_read_contacts));
        DESCRIPTION.put("android.permission.READ_CALENDAR",getString(R.string.p_read_calendar));
        DESCRIPTION.put("android.permission.WAKE_LOCK",getString(R.string.p_wake_lock));
        DESCRIPTION.put("android.permission.READ_EXTERNAL_STORAGE",getString(R.string.p_read_external_storage));
        DESCRIPTION.put("android.permission.GET_TASKS",getString(R.string.p_get_tasks));
    }

    /**
     * Falls back to an empty string when the resource lookup throws, so no DESCRIPTION value is
     * null.
     */
    private String getString(int res){
        String s = "";
        try {
            s = App.get().getString(res);
        }
        catch (Exception ignored){}
        return s;
    }

    /**
     * Creates the shared instance on the first call; later calls return the same object with its
     * accumulated results.
     */
    public static Egis getInstance() {
        if (instance == null) {
            instance = new Egis();
        }
        return instance;
    }

    /**
     * Working copies of the AppsData arrays, made once per instance.
     */
    private List<String> blockedApps = new ArrayList<String>(Arrays.asList(AppsData.HACKED_APPS));
    private List<String> allowedApps = new ArrayList<String>(Arrays.asList(AppsData.ALLOWED_APPS));
    private List<String> importantPermissions = new ArrayList<String>(Arrays.asList(AppsData.IMPORTANT_PERMISSIONS));
    private List<String> dvciPermission = new ArrayList<String>(Arrays.asList(AppsData.DVCI_PERMISSIONS));
    /**
     * Accumulates across scans; the packageNames check keeps each package in it at most once.
     */
    private List<Suspect> suspects = new ArrayList<Suspect>();
    private Set<String> packageNames = new HashSet<String>();

    public void checkPermissions() {
        checkPermissions(false);
    }

    /**
     * inBackground affects only the empty-result toast in showResult.
     */
    public void checkPermissions(boolean inBackground) {
        this.userAllowedApps = Pref.getAllowedApps();
        PackageManager pm = App.get().getPackageManager();
        final ActivityManager activityManager = (ActivityManager) App.get().getSystemService(Context.ACTIVITY_SERVICE);
        // 9999 is the upper bound on services passed to getRunningServices.
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(9999);

        // GET_UNINSTALLED_PACKAGES also returns packages that were removed but kept their data.
        List<ApplicationInfo> installedApps = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

        // Counts across both passes: with 40 services and 200 apps the listener sees 1 to 240 out
        // of 240, and skipped packages still advance it.
        int progress = 0;
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
            progress++;
            if (listener != null) {
                listener.onProgress(progress, runningServices.size() + installedApps.size());
            }
            // Several services can share a package, and the installed list repeats it, so check
            // can run more than once per package in one scan; packageNames stops duplicates in
            // suspects.
            String packageName = serviceInfo.service.getPackageName();
            if (allowedApps.contains(packageName) || userAllowedApps.contains(packageName)) {
                continue;
            }

            check(pm, packageName);
        }

        for (ApplicationInfo info : installedApps) {
            progress++;
            if (listener != null) {
                listener.onProgress(progress, runningServices.size() + installedApps.size());
            }
            String packageName = info.packageName;
            if (allowedApps.contains(packageName) ||
                    userAllowedApps.contains(packageName)) {
                continue;
            }

            check(pm, packageName);
        }

        // Drops suspects whose install time falls in the same 10-second bucket as the android
        // package. These are buckets, not a window: 1400000012345 and 1400000019999 both give
        // 140000001, but 1400000020000 gives 140000002. This runs after both passes, so discovery
        // order does not matter. Removed packages stay in packageNames and are not re-added by
        // later scans.
        if(systemInstalledTime != -1){
            List<Suspect> copied = new ArrayList<Suspect>(suspects);
            for(Suspect s : copied){
                if(s.firstInstalled / 10000 == systemInstalledTime / 10000){
                    suspects.remove(s);
                }
            }
        }

        // Runs whether or not this scan added anything, so earlier suspects can be shown again.
        showResult(inBackground);

        if (listener != null)
            listener.onFinish();
    }

    /**
     * Adds at most one Suspect for the package, at the first level that applies: CONVINCED for
     * listed packages, then HIGH, then MEDIUM.
     */
    private void check(PackageManager pm, String packageName) {

        int importantPermissionCount = 0;
        int dvciPermissionCount = 0;

        // Stays null when the package is not found, and the Suspect then carries a null app name.
        String appName = null;
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            appName = pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (blockedApps.contains(packageName)) {
            try {
                // Added before the permission rules, so packageNames then blocks a HIGH or MEDIUM
                // entry for the same package.
                foundHackedApp(appName, packageName, pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES).firstInstallTime);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Returns without rating when the package cannot be read, which also leaves
        // systemInstalledTime unset.
        if (packageInfo == null)
            return;

        if(packageName.equals(AppsData.ANDROID_SYSTEM)){
            // Reached because android is not in the built-in allowed list; if the user allows it,
            // systemInstalledTime keeps its earlier value.
            systemInstalledTime = packageInfo.firstInstallTime;
        }

        StringBuilder permissionBuilder = new StringBuilder();

        // Null for a package that requests nothing; the guard then leaves both counts at 0.
        String[] requestedPermissions = packageInfo.requestedPermissions;

        if (requestedPermissions != null
                && requestedPermissions.length > 0) {
            for (String p : requestedPermissions) {
                if (importantPermissions.contains(p)) {
                    importantPermissionCount++;
                }
                if (dvciPermission.contains(p)) {
                    dvciPermissionCount++;
                }

                // Each described permission adds three lines: its name, its description and a
                // blank line.
                if (DESCRIPTION.containsKey(p)) {
                    permissionBuilder.append(p);
                    permissionBuilder.append("\n");
                    permissionBuilder.append(DESCRIPTION.get(p));
                    permissionBuilder.append("\n");
                    permissionBuilder.append("\n");
                }
            }
        }
        try {
            // For example, 25 of 25 DVCI entries gives HIGH with count 25, while 14 important
            // entries with fewer than 25 DVCI entries gives MEDIUM with count 14.
            if(dvciPermissionCount == dvciPermission.size()){
                // The install time comes from one more lookup; if the package is gone by then, the
                // catch below skips it.
                strongSuspect(appName, packageName, permissionBuilder.toString(), dvciPermissionCount, pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES).firstInstallTime);
            }
            else if (importantPermissionCount >= AppsData.MIN_ALLOWED_IMPORTANT_PERMISSION_COUNT) {

                weakSuspect(appName, packageName, permissionBuilder.toString(), importantPermissionCount, pm.getPackageInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES).firstInstallTime);

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * While ResultActivity.on is true nothing is shown, and the collected suspects wait for a
     * later call.
     */
    private void showResult(boolean inBackground) {
        if (ResultActivity.on)
            return;

        // Toasts need the listener's activity for runOnUiThread; without one the scan ends
        // silently.
        if (suspects.size() == 0) {
            if (!inBackground) {
                if (listener != null && listener.context != null) {
                    listener.context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(App.get(), R.string.not_found_hack, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        } else {
            // foundHack wins over foundHighRisk when both are set, and MEDIUM-only results open
            // the screen with no toast.
            if (foundHack || foundHighRisk) {
                if (listener != null && listener.context != null) {
                    listener.context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(App.get(), foundHack ? R.string.found_hack : R.string.found_hack_risk, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            Intent result = new Intent(App.get(), ResultActivity.class);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.get().startActivity(result);
        }
    }

    /**
     * All three adders check and update packageNames, so the first level a package gets is the one
     * it keeps until clearPreResult.
     */
    private void strongSuspect(String appName, String packageName, String permissions, int permissionCount, long firstInstalled) {
        if (!packageNames.contains(packageName)) {
            foundHighRisk = true;
            suspects.add(new Suspect(appName, packageName, Suspect.SuspectLevel.HIGH, permissionCount, firstInstalled, permissions));
            packageNames.add(packageName);
        }
    }

    private void weakSuspect(String appName, String packageName, String permissions, int permissionCount, long firstInstalled) {
        if (!packageNames.contains(packageName)) {
            suspects.add(new Suspect(appName, packageName, Suspect.SuspectLevel.MEDIUM, permissionCount, firstInstalled, permissions));
            packageNames.add(packageName);
        }
    }

    private void foundHackedApp(String appName, String packageName, long firstInstalled) {
        if (!packageNames.contains(packageName)) {
            foundHack = true;
            // Uses the constructor without permissions, so permissions stays null and the count is
            // 0.
            suspects.add(new Suspect(appName, packageName, Suspect.SuspectLevel.CONVINCED, 0, firstInstalled));
            packageNames.add(packageName);
        }
    }

    /**
     * Returns the live list, so callers see later scans and clearPreResult.
     */
    public List<Suspect> getSuspects() {
        return suspects;
    }

    /**
     * Empties results, the seen set and the found flags, so the next scan can report the same
     * packages again and toasts only what it finds itself.
     */
    public void clearPreResult() {
        suspects.clear();
        packageNames.clear();
        foundHack = false;
        foundHighRisk = false;
    }

    public OnProgressListener getListener() {
        return listener;
    }

    public void setListener(OnProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the activity used to post toasts to the UI thread; onProgress and onFinish run on
     * whichever thread calls checkPermissions.
     */
    public static abstract class OnProgressListener {
        public Activity context;
        public OnProgressListener(Activity context) {
            this.context = context;
        }

        public abstract void onProgress(int progress, int max);
        public abstract void onFinish();
    }
}
