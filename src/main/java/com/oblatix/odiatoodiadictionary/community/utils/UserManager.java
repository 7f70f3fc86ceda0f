/*
 * Singleton that writes the signed-in user's profile into users/{uid} with a merge, so fields it
 * does not send stay stored. updateUserProfile waits for the FCM token and adds it when available.
 * forceUpdateUserData writes only name, email and photo. Both build the map with profileOf, send
 * it with writeProfile and report through ActionCallback. A signed-out user gets onError at once,
 * and nothing is written.
 */
package com.oblatix.odiatoodiadictionary.community.utils;

import android.content.Context;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the signed-in user's document users/{uid} up to date: displayName, email and photoUrl,
 * which the likes list reads, and the fcmToken that FCMSender pushes to.
 */
public class UserManager {
    private static final String TAG = "UserManager";
    private static final String USERS_COLLECTION = "users";

    /**
     * Created lazily on the first getInstance call; the synchronized getter keeps two threads from
     * building two instances.
     */
    private static UserManager instance;
    /**
     * Default Firestore instance, fetched once when the singleton is created.
     */
    private final FirebaseFirestore db;

    private UserManager(Context context) {
        db = FirebaseFirestore.getInstance();
    }

    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context);
        }
        return instance;
    }

    /**
     * Writes the profile together with this install's FCM token. Without a token the profile is
     * still written.
     */
    public void updateUserProfile(ActionCallback callback) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            callback.onError("User not logged in");
            return;
        }
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // The map is built only after the token task finishes. The write happens whether or
            // not a token was obtained.
            Map<String, Object> profile = profileOf(user);
            if (task.isSuccessful() && task.getResult() != null) {
                profile.put("fcmToken", task.getResult());
            } else {
                // Logged as a warning, and the profile is written without fcmToken. Because of the
                // merge, any token stored earlier stays in place.
                Log.w(TAG, "No FCM token for the profile", task.getException());
            }
            writeProfile(user, profile, callback);
        });
    }

    /**
     * Writes the profile fields again, leaving the stored token as it is.
     */
    public void forceUpdateUserData(ActionCallback callback) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            callback.onError("User not logged in");
            return;
        }
        writeProfile(user, profileOf(user), callback);
    }

    private Map<String, Object> profileOf(FirebaseUser user) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("displayName", user.getDisplayName());
        profile.put("email", user.getEmail());
        // Null when the user has no photo. The key is still in the map, so the stored field is set
        // to null.
        profile.put("photoUrl", user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);
        return profile;
    }

    private void writeProfile(FirebaseUser user, Map<String, Object> profile, ActionCallback callback) {
        // With SetOptions.merge, only the keys in the map are updated, and the document's other
        // fields, such as an earlier fcmToken, are kept.
        db.collection(USERS_COLLECTION)
                .document(user.getUid())
                .set(profile, SetOptions.merge())
                .addOnSuccessListener(aVoid -> callback.onSuccess())
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error writing user profile", e);
                    // Only the exception's message reaches the caller, and that message can be
                    // null.
                    callback.onError(e.getMessage());
                });
    }

    public interface ActionCallback {
        void onSuccess();
        void onError(String error);
    }
}
