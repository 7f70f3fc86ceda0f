/*
 * Stores, reads and prunes in-app notifications in one Firestore collection, and sends a push
 * message for each notification it creates. The like, comment and test creators build a
 * Notification and pass it to one private writer, which adds the document and then hands it to
 * FCMSender. The list and unread-count reads query by recipient userId. If the server rejects such
 * a query with a message mentioning an index, the read retries with a userId-only query and sorts,
 * trims or counts on the device. Every deletion path gathers matching snapshots into a list and
 * passes it to one deleter that commits them in chunks of 500, one chunk after another. All work
 * is asynchronous, results arrive through the three callback interfaces at the bottom, and every
 * callback argument may be null.
 */
package com.oblatix.odiatoodiadictionary.community.utils;

import android.content.Context;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.oblatix.odiatoodiadictionary.community.models.Notification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton: the private constructor and synchronized getInstance mean all callers
 * share one Firestore handle and one stored Context.
 */
public class NotificationManager {
    private static final String TAG = "NotificationManager";
    /**
     * Every query, write and delete in this class targets this single collection, for all users.
     */
    private static final String COLLECTION_NOTIFICATIONS = "notifications";
    /**
     * Applied server-side by the primary list query and client-side by its fallback, so both list
     * paths return at most 50 items.
     */
    private static final int NOTIFICATIONS_LIMIT = 50; // Reasonable limit for performance
    
    private FirebaseFirestore db;
    /**
     * Kept only so sendPushNotification can pass it to FCMSender; it is the context given to the
     * first getInstance call.
     */
    private Context context;
    private static NotificationManager instance;
    
    private NotificationManager(Context context) {
        this.context = context;
        this.db = FirebaseFirestore.getInstance();
    }
    
