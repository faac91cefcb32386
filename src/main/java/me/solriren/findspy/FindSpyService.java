/*
 * Runs as a started service that shows a persistent notification, starts a permission scan and, on
 * API 21 and up, polls the cameras once a second to see whether another client holds one. Each
 * poll opens one camera id through CameraManager. The shared StateCallback closes the device
 * again. On an in-use error it records the camera flag and shows a notification and a toast, which
 * a later successful open under the same flag hides. A receiver registered in onCreate reruns the
 * scan in the background when a package is added and at the top of each hour. The static isRunning
 * flag gates rescheduling, so onDestroy ends the polling chain.
 */
package me.solriren.findspy;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Date;

import me.solriren.findspy.core.Egis;
import me.solriren.findspy.ui.Notify;

public class FindSpyService extends Service {

    /**
     * Intent action that makes onStartCommand stop the service and hide its notification instead
     * of starting work.
     */
    public static final String ACTION_SERVICE_STOP_SELF = "action_service_stop_self";

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it lives exactly as
     * long as the service.
     */
    BroadcastReceiver receiver;

    /**
     * Delay in milliseconds between one camera poll and the next.
     */
    final long CAMERA_CHECK_DELAY = 1000;
    /**
     * CameraManager delivers the open callbacks on this handler; with no looper argument it uses
     * the looper of the thread that constructs the service.
     */
    final Handler handler = new Handler();
    /**
     * Index into getCameraIdList() for the next poll. It flips between 0 and 1 after each read
     * when the device reports more than one camera, so with ids [a, b] the polls go a, b, a.
     */
    int cameraFrontFlag = 0;

    /**
     * Static so other classes can read it; it is set in onStartCommand and cleared in onDestroy,
     * and checkCamera posts nothing while it is false.
     */
    public static boolean isRunning = false;

    public FindSpyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent falls through to the normal start path.
        if (intent != null && ACTION_SERVICE_STOP_SELF.equals(intent.getAction())) {
            stopSelf();
            Notify.hideNotification();
            return super.onStartCommand(intent,flags,startId);
        }

        // Shown on every start, including repeated ones.
        Notify.showNotification();
        isRunning = true;

        //자동으로 검사
        if (isLollipop()) {
            cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            // A later start drops the pending poll first, so only one polling chain runs.
            cameraCheck.removeMessages(0);
            // Schedules the first poll one delay from now rather than polling at once.
            checkCamera();
        }

        // Runs a foreground scan, so an empty result can toast when a listener with an activity is
        // set.
        Egis.getInstance().checkPermissions();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With isRunning false, checkCamera posts nothing more, and the removeMessages below drops
        // the poll already queued.
        isRunning = false;
        unregisterReceiver(receiver);
        cameraCheck.removeMessages(0);
    }

    /**
     * Posts one delayed message with what 0. handleMessage calls this again after every poll,
     * forming a chain that ends once isRunning is false.
     */
    private void checkCamera() {
        Message msg = new Message();
        msg.what = 0;
        if(isRunning)
            cameraCheck.sendMessageDelayed(msg, CAMERA_CHECK_DELAY);
    }

    private CameraManager cameraManager;



    /**
     * Handles what 0 by trying to open one camera; built with the no-argument Handler constructor,
     * it runs on the looper of the thread that creates the service.
     */
    Handler cameraCheck = new Handler() {
        @TargetApi(21)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // On a device with no cameras this index throws, and the general catch
                        // below absorbs it so the chain goes on.
                        final String camera = cameraManager.getCameraIdList()[cameraFrontFlag];
                        // The flag toggles only with two or more cameras, and it changes before
                        // openCamera runs, so the callbacks below read its new value.
                        if(cameraManager.getCameraIdList().length > 1){
                            if(cameraFrontFlag == 0){
                                cameraFrontFlag = 1;
                            }
                            else{
                                cameraFrontFlag = 0;
                            }
                        }

                        // The outcome arrives asynchronously on handler through callback, and
                        // every callback path closes the device.
                        cameraManager.openCamera(camera, callback, handler);
                    } catch (CameraAccessException e) {

                    } catch (Exception e) {

                    }
                    // Reached after success or after any caught exception, so a failed open never
                    // stops polling.
                    checkCamera();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Flag value stored by the last in-use error, or -1 when none is pending; onOpened resets it
     * after hiding the notification.
     */
    int foundCameraInUse = -1;

    /**
     * Closes counted since the last System.gc() call.
     */
    int count = 0;

    CameraDevice.StateCallback callback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Hides the found-camera notification only when the stored value equals the current
            // flag; -1 means nothing is pending.
            if(foundCameraInUse != -1 && foundCameraInUse == cameraFrontFlag){
                Notify.hideCameraNotification();
                foundCameraInUse = -1;
            }
            camera.close();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // Another client already has this camera open.
            if(error == ERROR_CAMERA_IN_USE){
                // Stores the flag as it stands now, which the poll has already advanced.
                foundCameraInUse = cameraFrontFlag;
                Notify.showFoundCameraNotification();
                Toast.makeText(FindSpyService.this, R.string.found_camera_in_use_title, Toast.LENGTH_SHORT).show();
            }
            // A device that failed is released like an opened one.
            camera.close();
        }

        @Override
        public void onClosed(CameraDevice camera) {
            super.onClosed(camera);
            count++;
            // Every 20th close requests a garbage collection and restarts the count.
            if(count == 20){
                count = 0;
                System.gc();
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        // One receiver serves both filters, so each action is tested separately.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // getAction() can be null; TextUtils.isEmpty covers both null and empty.
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                        // Background scan, so finding nothing shows no toast.
                        Egis.getInstance().checkPermissions(true);
                    }
                    if ("android.intent.action.TIME_TICK".equals(action)
                            || "android.intent.action.TIME_SET".equals(action)) {
                        Date d = new Date();
                        // Date.getMinutes() reads the local minute. TIME_TICK arrives once a
                        // minute, so the scan runs at minute 0 of each hour, and also when the
                        // clock is set to a time at minute 0.
                        int minutes = d.getMinutes();
                        if (minutes == 0)
                            Egis.getInstance().checkPermissions(true);
                    }
                }
            }
        };

        IntentFilter pFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        // PACKAGE_ADDED carries a package: data URI, and a filter without a matching scheme does
        // not match intents that carry data.
        pFilter.addDataScheme("package");
        registerReceiver(receiver, pFilter);
        // The time broadcasts carry no data, so they need a filter of their own, without the
        // scheme. TIME_TICK can only be received by a receiver registered in code. The unregister
        // in onDestroy removes the receiver from both filters.
        IntentFilter tFilter = new IntentFilter("android.intent.action.TIME_TICK");
        tFilter.addAction("android.intent.action.TIME_SET");
        registerReceiver(receiver, tFilter);
    }

    /**
     * True on API 21 and up, where the camera2 CameraManager used for polling exists.
     */
    private boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
