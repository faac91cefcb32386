/*
 * Wraps the app's default SharedPreferences in static helpers. Each write opens a fresh editor and
 * commits at once, so the value is stored before the call returns. Besides a last-check timestamp,
 * it keeps ALLOWED_APPS, a string set of package names that Egis reads at the start of each scan
 * and skips. Updates that find a stored set copy it into a new HashSet before changing it.
 */
package me.solriren.findspy;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class Pref {
    static final String RECENT_CHECKED = "RECENT_CHECKED";
    static final String ALLOWED_APPS = "ALLOWED_APPS";

    /**
     * Looked up on each call from the application context that App.get() returns.
     */
    public static SharedPreferences pref() {
        return PreferenceManager.getDefaultSharedPreferences(App.get());
    }

    /**
     * Removes every key in the default preferences file, not only the two defined here.
     */
    public static void clear() {
        SharedPreferences.Editor e = editor();
        e.clear();
        e.commit();
    }

    private static SharedPreferences.Editor editor() {
        return pref().edit();
    }

    /**
     * Each setValue overload applies a single put and commits it; the boolean that commit returns
     * is ignored.
     */
    private static void setValue(String key, String value) {
        SharedPreferences.Editor e = editor();
        e.putString(key, value);
        e.commit();
    }

    public static void setValue(String key, boolean value) {
        SharedPreferences.Editor e = editor();
        e.putBoolean(key, value);
        e.commit();
    }

    private static void setValue(String key, float value) {
        SharedPreferences.Editor e = editor();
        e.putFloat(key, value);
        e.commit();
    }

    private static void setValue(String key, long value) {
        SharedPreferences.Editor e = editor();
        e.putLong(key, value);
        e.commit();
    }

    private static void setValue(String key, int value) {
        SharedPreferences.Editor e = editor();
        e.putInt(key, value);
        e.commit();
    }

    private static void setValue(String key, Set<String> value) {
        SharedPreferences.Editor e = editor();
        e.putStringSet(key, value);
        e.commit();
    }

    /**
     * Stores the current time in epoch milliseconds under RECENT_CHECKED.
     */
    public static void checked() {
        setValue(RECENT_CHECKED, System.currentTimeMillis());
    }

    /**
     * Merges the given names into the stored set. With nothing stored, the caller's set goes to
     * putStringSet as it is.
     */
    public static void addAllowedApps(Set<String> value) {
        SharedPreferences p = pref();
        Set<String> apps = p.getStringSet(ALLOWED_APPS, null);
        if(apps == null){
            setValue(ALLOWED_APPS, value);
        }
        else{
            // the stored set must not be modified in place, or the change is not persisted
            apps = new HashSet<String>(apps);
            apps.addAll(value);
            setValue(ALLOWED_APPS,apps);
        }
    }

    /**
     * Adds one name; a name already present still rewrites the set.
     */
    public static void addAllowedApp(String appPackageName) {
        SharedPreferences p = pref();
        Set<String> apps = p.getStringSet(ALLOWED_APPS, null);
        if(apps == null){
            apps = new HashSet<String>();
            apps.add(appPackageName);
            setValue(ALLOWED_APPS, apps);
        }
        else{
            apps = new HashSet<String>(apps);
            apps.add(appPackageName);
            setValue(ALLOWED_APPS,apps);
        }
    }

    /**
     * Writes only when the name is present, so removing an absent name, or removing from an absent
     * set, does nothing.
     */
    public static void removeAllowedApp(String appPackageName){
        SharedPreferences p = pref();
        Set<String> apps = p.getStringSet(ALLOWED_APPS, null);
        if(apps != null){
            if(apps.contains(appPackageName)){
                apps = new HashSet<String>(apps);
                apps.remove(appPackageName);
                setValue(ALLOWED_APPS, apps);
            }
        }
    }

    /**
     * Returns the set held by SharedPreferences when one exists, so callers must not change it in
     * place. With nothing stored it returns a new empty set, and changes to that set are not
     * saved.
     */
    public static Set<String> getAllowedApps(){
        SharedPreferences p = pref();
        Set<String> apps = p.getStringSet(ALLOWED_APPS, null);
        if(apps == null){
            apps = new HashSet<String>();
        }
        return apps;
    }
}