    /**
     * Synchronized so two threads racing on the first call still create only one instance. The
     * context argument is ignored once the instance exists.
     */
    public static synchronized NotificationManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationManager(context);
        }
        return instance;
    }


    /**
     * Create like notification
     */
    public void createLikeNotification(String postId, String postAuthorId, String postTitle, 
                                     String likerId, String likerName, ActionCallback callback) {
        // postAuthorId must not be null, because equals is called on it. A self-like writes
        // nothing and sends no push, yet still calls onSuccess, so callers treat both outcomes the
        // same way.
        Log.d(TAG, "createLikeNotification called - PostId: " + postId + ", AuthorId: " + postAuthorId + ", LikerId: " + likerId);
        
        // Don't create notification if user likes their own post
        if (postAuthorId.equals(likerId)) {
            Log.d(TAG, "Skipping notification - user liked own post");
            if (callback != null) callback.onSuccess();
            return;
        }
        
        // Plain concatenation, so a null likerName produces text beginning with the word null.
        String message = likerName + " liked your post";
        Notification notification = new Notification(postAuthorId, "like", postId, likerId, likerName, message);
        
        Log.d(TAG, "Created notification object: " + message);
        createNotification(notification, callback);
    }
    
    /**
     * Create comment notification
     */
    public void createCommentNotification(String postId, String postAuthorId, String postTitle,
                                        String commenterId, String commenterName, String commentText,
                                        ActionCallback callback) {
        // Don't create notification if user comments on their own post
        if (postAuthorId.equals(commenterId)) {
            // Same early success as the like path: no document and no push when the commenter is
            // the post author.
            if (callback != null) callback.onSuccess();
            return;
        }
        
        String message = commenterName + " commented on your post";
        Notification notification = new Notification(postAuthorId, "comment", postId, commenterId, commenterName, message);
        // Only comment notifications attach extra data here, with the comment text stored under
        // the key commentText.
        notification.addData("commentText", commentText);
        
        createNotification(notification, callback);
    }
    
    /**
     * Create notification in Firestore and trigger push notification
     */
    private void createNotification(Notification notification, ActionCallback callback) {
        // Firestore's add chooses the document id. That id is only logged here; loaders recover it
        // later with setId. Nothing is pushed if the write fails.
        Log.d(TAG, "Creating notification: " + notification.getMessage());
        Log.d(TAG, "Notification details - userId: " + notification.getUserId() + ", type: " + notification.getType() + ", isRead: " + notification.isRead() + ", triggeredBy: " + notification.getTriggeredBy());
        db.collection(COLLECTION_NOTIFICATIONS)
                .add(notification)
                .addOnSuccessListener(documentReference -> {
                    Log.d(TAG, "Notification created with ID: " + documentReference.getId());
                    // Trigger push notification
                    sendPushNotification(notification);
                    if (callback != null) callback.onSuccess();
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error creating notification", e);
                    if (callback != null) callback.onError(e.getMessage());
                });
    }
    
    /**
     * Get all notifications for a user
     */
    public void getUserNotifications(String userId, NotificationCallback callback) {
        // Filtering on userId while ordering by timestamp needs a composite index in Firestore.
        // When that index is missing or still building, the failure listener below switches to the
        // fallback.
        Log.d(TAG, "Loading notifications for user: " + userId);
        db.collection(COLLECTION_NOTIFICATIONS)
                .whereEqualTo("userId", userId)
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .limit(NOTIFICATIONS_LIMIT)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    List<Notification> notifications = new ArrayList<>();
                    for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                        // The document id is not one of the mapped fields, so it is copied in with
                        // setId. markNotificationAsRead later needs exactly this id.
                        Notification notification = document.toObject(Notification.class);
                        notification.setId(document.getId());
                        notifications.add(notification);
                    }
                    Log.d(TAG, "Loaded " + notifications.size() + " notifications");
                    if (callback != null) callback.onSuccess(notifications);
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error loading notifications", e);
                    // Check if it's an index building error
                    if (e.getMessage() != null && e.getMessage().contains("index")) {
                        Log.d(TAG, "Index not ready for notifications, using fallback method");
                        getUserNotificationsFallback(userId, callback);
                    } else {
                        if (callback != null) callback.onError(e.getMessage());
                    }
                });
    }
    
    /**
     * Fallback method to get user notifications when index is not ready
     */
    private void getUserNotificationsFallback(String userId, NotificationCallback callback) {
        // Uses only the userId equality filter, which needs no composite index. It therefore
        // downloads every notification the user has, with no server ordering and no limit, before
        // trimming to 50.
        Log.d(TAG, "Loading notifications using fallback method for user: " + userId);
        
        db.collection(COLLECTION_NOTIFICATIONS)
                .whereEqualTo("userId", userId)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    List<Notification> notifications = new ArrayList<>();
                    for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                        Notification notification = document.toObject(Notification.class);
                        notification.setId(document.getId());
                        notifications.add(notification);
                    }
                    
                    // Sort client-side by timestamp (newest first)
                    notifications.sort((a, b) -> {
                        if (a.getTimestamp() == null && b.getTimestamp() == null) return 0;
                        if (a.getTimestamp() == null) return 1;
                        if (b.getTimestamp() == null) return -1;
                        return b.getTimestamp().compareTo(a.getTimestamp());
                    });
                    
                    // Limit results client-side
                    if (notifications.size() > NOTIFICATIONS_LIMIT) {
                        // For example, 75 loaded notifications are cut to the first 50, which are
                        // the newest after the sort. subList returns a view backed by the sorted
                        // ArrayList.
                        notifications = notifications.subList(0, NOTIFICATIONS_LIMIT);
                    }
                    
                    Log.d(TAG, "Loaded " + notifications.size() + " notifications (fallback)");
                    if (callback != null) callback.onSuccess(notifications);
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error loading notifications (fallback)", e);
                    if (callback != null) callback.onError(e.getMessage());
                });
    }
    
    /**
     * Get unread notifications count for a user
     */
    public void getUnreadNotificationCount(String userId, CountCallback callback) {
        // The equality filter on read only matches documents whose read field is actually false.
        // Documents with no read field are left out here, although the fallback counts them as
        // unread.
        Log.d(TAG, "Getting unread notification count for user: " + userId);
        db.collection(COLLECTION_NOTIFICATIONS)
                .whereEqualTo("userId", userId)
                .whereEqualTo("read", false)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    // The count is the size of the downloaded snapshot, so every unread document
                    // is fetched just to be counted.
                    int count = queryDocumentSnapshots.size();
                    Log.d(TAG, "Unread notification count query returned: " + count + " documents");
                    
                    // Debug: Log each document found
                    for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                        Log.d(TAG, "Unread document: " + document.getId() + ", Data: " + document.getData());
                    }
                    
                    if (callback != null) callback.onSuccess(count);
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error getting unread count", e);
                    // Check if it's an index building error
                    if (e.getMessage() != null && e.getMessage().contains("index")) {
                        Log.d(TAG, "Index not ready, using fallback method");
                        // Retries with the userId-only query when the combined userId and read
                        // filter fails for lack of an index.
                        getUnreadNotificationCountFallback(userId, callback);
                    } else {
                        if (callback != null) callback.onError(e.getMessage());
                    }
                });
    }
    
    /**
     * Fallback method to get unread count when index is not ready
     */
    private void getUnreadNotificationCountFallback(String userId, CountCallback callback) {
        Log.d(TAG, "Using fallback method for unread count");
        
        db.collection(COLLECTION_NOTIFICATIONS)
                .whereEqualTo("userId", userId)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    // totalCount covers all of the user's notifications and is only logged; count
                    // below holds the unread subset.
                    int totalCount = queryDocumentSnapshots.size();
                    Log.d(TAG, "Found " + totalCount + " total notifications for user: " + userId);
                    
                    int count = 0;
                    for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                        // Debug: Log the entire document
                        Log.d(TAG, "Document ID: " + document.getId() + ", Data: " + document.getData());
                        
                        // Check if document has 'read' field, treat missing as unread
                        Boolean isRead = document.getBoolean("read");
                        Log.d(TAG, "Document " + document.getId() + " read field: " + isRead);
                        
                        // Missing or false both count as unread. For example, documents with read
                        // true, read false and no read field give a count of 2.
                        if (isRead == null || !isRead) {
                            count++;
                            Log.d(TAG, "Document " + document.getId() + " counted as unread");
                        }
                    }
                    
                    Log.d(TAG, "Unread notification count (fallback): " + count + " out of " + totalCount);
                    if (callback != null) callback.onSuccess(count);
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error getting notifications for fallback count", e);
                    // A failed fallback reports zero through onSuccess, so a caller of
                    // getUnreadNotificationCount receives onError only when the primary query
                    // fails with a non-index error.
                    if (callback != null) callback.onSuccess(0); // Return 0 instead of error
                });
    }
    
    /**
     * Mark notification as read
     */
    public void markNotificationAsRead(String notificationId, ActionCallback callback) {
        // notificationId must be the Firestore document id, as set by setId in the loaders.
        // Firestore's update fails for a document that does not exist, and that failure reaches
        // onError.
        db.collection(COLLECTION_NOTIFICATIONS)
                .document(notificationId)
                .update("read", true)
                .addOnSuccessListener(aVoid -> {
                    Log.d(TAG, "Notification marked as read: " + notificationId);
                    if (callback != null) callback.onSuccess();
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error marking notification as read", e);
                    if (callback != null) callback.onError(e.getMessage());
                });
    }
    
    /**
     * Mark all notifications as read for a user
     */
    public void markAllNotificationsAsRead(String userId, ActionCallback callback) {
        // Runs in two steps: a query for the user's unread documents, then one batch that sets
        // read to true on all of them, so the updates commit together or not at all.
        db.collection(COLLECTION_NOTIFICATIONS)
                .whereEqualTo("userId", userId)
                .whereEqualTo("read", false)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    // All updates go into a single batch without the 500-document chunking used
                    // for deletions.
                    db.runBatch(batch -> {
                        for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                            batch.update(document.getReference(), "read", true);
                        }
                    })
                    .addOnSuccessListener(aVoid -> {
                        Log.d(TAG, "All notifications marked as read for user: " + userId);
                        if (callback != null) callback.onSuccess();
                    })
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "Error marking all notifications as read", e);
                        if (callback != null) callback.onError(e.getMessage());
                    });
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error getting unread notifications", e);
                    if (callback != null) callback.onError(e.getMessage());
                });
    }
    
    /**
     * Clean up old notifications (older than 30 days)
     */
    public void cleanupOldNotifications(ActionCallback callback) {
        // Both cutoffs come from the device clock at the moment of the call, so the two passes
        // measure their ages from the same instant. Calendar.add moves across month and year
        // boundaries.
        Calendar thirtyDaysAgo = Calendar.getInstance();
        thirtyDaysAgo.add(Calendar.DAY_OF_MONTH, -30);
        Date cutoffDate = thirtyDaysAgo.getTime();
        
        // Also cleanup read notifications older than 7 days
        Calendar sevenDaysAgo = Calendar.getInstance();
        sevenDaysAgo.add(Calendar.DAY_OF_MONTH, -7);
        Date readCutoffDate = sevenDaysAgo.getTime();
        
        // Neither pass filters by user, so this cleanup touches notifications in the whole
        // collection.
        Log.d(TAG, "Cleaning up notifications - All older than: " + cutoffDate + ", Read older than: " + readCutoffDate);
        
        // First cleanup old notifications
        db.collection(COLLECTION_NOTIFICATIONS)
                .whereLessThan("timestamp", cutoffDate)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    // Captured here so the log in the inner success callback can report how many
                    // old notifications were removed.
                    int deleteCount = queryDocumentSnapshots.size();
                    if (deleteCount > 0) {
                        // The snapshot is copied into an indexed list because
                        // deleteNotificationsBatch walks it with start and end indices.
                        List<QueryDocumentSnapshot> documents = new ArrayList<>();
                        for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                            documents.add(document);
                        }
                        deleteNotificationsBatch(documents, 0, new ActionCallback() {
                            @Override
                            public void onSuccess() {
                                // The read pass starts only after every chunk is deleted. If a
                                // delete fails, the read pass is skipped and the error goes to
                                // the callback.
                                Log.d(TAG, "Deleted " + deleteCount + " old notifications (30+ days)");

                                // Now cleanup old read notifications
                                cleanupReadNotifications(readCutoffDate, callback);
                            }

                            @Override
                            public void onError(String error) {
                                Log.e(TAG, "Error deleting old notifications: " + error);
                                if (callback != null) callback.onError(error);
                            }
                        });
                    } else {
                        // With nothing over 30 days old, the read-notification pass still runs, so
                        // the callback is reached through cleanupReadNotifications on this path
                        // too.
                        Log.d(TAG, "No notifications older than 30 days found");
                        // Still cleanup read notifications
                        cleanupReadNotifications(readCutoffDate, callback);
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error getting old notifications", e);
                    if (callback != null) callback.onError(e.getMessage());
                });
    }
    
    /**
     * Clean up read notifications older than 7 days
     */
    private void cleanupReadNotifications(Date cutoffDate, ActionCallback callback) {
        // Combines an equality filter on read with a range filter on timestamp, across all users.
        // Anything older than 30 days was already removed by the first pass.
        db.collection(COLLECTION_NOTIFICATIONS)
                .whereEqualTo("read", true)
                .whereLessThan("timestamp", cutoffDate)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    int deleteCount = queryDocumentSnapshots.size();
                    if (deleteCount > 0) {
                        List<QueryDocumentSnapshot> documents = new ArrayList<>();
                        for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                            documents.add(document);
                        }
                        Log.d(TAG, "Deleting " + deleteCount + " read notifications (7+ days old)");
                        // The caller's callback goes straight to the deleter, so its onSuccess
                        // marks the end of the whole two-pass cleanup.
                        deleteNotificationsBatch(documents, 0, callback);
                    } else {
                        Log.d(TAG, "No read notifications older than 7 days found");
                        if (callback != null) callback.onSuccess();
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error getting read notifications", e);
                    if (callback != null) callback.onError(e.getMessage());
                });
    }
    
    /**
     * Clean up notifications for a deleted post
     */
    public void cleanupNotificationsForPost(String postId, ActionCallback callback) {
        // Matches on postId alone, so notifications about that post are removed for every
        // recipient.
        Log.d(TAG, "Cleaning up notifications for deleted post: " + postId);
        
        db.collection(COLLECTION_NOTIFICATIONS)
                .whereEqualTo("postId", postId)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    // An empty result reports success at once without starting a batch.
                    if (queryDocumentSnapshots.isEmpty()) {
                        Log.d(TAG, "No notifications found for post: " + postId);
                        if (callback != null) callback.onSuccess();
                        return;
                    }
                    
                    List<QueryDocumentSnapshot> documents = new ArrayList<>();
                    for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                        documents.add(document);
                    }
                    Log.d(TAG, "Cleaning up " + documents.size() + " notifications for deleted post");
                    deleteNotificationsBatch(documents, 0, callback);
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error getting notifications for post cleanup", e);
                    if (callback != null) callback.onError(e.getMessage());
                });
    }
    
    /**
     * Clean up excessive notifications for a user (keep only recent 100)
     */
    public void cleanupExcessiveNotifications(String userId, ActionCallback callback) {
        // The query has no limit and orders by timestamp, so the user's whole history is
        // downloaded to find the excess.
        Log.d(TAG, "Cleaning up excessive notifications for user: " + userId);
        
        db.collection(COLLECTION_NOTIFICATIONS)
                .whereEqualTo("userId", userId)
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    // Copied so that subList can slice off everything past the first 100 newest
                    // documents.
                    List<QueryDocumentSnapshot> documents = new ArrayList<>();
                    for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                        documents.add(document);
                    }
                    
                    // If user has more than 100 notifications, delete excess ones
                    if (documents.size() > 100) {
                        // Results are newest first, so index 100 onward holds the oldest. For
                        // example, 130 documents lose the last 30, deleted in batches of 500.
                        List<QueryDocumentSnapshot> toDelete = documents.subList(100, documents.size());
                        
                        Log.d(TAG, "Cleaning up " + toDelete.size() + " excessive notifications for user");
                        deleteNotificationsBatch(toDelete, 0, callback);
                    } else {
                        // Exactly 100 or fewer notifications counts as within the limit, and
                        // nothing is deleted.
                        Log.d(TAG, "User has " + documents.size() + " notifications, no cleanup needed");
                        if (callback != null) callback.onSuccess();
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error getting user notifications for cleanup", e);
                    if (callback != null) callback.onError(e.getMessage());
                });
    }
    
    /**
     * Enforce notification limits per user (keep only latest 100 notifications)
     */
    public void limitNotificationsPerUser(String userId, ActionCallback callback) {
        // Same selection as cleanupExcessiveNotifications, and the excess is deleted in chunks
        // through deleteNotificationsBatch too.
        Log.d(TAG, "Limiting notifications for user: " + userId + " to latest 100");
        
        // Uses the same ordered query and the same 100-document threshold as
        // cleanupExcessiveNotifications.
        db.collection(COLLECTION_NOTIFICATIONS)
                .whereEqualTo("userId", userId)
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    List<QueryDocumentSnapshot> documents = new ArrayList<>();
                    for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                        documents.add(document);
                    }
                    
                    // Keep only the latest 100 notifications, delete the rest
                    if (documents.size() > 100) {
                        // Index 100 onward holds the oldest entries because the query sorts newest
                        // first.
                        List<QueryDocumentSnapshot> toDelete = documents.subList(100, documents.size());
                        
                        Log.d(TAG, "Deleting " + toDelete.size() + " excess notifications for user: " + userId);
                        
                        // Delete in batches of 500
                        deleteNotificationsBatch(toDelete, 0, callback);
                    } else {
                        Log.d(TAG, "User " + userId + " has " + documents.size() + " notifications (within limit)");
                        if (callback != null) callback.onSuccess();
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error getting notifications for user limit check", e);
                    if (callback != null) callback.onError(e.getMessage());
                });
    }
    
    /**
     * Delete notifications in batches to avoid Firestore limits
     */
    private void deleteNotificationsBatch(List<QueryDocumentSnapshot> documents, int startIndex, ActionCallback callback) {
        // Each chunk of up to 500 deletes is committed as one batch, and the next chunk starts
        // only after the previous commit succeeds.
        final int BATCH_SIZE = 500;
        // Clamped to the list size so the last chunk may be short. It is computed before the
        // bounds check below but is not used when that check returns.
        int endIndex = Math.min(startIndex + BATCH_SIZE, documents.size());
        
        // Ends the recursion: reached once every chunk is done, or at once for an empty list, so
        // onSuccess is called exactly once on success.
        if (startIndex >= documents.size()) {
            // All batches completed
            if (callback != null) callback.onSuccess();
            return;
        }
        
        // A view into the caller's list, read inside the batch lambda to queue one delete per
        // document.
        List<QueryDocumentSnapshot> batchDocuments = documents.subList(startIndex, endIndex);
        
        db.runBatch(batch -> {
            for (QueryDocumentSnapshot document : batchDocuments) {
                batch.delete(document.getReference());
            }
        })
        .addOnSuccessListener(aVoid -> {
            // The batch number is derived from the start index: for example, startIndex 1000 gives
            // batch 3. For 1200 documents the chunks run 0 to 500, 500 to 1000 and 1000 to 1200,
            // then a call with startIndex 1200 reports success.
            Log.d(TAG, "Deleted batch " + (startIndex / BATCH_SIZE + 1) + " (" + batchDocuments.size() + " notifications)");
            // Delete next batch
            deleteNotificationsBatch(documents, endIndex, callback);
        })
        .addOnFailureListener(e -> {
            // A failed chunk stops the chain. Chunks already committed stay deleted, later ones
            // are never attempted, and the callback receives onError once.
            Log.e(TAG, "Error deleting notification batch", e);
            if (callback != null) callback.onError(e.getMessage());
        });
    }

    /**
     * Create a test notification (for debugging)
     */
    public void createTestNotification(String userId, ActionCallback callback) {
        // Builds a notification with fixed placeholder sender and post values for the given user.
        // It goes through the same writer, so it is stored and pushed like a real one.
        Log.d(TAG, "Creating test notification for user: " + userId);
        
        Notification testNotification = new Notification(
            userId,
            "test",
            "test_post_id",
            "test_user",
            "Test User",
            "Test notification - your notification system is working!"
        );
        
        Log.d(TAG, "Test notification created with isRead: " + testNotification.isRead());
        createNotification(testNotification, callback);
    }

    
    /**
     * Send push notification using FCM
     */
    private void sendPushNotification(Notification notification) {
        // Delegates to the FCMSender singleton with the stored context. Both outcomes are only
        // logged and nothing is reported back to createNotification's caller.
        Log.d(TAG, "Sending push notification: " + notification.getMessage());
        
        FCMSender.getInstance(context).sendNotification(notification, new FCMSender.FCMCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Push notification sent successfully");
            }
            
            @Override
            public void onError(String error) {
                Log.e(TAG, "Error sending push notification: " + error);
            }
        });
    }
    
    /**
     * Returns the signed-in Firebase user from FirebaseAuth, or null when nobody is signed in.
     */
    private FirebaseUser getCurrentUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }
    
    /**
     * Perform comprehensive cleanup of notifications
     */
    public void performComprehensiveCleanup(ActionCallback callback) {
        // Step 1 is cleanupOldNotifications, which includes its read-notification pass. Step 2
        // starts only after step 1 succeeds, so an error there skips the collection scan and is
        // passed on to onError.
        Log.d(TAG, "Starting comprehensive notification cleanup...");
        
        // Step 1: Clean up old notifications
        cleanupOldNotifications(new ActionCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Old notifications cleaned up, now cleaning excessive notifications...");
                
                // Step 2: Find users with excessive notifications
                db.collection(COLLECTION_NOTIFICATIONS)
                        .get()
                        .addOnSuccessListener(queryDocumentSnapshots -> {
                            // Group notifications by user
                            Map<String, List<QueryDocumentSnapshot>> userNotifications = new HashMap<>();
                            
                            // Reads the entire collection without filters and groups the snapshots
                            // by recipient in memory.
                            for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                                String userId = document.getString("userId");
                                // Documents without a string userId are left out of the grouping
                                // and the count.
                                if (userId != null) {
                                    userNotifications.computeIfAbsent(userId, k -> new ArrayList<>()).add(document);
                                }
                            }
                            
                            // Count users with more than 100 notifications
                            int excessiveUsers = 0;
                            
                            for (Map.Entry<String, List<QueryDocumentSnapshot>> entry : userNotifications.entrySet()) {
                                // Uses the same over-100 threshold as the per-user cleanup
                                // methods.
                                if (entry.getValue().size() > 100) {
                                    excessiveUsers++;
                                }
                            }
                            
                            // Whether or not any user is over the limit, this step only counts and
                            // logs, then calls onSuccess; it deletes nothing itself.
                            if (excessiveUsers == 0) {
                                Log.d(TAG, "No excessive notifications found, cleanup complete");
                                if (callback != null) callback.onSuccess();
                                return;
                            }
                            
                            Log.d(TAG, "Found " + excessiveUsers + " users with excessive notifications");
                            Log.d(TAG, "Comprehensive cleanup completed successfully");
                            if (callback != null) callback.onSuccess();
                        })
                        .addOnFailureListener(e -> {
                            Log.e(TAG, "Error during comprehensive cleanup", e);
                            if (callback != null) callback.onError(e.getMessage());
                        });
            }
            
            @Override
            public void onError(String error) {
                Log.e(TAG, "Failed to clean up old notifications: " + error);
                if (callback != null) callback.onError(error);
            }
        });
    }
    
    // Callback interfaces
    public interface NotificationCallback {
        /**
         * Receives at most 50 notifications, newest first, each with its document id set.
         */
        void onSuccess(List<Notification> notifications);
        void onError(String error);
    }
    
    public interface CountCallback {
        /**
         * Receives the unread total, or 0 when the fallback count query fails.
         */
        void onSuccess(int count);
        void onError(String error);
    }
    
    public interface ActionCallback {
        /**
         * Called once per operation with either onSuccess or onError, including the early success
         * for self-likes, self-comments and empty cleanups.
         */
        void onSuccess();
        void onError(String error);
    }
}
