/*
 * Holds the fixed lists Egis uses to judge packages: one package reported as hacked, packages
 * skipped during scans, and two permission lists whose match counts set the suspect level. A
 * package requesting all 25 DVCI_PERMISSIONS entries becomes HIGH. Otherwise, one matching at
 * least MIN_ALLOWED_IMPORTANT_PERMISSION_COUNT of the 16 IMPORTANT_PERMISSIONS becomes MEDIUM.
 * Egis copies the arrays into lists when an instance is built.
 */
package me.solriren.findspy.core;

public class AppsData {
    public static final long[] VIBRATE_PATTERN = new long[]{0, 200, 10, 200, 10};
    /**
     * Compared with >= in Egis.check: an app matching 13 of the 16 important permissions is
     * MEDIUM, and one matching 12 is not.
     */
    public static final int MIN_ALLOWED_IMPORTANT_PERMISSION_COUNT = 13;

    /**
     * Package name of the platform itself; Egis records its first install time and drops suspects
     * that fall in the same 10-second bucket.
     */
    public static final String ANDROID_SYSTEM = "android";

    /**
     * A scanned package in this list is reported at level CONVINCED, unless either allowed list
     * skips it first.
     */
    public static final String[] HACKED_APPS = new String[]{
            "com.android.dvci"
    };

    /**
     * Both scan passes skip these packages, together with the user's set from Pref, before check
     * is ever called.
     */
    public static final String[] ALLOWED_APPS = new String[]{
            "com.android.server.telecom",
            "com.android.phone",
            "com.android.defcontainer",
            "com.android.location.fused",
            "com.android.systemui",
            "com.kakao.talk",
            "com.facebook.orca",
            "com.google.android.gms",
            "com.google.android.backuptransport",
            "com.google.android.googlequicksearchbox",
            "com.google.android.apps.chrometophone",
            "com.android.vending",
            "com.facebook.katana",
            "jp.naver.line.android",
            "com.whatsapp",
            "com.vlingo.midas",
    };

    /**
     * Egis needs the match count to equal this list's size, 25, for a HIGH suspect, so adding an
     * entry raises the bar for every app.
     */
    public static final String[] DVCI_PERMISSIONS = new String[]{
            "android.permission.RECEIVE_BOOT_COMPLETED"
            ,"android.permission.WRITE_EXTERNAL_STORAGE"
            ,"android.permission.WRITE_SMS"
            ,"android.permission.SEND_SMS"
            ,"android.permission.RECEIVE_SMS"
            ,"android.permission.READ_SMS"
            ,"android.permission.PROCESS_OUTGOING_CALLS"
            ,"android.permission.INTERNET"
            ,"android.permission.CHANGE_WIFI_STATE"
            ,"android.permission.CALL_PHONE"
            ,"android.permission.ACCESS_WIFI_STATE"
            ,"android.permission.ACCESS_FINE_LOCATION"
            ,"android.permission.ACCESS_COARSE_LOCATION"
            ,"android.permission.CAMERA"
            ,"android.permission.READ_PHONE_STATE"
            ,"android.permission.ACCESS_NETWORK_STATE"
            ,"android.permission.RECORD_AUDIO"
            ,"android.permission.READ_CONTACTS"
            ,"android.permission.READ_CALENDAR"
            ,"android.permission.WAKE_LOCK"
            ,"android.permission.USER_PRESENT"
            ,"android.permission.VIBRATE"
            ,"android.permission.GET_TASKS"
            ,"android.permission.READ_EXTERNAL_STORAGE"
            ,"android.permission.CHANGE_NETWORK_STATE"
    };

    /**
     * All 16 entries also appear in DVCI_PERMISSIONS, so a HIGH package always meets the MEDIUM
     * threshold too; the else-if in Egis keeps it at HIGH.
     */
    public static final String[] IMPORTANT_PERMISSIONS = new String[]{
            "android.permission.WRITE_SMS"
            ,"android.permission.SEND_SMS"
            ,"android.permission.RECEIVE_SMS"
            ,"android.permission.READ_SMS"
            ,"android.permission.PROCESS_OUTGOING_CALLS"
            ,"android.permission.INTERNET"
            ,"android.permission.CHANGE_WIFI_STATE"
            ,"android.permission.ACCESS_FINE_LOCATION"
            ,"android.permission.ACCESS_COARSE_LOCATION"
            ,"android.permission.CAMERA"
            ,"android.permission.READ_PHONE_STATE"
            ,"android.permission.RECORD_AUDIO"
            ,"android.permission.READ_CONTACTS"
            ,"android.permission.READ_CALENDAR"
            ,"android.permission.USER_PRESENT"
            ,"android.permission.GET_TASKS"
    };
}
