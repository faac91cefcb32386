/*
 * Builds and posts the app's two notifications through the application context: an ongoing status
 * notice and an auto-cancelling alert that a camera is in use. Each has its own fixed ID, so
 * showing one again replaces it and the matching hide method cancels it. Tapping either opens
 * MainActivity with CLEAR_TOP.
 */
package me.solriren.findspy.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import me.solriren.findspy.App;
import me.solriren.findspy.R;

public class Notify {

    /**
     * The two IDs differ so the status notice and the camera alert can be shown at the same time.
     */
    private static final int PAYLOAD_NOTIFICATION_ID = 1;
    private static final int PAYLOAD_NOTIFICATION_CAMERA = 2;

    /**
     * Shared base for both notifications, with high priority, the security icon and the current
     * time.
     */
    public static NotificationCompat.Builder defaultNotification() {
        return new NotificationCompat.Builder(App.get())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.security)
                .setWhen(System.currentTimeMillis());
    }

    public static void showNotification() {
        Intent intent = new Intent(App.get(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        NotificationCompat.Builder b = defaultNotification();

        b.setContentTitle(App.get().getString(R.string.app_name));
        b.setTicker(App.get().getString(R.string.noti_ticker));
        b.setContentText(App.get().getString(R.string.noti_msg));

        b.setContentIntent(PendingIntent.getActivity(App.get(), 0, intent, 0));
        Notification notification = b.build();
        // FLAG_ONGOING_EVENT keeps the status notice from being swiped away until hideNotification
        // cancels it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        ((NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(PAYLOAD_NOTIFICATION_ID, notification);
    }

    public static void hideNotification() {
        ((NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(PAYLOAD_NOTIFICATION_ID);
    }

    public static void showFoundCameraNotification() {
        Intent intent = new Intent(App.get(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        NotificationCompat.Builder b = defaultNotification();
        b.setContentTitle(App.get().getString(R.string.found_camera_in_use_title));
        b.setTicker(App.get().getString(R.string.found_camera_in_use_title));
        b.setContentText(App.get().getString(R.string.found_camera_in_use));
        // BigTextStyle exists only from Jelly Bean on, and there it shows the full message when
        // the notification is expanded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            b.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(App.get().getString(R.string.found_camera_in_use)));
        }
        b.setContentIntent(PendingIntent.getActivity(App.get(), 0, intent, 0));
        Notification notification = b.build();
        // FLAG_AUTO_CANCEL removes the alert once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        ((NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(PAYLOAD_NOTIFICATION_CAMERA, notification);
    }

    public static void hideCameraNotification() {
        ((NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(PAYLOAD_NOTIFICATION_CAMERA);
    }
}
