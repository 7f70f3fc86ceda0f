/*
 * Sends one push notification to one user by HTTP POST to the endpoint in FCM_API_URL.
 * sendNotification first reads the user's document in the Firestore users collection for an
 * fcmToken. A missing document or token counts as success and nothing is sent. With a token,
 * sendFCMNotification builds the JSON body and posts it on a new background thread, then returns
 * the result to the callback on the main looper. Only HTTP 200 counts as success.
 */
package com.oblatix.odiatoodiadictionary.community.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;
import com.oblatix.odiatoodiadictionary.community.models.Notification;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMSender {

    private static final String TAG = "FCMSender";
    // The system property fcm.url points pushes elsewhere. The server key is not kept in the app:
    // the system property fcm.key supplies it.
    private static final String FCM_API_URL = System.getProperty("fcm.url", "https://fcm.googleapis.com/fcm/send");
    /**
     * Read once when the class loads; empty when the property is unset.
     */
    private static final String SERVER_KEY = System.getProperty("fcm.key", "");

    private static FCMSender instance;
    /**
     * Kept from the first getInstance call only, and used for its main looper; contexts passed
     * later are ignored.
     */
    private Context context;
    private FirebaseFirestore db;

    private FCMSender(Context context) {
        this.context = context;
        this.db = FirebaseFirestore.getInstance();
    }

    public static synchronized FCMSender getInstance(Context context) {
        if (instance == null) {
            instance = new FCMSender(context);
        }
        return instance;
    }

    /**
     * Send FCM notification to user
     * @param notification The notification to send
     * @param callback Callback for success/error handling
     */
    public void sendNotification(Notification notification, FCMCallback callback) {
        // First, get the user's FCM token
        db.collection("users").document(notification.getUserId())
                .get()
                .addOnSuccessListener(documentSnapshot -> {
                    // Missing documents and missing tokens both end in onSuccess with no send, so
                    // callers cannot tell them apart from a delivered push.
                    if (documentSnapshot.exists()) {
                        String fcmToken = documentSnapshot.getString("fcmToken");
                        if (fcmToken != null && !fcmToken.isEmpty()) {
                            // Send notification
                            sendFCMNotification(fcmToken, notification, callback);
                        } else {
                            Log.d(TAG, "No FCM token found for user: " + notification.getUserId());
                            if (callback != null) callback.onSuccess(); // Not an error, just no token
                        }
                    } else {
                        Log.d(TAG, "User document not found: " + notification.getUserId());
                        if (callback != null) callback.onSuccess(); // Not an error
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error retrieving user document", e);
                    // Only a failed Firestore read reaches onError at this stage.
                    if (callback != null) callback.onError(e.getMessage());
                });
    }

    private void sendFCMNotification(String fcmToken, Notification notification, FCMCallback callback) {
        // Create FCM message payload
        new Thread(() -> {
            boolean success = false;
            String error = null;
            try {
                JSONObject message = new JSONObject();
                JSONObject notif = new JSONObject();
                JSONObject data = new JSONObject();

                // Notification object (for Android to show automatically)
                notif.put("title", "Odia Dictionary");
                notif.put("body", notification.getMessage());

                // Data object (for app to handle)
                data.put("notificationType", notification.getType());
                // Null post id and sender name become empty strings, so these keys are always in
                // the data payload.
                data.put("postId", notification.getPostId() != null ? notification.getPostId() : "");
                data.put("triggeredBy", notification.getTriggeredByName() != null ? notification.getTriggeredByName() : "");

                // Add any additional data
                if (notification.getData() != null) {
                    // Added after the fixed keys, so an extra entry with the same name replaces
                    // notificationType, postId or triggeredBy.
                    for (String key : notification.getData().keySet()) {
                        data.put(key, notification.getData().get(key));
                    }
                }

                // Main message object
                message.put("to", fcmToken);
                message.put("notification", notif);
                message.put("data", data);
                message.put("priority", "high");

                URL url = new URL(FCM_API_URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Authorization", "key=" + SERVER_KEY);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);

                // try-with-resources closes the stream after writing the UTF-8 body.
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(message.toString().getBytes(StandardCharsets.UTF_8));
                    os.flush();
                }

                // Reading the status code completes the request; the response body is never read.
                int responseCode = conn.getResponseCode();
                conn.disconnect();
                Log.d(TAG, "FCM Response Code: " + responseCode);
                // Only status 200 counts as success. Any other code reaches onError with the code.
                success = responseCode == 200;
                if (!success) error = "FCM response code " + responseCode;
            } catch (IOException | JSONException e) {
                Log.e(TAG, "Error sending FCM notification", e);
                // Network and JSON failures both reach onError with the exception's message.
                error = e.getMessage();
            }
            // Copied into final locals so the main-thread lambda can capture them.
            final boolean finalSuccess = success;
            final String finalError = error;
            // Posts the result to the main looper, so both callback methods run on the UI thread.
            new Handler(context.getMainLooper()).post(() -> {
                if (finalSuccess) {
                    Log.d(TAG, "FCM notification sent successfully");
                    if (callback != null) callback.onSuccess();
                } else {
                    Log.e(TAG, "Failed to send FCM notification: " + finalError);
                    if (callback != null) callback.onError(finalError);
                }
            });
        }).start();
    }

    /**
     * Each call to sendNotification ends in at most one of these methods; a null callback is
     * allowed and is skipped.
     */
    public interface FCMCallback {
        void onSuccess();
        void onError(String error);
    }
}
