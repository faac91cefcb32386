/*
 * One scan finding: package and app names, a SuspectLevel, the number of listed permissions
 * matched, the first install time and a text of described permissions. Being Serializable, it can
 * be written through Java serialization. All fields are public and mutable, and each constructor
 * fills more fields, leaving the rest at null or 0.
 */
package me.solriren.findspy.core;

import java.io.Serializable;

public class Suspect implements Serializable{
    public String appName;
    public String packageName;
    public SuspectLevel level;
    /**
     * For HIGH it holds the DVCI match count, for MEDIUM the important-permission count, and for
     * CONVINCED 0.
     */
    public int suspectPermissionCount;
    /**
     * Epoch milliseconds from PackageInfo.firstInstallTime; Egis compares it with the android
     * package in 10-second buckets.
     */
    public long firstInstalled;
    /**
     * Permission name and description lines separated by blank lines, or null when a constructor
     * without it is used.
     */
    public String permissions;

    public Suspect(String packageName, SuspectLevel level) {
        this.packageName = packageName;
        this.level = level;
    }

    public Suspect(String packageName, SuspectLevel level, int suspectPermissionCount) {
        this.packageName = packageName;
        this.level = level;
        this.suspectPermissionCount = suspectPermissionCount;
    }

    public Suspect(String appName, String packageName, SuspectLevel level, int suspectPermissionCount) {
        this.appName = appName;
        this.packageName = packageName;
        this.level = level;
        this.suspectPermissionCount = suspectPermissionCount;
    }


    public Suspect(String appName, String packageName, SuspectLevel level, int suspectPermissionCount, long firstInstalled) {
        this.appName = appName;
        this.packageName = packageName;
        this.level = level;
        this.suspectPermissionCount = suspectPermissionCount;
        this.firstInstalled = firstInstalled;
    }
    public Suspect(String appName, String packageName, SuspectLevel level, int suspectPermissionCount, long firstInstalled, String permissions) {
        this.appName = appName;
        this.packageName = packageName;
        this.level = level;
        this.suspectPermissionCount = suspectPermissionCount;
        this.firstInstalled = firstInstalled;
        this.permissions = permissions;
    }

    /**
     * Declared from least to most severe, so ordinal and compareTo follow severity; Egis assigns
     * MEDIUM, HIGH and CONVINCED.
     */
    public enum SuspectLevel {
        LOW, MEDIUM, HIGH, CONVINCED
    }
}
