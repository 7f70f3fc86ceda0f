/*
 * Runs the notification-permission flow for one activity. shouldRequestPermission decides whether
 * a request is needed. requestNotificationPermission either shows the system dialog or reports
 * granted at once. The activity then passes its permission result to handlePermissionResult, which
 * sorts it into granted, denied or permanently denied for the listener. The listener has to be set
 * before the result arrives, because results with no listener are dropped.
 */
package com.oblatix.odiatoodiadictionary.community.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for POST_NOTIFICATIONS, which exists from Android 13 (API 33). Below that notifications
 * need no permission and count as granted.
 */
public class NotificationPermissionHelper {
    /**
     * Tags this helper's request so handlePermissionResult can ignore results from other requests.
     */
    private static final int REQUEST_CODE = 1001;

    private final Activity activity;
    /**
     * May be null. In that case a call that needs no dialog reports nothing, and results are
     * ignored.
     */
    private OnPermissionResultListener listener;

    public interface OnPermissionResultListener {
        void onPermissionGranted();
        void onPermissionDenied();
        void onPermissionPermanentlyDenied();
    }

    public NotificationPermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void setOnPermissionResultListener(OnPermissionResultListener listener) {
        this.listener = listener;
    }

    /**
     * True only on API 33 and above while the permission is still missing; always false below API
     * 33.
     */
    public boolean shouldRequestPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !isNotificationPermissionGranted();
    }

    public void requestNotificationPermission() {
        if (shouldRequestPermission()) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
        } else if (listener != null) {
            listener.onPermissionGranted();
        }
    }

    /**
     * A denial after which the system no longer offers a rationale is permanent: the dialog will
     * not be shown again.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        // An empty result array, which the system can send when the request is cancelled, counts
        // as not granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.POST_NOTIFICATIONS)) {
            listener.onPermissionDenied();
        } else {
            listener.onPermissionPermanentlyDenied();
        }
    }

    public boolean isNotificationPermissionGranted() {
        // Short-circuits below API 33, so the permission check only runs where the permission
        // exists.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }
}
