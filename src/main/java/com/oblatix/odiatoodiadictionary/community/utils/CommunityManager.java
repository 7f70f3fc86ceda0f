/*
 * Wraps Firebase Auth, Google Sign-In and Cloud Firestore behind one process-wide object that the
 * community screens use for sign-in, posts, comments, flags, moderation and statistics. The data
 * methods start a Firestore task and report back later through one of the nested callback
 * interfaces, often from inside nested success listeners, so callers must not expect a result when
 * the call returns. Posts, comments and flag records live in three top-level collections linked by
 * string ids, and counters such as likeCount, commentCount and flagCount on the parent documents
 * are kept in step by separate increment writes. Follow-up writes such as counter updates, flag
 * cleanup and notifications are best effort: their failures are logged and the caller still
 * receives onSuccess. Besides the singleton itself, the post-feed cursor is the mutable state
 * shared between calls: loadPosts stores it and callers read it back with getLastPostDocument
 * before asking for the next page.
 */
package com.oblatix.odiatoodiadictionary.community.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.community.models.Comment;
import com.oblatix.odiatoodiadictionary.community.models.Flag;
import com.oblatix.odiatoodiadictionary.community.models.Post;
import com.oblatix.odiatoodiadictionary.community.models.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityManager {
    /**
     * Log tag shared by every Log call in this class, so filtering logcat on it shows the whole
     * community data flow, including the per-user and per-document traces.
     */
    private static final String TAG = "CommunityManager";
    /**
     * Top-level collection names. A comment points back to its post through its postId field, and
     * a flag points to its target through contentId plus contentType, so these names and those
     * fields are the only links between the three stores.
     */
    private static final String POSTS_COLLECTION = "posts";
    private static final String COMMENTS_COLLECTION = "comments";
    private static final String FLAGS_COLLECTION = "flags";

    /**
     * Compared by isAdmin against the signed-in account's email; it is the only source of admin
     * rights in this class, and String.equals makes the match exact, letter case included.
     */
    private static final String ADMIN_EMAIL = "admin@community.example";

    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static CommunityManager instance;
    /**
     * The Context passed to the first getInstance call; later callers' contexts are ignored. It is
     * used for string resources, the NotificationManager and the read tracker.
     */
    private final Context context;
    private final FirebaseAuth auth;
    private final FirebaseFirestore db;
    /**
     * Built once in the constructor; handed out by getGoogleSignInClient for the sign-in flow and
     * signed out together with Firebase in signOut.
     */
    private final GoogleSignInClient googleSignInClient;
    /**
     * Used by createComment to notify the author of the commented post.
     */
    private NotificationManager notificationManager;
    // The last document that loadPosts read, where the next page starts; null past the end.
    private DocumentSnapshot lastPostDocument;

    /**
     * Private so that getInstance is the only way to obtain an instance; it binds to the Firebase
     * singletons and builds the Google client exactly once.
     */
    private CommunityManager(Context context) {
        this.context = context;
        auth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        notificationManager = NotificationManager.getInstance(context);
        
        // Initialize Google Sign-In client
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // Requesting an ID token for the web client id from resources makes the Google sign-in
        // result carry the token a Firebase credential is built from; requestEmail asks for the
        // account email as well.
        googleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * Synchronized so two threads calling at the same moment cannot each build an instance; the
     * context argument only matters on the very first call.
     */
    public static synchronized CommunityManager getInstance(Context context) {
        if (instance == null) {
            instance = new CommunityManager(context);
        }
        return instance;
    }

    // ==================== Authentication Methods ====================

    public boolean isUserLoggedIn() {
        // Asks Firebase each time instead of caching a flag, so it reflects sign-in and sign-out
        // immediately.
        return auth.getCurrentUser() != null;
    }

    public FirebaseUser getCurrentUser() {
        return auth.getCurrentUser();
    }

    /**
     * Decided from the local Firebase user alone, with no server round trip: signed out gives
     * false, a user without an email gives false, otherwise the email must equal ADMIN_EMAIL.
     */
    public boolean isAdmin() {
        FirebaseUser user = getCurrentUser();
        if (user == null) {
            return false;
        }
        String email = user.getEmail();
        return email != null && ADMIN_EMAIL.equals(email);
    }

    public GoogleSignInClient getGoogleSignInClient() {
        return googleSignInClient;
    }

    /**
     * Clears both the Firebase session and the Google client's signed-in account, so a later
     * Google sign-in does not carry over the previous account.
     */
    public void signOut() {
        auth.signOut();
        googleSignInClient.signOut();
    }

    // ==================== User Info Methods ====================

    public void getUserInfoByIds(List<String> userIds, UserInfoCallback callback) {
        // Resolves each id to a UserInfo and calls onSuccess once, after the last lookup finishes;
        // a null or empty list answers at once with an empty list. The signed-in user is served
        // from Firebase Auth without a read, everyone else from the users collection. Missing
        // documents and failed reads still yield an entry named Unknown User, so the result has
        // one entry per element of userIds and failures never go to onError.
        if (userIds == null || userIds.isEmpty()) {
            callback.onSuccess(new ArrayList<>());
            return;
        }

        Log.d(TAG, "Fetching user info for " + userIds.size() + " users");
        List<UserInfo> userInfoList = new ArrayList<>();
        // Single-element array so the listeners below can increment a shared counter; Java lambdas
        // may only capture effectively final locals, and the array reference itself never changes.
        final int[] completedCount = {0};

        for (String userId : userIds) {
            Log.d(TAG, "Fetching user info for userId: " + userId);
            
            // Check if this is the current user - if so, get from Firebase Auth directly
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            // The current user's own entry comes from Auth: display name, else email, else the
            // fixed text Current User. It is counted synchronously inside the loop.
            if (currentUser != null && currentUser.getUid().equals(userId)) {
                String currentUserName = currentUser.getDisplayName();
                if (currentUserName == null || currentUserName.trim().isEmpty()) {
                    currentUserName = currentUser.getEmail();
                    if (currentUserName == null || currentUserName.trim().isEmpty()) {
                        currentUserName = "Current User";
                    }
                }
                String currentUserPhoto = currentUser.getPhotoUrl() != null ? 
                    currentUser.getPhotoUrl().toString() : null;
                
                Log.d(TAG, "Using current user data: " + currentUserName);
                userInfoList.add(new UserInfo(userId, currentUserName, currentUserPhoto));
                completedCount[0]++;
                
                // Check if all users have been processed
                if (completedCount[0] >= userIds.size()) {
                    // Counting the synchronous entry against the full list size means a list made
                    // only of the current user's id, such as [uid], completes right here, before
                    // this method returns.
                    callback.onSuccess(userInfoList);
                }
                continue;
            }
            
            // One read per remaining id, all issued before any answers; entries are appended in
            // the order the reads finish, so the list order need not match userIds. Duplicate ids
            // are read and counted separately, giving duplicate entries.
            db.collection("users").document(userId)
                    .get()
                    .addOnSuccessListener(userDoc -> {
                        // Default kept when the document is missing or holds neither a non-blank
                        // displayName nor a non-null email.
                        String displayName = "Unknown User";
                        String photoUrl = null;
                        
                        if (userDoc.exists()) {
                            Log.d(TAG, "User document exists for userId: " + userId);
                            
                            // Prefer the display name, fall back to the email
                            if (userDoc.contains("displayName") && userDoc.getString("displayName") != null && !userDoc.getString("displayName").trim().isEmpty()) {
                                displayName = userDoc.getString("displayName");
                                Log.d(TAG, "Found displayName: " + displayName);
                            } else if (userDoc.contains("email") && userDoc.getString("email") != null) {
                                displayName = userDoc.getString("email");
                                Log.d(TAG, "Using email as name: " + displayName);
                            } else {
                                Log.d(TAG, "No usable name found in document");
                            }
                            
                            // photoUrl stays null when the field is absent and also when it exists
                            // but holds null.
                            if (userDoc.contains("photoUrl")) {
                                photoUrl = userDoc.getString("photoUrl");
                                Log.d(TAG, "Found photoUrl: " + photoUrl);
                            } else {
                                Log.d(TAG, "photoUrl field not found in document");
                            }
                        } else {
                            Log.d(TAG, "User document does not exist for userId: " + userId);
                        }
                        
                        userInfoList.add(new UserInfo(userId, displayName, photoUrl));
                        
                        completedCount[0]++;
                        // Whichever listener, success or failure, brings the count up to the list
                        // size delivers the result; the count rises by one per id, so for n ids it
                        // reaches n exactly once and onSuccess is sent once.
                        if (completedCount[0] >= userIds.size()) {
                            callback.onSuccess(userInfoList);
                        }
                    })
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "Error getting user info for " + userId, e);
                        // A failed read still adds an entry and counts, so the total is reached
                        // and the caller is not left waiting.
                        userInfoList.add(new UserInfo(userId, "Unknown User", null));
                        
                        completedCount[0]++;
                        if (completedCount[0] >= userIds.size()) {
                            callback.onSuccess(userInfoList);
                        }
                    });
        }
    }

    // ==================== Post Methods ====================

    public DocumentSnapshot getLastPostDocument() {
        // Written inside loadPosts' asynchronous listener, so read it only after that call's
        // onSuccess has run; reading earlier returns the previous page's cursor.
        return lastPostDocument;
    }

    /**
     * Fetches one page of the feed newest first, starting after lastDocument when it is given, and
     * returns at most limit non-deleted posts with pinned ones ahead of the rest. Pass null for
     * the first page and getLastPostDocument() for later ones.
     */
    public void loadPosts(int limit, DocumentSnapshot lastDocument, PostCallback callback) {
        Log.d(TAG, "Loading posts with limit: " + limit);
        
        // Load more posts than needed to account for filtering deleted posts
        int loadLimit = limit * 2; // Load double to account for deleted posts
        
        // Example: limit 10 asks Firestore for up to 20 documents; if 3 of the first 13 are
        // deleted, the loop stops at the 13th with 10 posts. A batch with many deleted posts can
        // come back short, even empty, while more posts exist further down.
        Query query = db.collection(POSTS_COLLECTION)
                .orderBy("createdAt", Query.Direction.DESCENDING)
                .limit(loadLimit);

        if (lastDocument != null) {
            // Cursor paging: startAfter skips everything up to and including the snapshot kept
            // from the previous page.
            query = query.startAfter(lastDocument);
        }

        query.get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        List<Post> posts = new ArrayList<>();
                        Log.d(TAG, "Query successful. Documents found: " + task.getResult().size());
                        // Cleared before the loop, so a query that returns no documents leaves no
                        // stale cursor from an earlier page.
                        lastPostDocument = null;
                        
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            // Advanced for every document read, deleted ones included, so the next
                            // page never re-reads skipped documents; when the loop breaks early,
                            // the cursor rests on the last post kept.
                            lastPostDocument = document;
                            // toObject maps stored fields onto Post; the document id is not a
                            // field, so it is copied in separately and later used for likes, pins,
                            // flags and deletes.
                            Post post = document.toObject(Post.class);
                            post.setId(document.getId());
                            
                            // Filter out deleted posts on the client side
                            if (!post.isDeleted()) {
                                posts.add(post);
                                // Logs at most the first 50 characters of the content.
                                Log.d(TAG, "Post loaded: " + post.getContent().substring(0, Math.min(50, post.getContent().length())));
                                
                                // Stop when we have enough non-deleted posts
                                if (posts.size() >= limit) {
                                    break;
                                }
                            } else {
                                Log.d(TAG, "Skipping deleted post: " + post.getId());
                            }
                        }
                        
                        // Sort posts: pinned posts first, then by creation date
                        posts.sort((post1, post2) -> {
                            // Pinned posts come first
                            if (post1.isPinned() && !post2.isPinned()) {
                                // Pinned posts are moved up within this page only; a pinned post
                                // that lands on a later page stays there. Example: a page [newer
                                // B, older pinned A] becomes [A, B], and two unpinned posts keep
                                // newest-first order.
                                return -1;
                            }
                            if (!post1.isPinned() && post2.isPinned()) {
                                return 1;
                            }
                            // Among pinned posts or non-pinned posts, sort by creation date (newest first)
                            return post2.getCreatedAt().compareTo(post1.getCreatedAt());
                        });
                        
                        // Receives the kept, sorted posts; the cursor has already been updated by
                        // this point.
                        callback.onSuccess(posts);
                    } else {
                        Log.e(TAG, "Error loading posts", task.getException());
                        // The Firestore exception message, when present, is appended so the caller
                        // sees the underlying cause, such as a permission or index problem.
                        String errorMessage = "Failed to load posts";
                        if (task.getException() != null) {
                            errorMessage += ": " + task.getException().getMessage();
                        }
                        callback.onError(errorMessage);
                    }
                });
    }

    /**
     * Requires a signed-in user; the post carries the user's uid, display name and photo URL as a
     * string or null, and Firestore assigns the document id through add.
     */
    public void createPost(String content, ActionCallback callback) {
        FirebaseUser user = getCurrentUser();
        if (user == null) {
            callback.onError("User not logged in");
            return;
        }

        Post post = new Post(content, user.getUid(), user.getDisplayName(), 
                           user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);

        db.collection(POSTS_COLLECTION)
                .add(post)
                .addOnSuccessListener(documentReference -> {
                    Log.d(TAG, "Post created with ID: " + documentReference.getId());
                    // Success means the document was written; the new id is only logged, so
                    // callers reload the feed to see the post.
                    callback.onSuccess();
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error creating post", e);
                    callback.onError("Failed to create post");
                });
    }

    /**
     * Adds a pinned welcome post attributed to the fixed author id test_user and the name
     * Community Admin. It runs whether or not anyone is signed in, and each call adds another
     * document.
     */
    public void createTestPost(ActionCallback callback) {
        Log.d(TAG, "Creating test post...");
        Post testPost = new Post(
            "Welcome to the Odia Dictionary Community! 🎉 This is a test post to get us started.",
            "test_user",
            "Community Admin",
            null
        );
        // Pinned so loadPosts sorts it ahead of unpinned posts on whatever page it appears.
        testPost.setPinned(true);

        db.collection(POSTS_COLLECTION)
                .add(testPost)
                .addOnSuccessListener(documentReference -> {
                    Log.d(TAG, "Test post created with ID: " + documentReference.getId());
                    callback.onSuccess();
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error creating test post", e);
                    callback.onError("Failed to create test post: " + e.getMessage());
                });
    }

    /**
     * Both fields change in one update call, so the uid and the counter are written together or
     * not at all. arrayUnion adds the uid only if it is absent, while the increment applies on
     * every call, so the caller chooses likePost or unlikePost from whether the uid is already in
     * likedBy.
     */
    public void likePost(String postId, ActionCallback callback) {
        FirebaseUser user = getCurrentUser();
        if (user == null) {
            callback.onError("User not logged in");
            return;
        }

        db.collection(POSTS_COLLECTION)
                .document(postId)
                .update("likedBy", FieldValue.arrayUnion(user.getUid()),
                       "likeCount", FieldValue.increment(1))
                .addOnSuccessListener(aVoid -> callback.onSuccess())
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error liking post", e);
                    callback.onError("Failed to like post");
                });
    }

    /**
     * Mirror of likePost: arrayRemove leaves likedBy unchanged when the uid is not in it, but the
     * counter still drops by one, so call this only for a post the user has liked.
     */
    public void unlikePost(String postId, ActionCallback callback) {
        FirebaseUser user = getCurrentUser();
        if (user == null) {
            callback.onError("User not logged in");
            return;
        }

        db.collection(POSTS_COLLECTION)
                .document(postId)
                .update("likedBy", FieldValue.arrayRemove(user.getUid()),
                       "likeCount", FieldValue.increment(-1))
                .addOnSuccessListener(aVoid -> callback.onSuccess())
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error unliking post", e);
                    callback.onError("Failed to unlike post");
                });
    }

    /**
     * Admin-only; sets isPinned and stamps updatedAt with the device clock rather than a server
     * timestamp.
     */
    public void pinPost(String postId, ActionCallback callback) {
        if (!isAdmin()) {
            callback.onError("Only admins can pin posts");
            return;
        }

        db.collection(POSTS_COLLECTION)
                .document(postId)
                .update("isPinned", true, "updatedAt", new Date())
                .addOnSuccessListener(aVoid -> callback.onSuccess())
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error pinning post", e);
                    callback.onError("Failed to pin post");
                });
    }

    /**
     * Same as pinPost with the flag set to false; togglePinPost chooses between the two.
     */
    public void unpinPost(String postId, ActionCallback callback) {
        if (!isAdmin()) {
            callback.onError("Only admins can unpin posts");
            return;
        }

        db.collection(POSTS_COLLECTION)
                .document(postId)
                .update("isPinned", false, "updatedAt", new Date())
                .addOnSuccessListener(aVoid -> callback.onSuccess())
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error unpinning post", e);
                    callback.onError("Failed to unpin post");
                });
    }

    /**
     * Soft delete: the document stays and only isDeleted turns true. loadPosts and getFlaggedPosts
     * drop such posts on the client, and the unread check filters them out in its query;
     * hardDeletePost removes the document instead.
     */
    public void deletePost(String postId, ActionCallback callback) {
        if (!isAdmin()) {
            callback.onError("Only admins can delete posts");
            return;
        }

        db.collection(POSTS_COLLECTION)
                .document(postId)
                .update("isDeleted", true, "updatedAt", new Date())
                .addOnSuccessListener(aVoid -> callback.onSuccess())
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error deleting post", e);
                    callback.onError("Failed to delete post");
                });
    }

    // ==================== Comment Methods ====================

    public void loadComments(String postId, CommentCallback callback) {
        // Fetches every comment whose postId matches, with no limit, drops those marked deleted
        // and sorts oldest first in memory. Sorting here instead of adding orderBy keeps the query
        // to a single equality filter, which needs no composite index.
        Log.d(TAG, "Loading comments for postId: " + postId);

        db.collection(COMMENTS_COLLECTION)
                .whereEqualTo("postId", postId)
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        List<Comment> comments = new ArrayList<>();
                        Log.d(TAG, "Comments query successful. Documents found: " + task.getResult().size());

                        for (QueryDocumentSnapshot document : task.getResult()) {
                            Comment comment = document.toObject(Comment.class);
                            // The document id is copied in because deleteComment, flagging and
                            // dismissal all address the comment by it.
                            comment.setId(document.getId());

                            // Skip deleted comments
                            if (comment.isDeleted()) {
                                Log.d(TAG, "Skipping deleted comment: " + comment.getId());
                                continue;
                            }

                            comments.add(comment);
                        }

                        // Sort comments in memory (oldest to newest)
                        comments.sort((a, b) -> {
                            // Comments without createdAt go to the end. Example: [c at 10:05, n
                            // with none, a at 10:00] sorts to [a, c, n].
                            if (a.getCreatedAt() == null) return 1;
                            if (b.getCreatedAt() == null) return -1;
                            return a.getCreatedAt().compareTo(b.getCreatedAt());
                        });

                        Log.d(TAG, "Loaded " + comments.size() + " comments after filtering");
                        callback.onSuccess(comments);
                    } else {
                        Log.e(TAG, "Error loading comments", task.getException());
                        String errorMessage = "Failed to load comments";
                        if (task.getException() != null) {
                            errorMessage += ": " + task.getException().getMessage();
                        }
                        callback.onError(errorMessage);
                    }
                });
    }

    /**
     * Reads the post first, both to confirm it exists and to learn its author for the
     * notification; then adds the comment, bumps the post's commentCount and sends the
     * notification.
     */
    public void createComment(String postId, String content, ActionCallback callback) {
        FirebaseUser user = getCurrentUser();
        if (user == null) {
            callback.onError("User not logged in");
            return;
        }

        // First, get the post details to find the author
        db.collection(POSTS_COLLECTION)
                .document(postId)
                .get()
                .addOnSuccessListener(postDoc -> {
                    // A missing post stops here, before any comment is written, so no orphan
                    // comment is created.
                    if (!postDoc.exists()) {
                        callback.onError("Post not found");
                        return;
                    }

                    Post post = postDoc.toObject(Post.class);
                    // Guards a post that cannot be mapped; nothing is written in that case either.
                    if (post == null) {
                        callback.onError("Failed to load post details");
                        return;
                    }

                    // Create the comment
                    Comment comment = new Comment(postId, content, user.getUid(), user.getDisplayName(),
                                                user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);

                    db.collection(COMMENTS_COLLECTION)
                            .add(comment)
                            .addOnSuccessListener(documentReference -> {
                                // Update comment count on post
                                db.collection(POSTS_COLLECTION)
                                        .document(postId)
                                        .update("commentCount", FieldValue.increment(1));

                                // Create notification for the post author
                                String commenterName = user.getDisplayName() != null && !user.getDisplayName().trim().isEmpty() 
                                    ? user.getDisplayName() 
                                    : user.getEmail();
                                
                                // The notification gets the post author's id and name plus the
                                // commenter's id, name and text; commenterName falls back to the
                                // email when the display name is null or blank.
                                notificationManager.createCommentNotification(
                                    postId,
                                    post.getAuthorId(),
                                    post.getAuthorName(),
                                    user.getUid(),
                                    commenterName,
                                    content,
                                    new NotificationManager.ActionCallback() {
                                        @Override
                                        public void onSuccess() {
                                            Log.d(TAG, "Comment notification created successfully");
                                        }

                                        @Override
                                        public void onError(String error) {
                                            Log.e(TAG, "Error creating comment notification: " + error);
                                            // Don't fail the comment creation if notification fails
                                        }
                                    }
                                );

                                // Called as soon as the comment document exists: the commentCount
                                // update is not awaited and the notification result is only
                                // logged, so neither can turn this into an error.
                                callback.onSuccess();
                            })
                            .addOnFailureListener(e -> {
                                Log.e(TAG, "Error creating comment", e);
                                callback.onError("Failed to create comment");
                            });
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error fetching post details", e);
                    // Reached only when the post read itself fails; no comment is written.
                    callback.onError("Failed to load post details");
                });
    }

    // ==================== Flag Methods ====================

    public void flagContent(String contentId, String contentType, String reason, ActionCallback callback) {
        // Flags a post or comment at most once per user: hasUserFlaggedContent answers first, and
        // only when it reports no existing flag is a Flag record added and the target's flagCount
        // incremented.
        FirebaseUser user = getCurrentUser();
        if (user == null) {
            callback.onError("User not logged in");
            return;
        }

        // First check if user has already flagged this content
        hasUserFlaggedContent(contentId, contentType, user.getUid(), new ActionCallback() {
            @Override
            public void onSuccess() {
                // User hasn't flagged this content yet, proceed with flagging
                Flag flag = new Flag(contentId, contentType, reason, user.getUid(), user.getDisplayName());

                // Reaching this onSuccess means the check found no flag from this user on this
                // content.
                db.collection(FLAGS_COLLECTION)
                        .add(flag)
                        .addOnSuccessListener(documentReference -> {
                            Log.d(TAG, "Flag added successfully for " + contentType + " " + contentId);

                            // Update flag count on the content - use correct collection name
                            String collectionName = contentType.equals("post") ? POSTS_COLLECTION : COMMENTS_COLLECTION;
                            // contentType post selects the posts collection; any other value, not
                            // only comment, selects comments.
                            db.collection(collectionName)
                                    .document(contentId)
                                    .update("flagCount", FieldValue.increment(1))
                                    .addOnSuccessListener(aVoid -> {
                                        Log.d(TAG, "Flag count incremented for " + contentType + " " + contentId);
                                        callback.onSuccess();
                                    })
                                    .addOnFailureListener(e -> {
                                        // The flag record already exists at this point, so a
                                        // failed counter update is only logged and the caller
                                        // still gets onSuccess.
                                        Log.e(TAG, "Error updating flag count", e);
                                        // Still consider it successful since flag was created
                                        callback.onSuccess();
                                    });
                        })
                        .addOnFailureListener(e -> {
                            Log.e(TAG, "Error flagging content", e);
                            callback.onError("Failed to flag content");
                        });
            }

            @Override
            public void onError(String error) {
                // The check reports an existing flag with the exact text ALREADY_FLAGGED through
                // onError; any other text is a failed query and is passed on with a prefix.
                if ("ALREADY_FLAGGED".equals(error)) {
                    Log.d(TAG, "User has already flagged this content: " + contentType + " " + contentId);
                    callback.onError("You have already flagged this content");
                } else {
                    Log.e(TAG, "Error checking existing flags: " + error);
                    callback.onError("Error checking existing flags: " + error);
                }
            }
        });
    }
    
    // ==================== Additional Methods for Admin Functionality ====================
    
    public void togglePinPost(String postId, boolean isPinned, ActionCallback callback) {
        // isPinned is the desired new state, not the current one: true pins and false unpins. The
        // admin check happens inside the method it delegates to.
        if (isPinned) {
            pinPost(postId, callback);
        } else {
            unpinPost(postId, callback);
        }
    }
    
    public void flagPost(String postId, String reason, ActionCallback callback) {
        // Fixes contentType to post, the value flagContent maps to the posts collection and stores
        // on the Flag record.
        flagContent(postId, "post", reason, callback);
    }
    
    public void flagComment(String commentId, String reason, ActionCallback callback) {
        // Fixes contentType to comment, so the flag record, the duplicate check and the flagCount
        // update all target the comments collection.
        flagContent(commentId, "comment", reason, callback);
    }
    
    public void deleteComment(String commentId, ActionCallback callback) {
        // Permanently removes a comment document, unlike deletePost's soft delete: admins may
        // remove any comment, other users only one whose authorId equals their uid. Both paths
        // read the comment first, to get its postId for decrementing commentCount and, for
        // non-admins, to check ownership.
        FirebaseUser user = getCurrentUser();
        if (user == null) {
            callback.onError("User not logged in");
            return;
        }
        
        // If user is admin, allow deleting any comment
        if (isAdmin()) {
            db.collection(COMMENTS_COLLECTION)
                    .document(commentId)
                    .get()
                    .addOnSuccessListener(commentDoc -> {
                        if (commentDoc.exists()) {
                            // postId is read before the delete because the document is gone
                            // afterwards; a comment without one is still deleted, and no counter
                            // changes.
                            String postId = commentDoc.getString("postId");
                            
                            // Actually delete the comment from database
                            db.collection(COMMENTS_COLLECTION)
                                    .document(commentId)
                                    .delete()
                                    .addOnSuccessListener(aVoid -> {
                                        // Update comment count on post
                                        if (postId != null) {
                                            db.collection(POSTS_COLLECTION)
                                                    .document(postId)
                                                    .update("commentCount", FieldValue.increment(-1))
                                                    .addOnSuccessListener(aVoid2 -> callback.onSuccess())
                                                    .addOnFailureListener(e -> {
                                                        // The comment is already gone, so a failed counter
                                                        // update is logged as a warning and still reported
                                                        // as success.
                                                        Log.w(TAG, "Error updating comment count", e);
                                                        // Still consider it successful since comment was deleted
                                                        callback.onSuccess();
                                                    });
                                        } else {
                                            callback.onSuccess();
                                        }
                                    })
                                    .addOnFailureListener(e -> {
                                        Log.e(TAG, "Error deleting comment", e);
                                        callback.onError("Failed to delete comment");
                                    });
                        } else {
                            callback.onError("Comment not found");
                        }
                    })
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "Error getting comment", e);
                        callback.onError("Failed to get comment");
                    });
        } else {
            // Regular users can only delete their own comments
            db.collection(COMMENTS_COLLECTION)
                    .document(commentId)
                    .get()
                    .addOnSuccessListener(commentDoc -> {
                        if (commentDoc.exists()) {
                            String authorId = commentDoc.getString("authorId");
                            String postId = commentDoc.getString("postId");
                            
                            // A missing authorId never equals the uid, so a comment without one
                            // can only be removed by an admin.
                            if (user.getUid().equals(authorId)) {
                                // Actually delete the comment from database
                                db.collection(COMMENTS_COLLECTION)
                                        .document(commentId)
                                        .delete()
                                        .addOnSuccessListener(aVoid -> {
                                            // Update comment count on post
                                            if (postId != null) {
                                                db.collection(POSTS_COLLECTION)
                                                        .document(postId)
                                                        .update("commentCount", FieldValue.increment(-1))
                                                        .addOnSuccessListener(aVoid2 -> callback.onSuccess())
                                                        .addOnFailureListener(e -> {
                                                            Log.w(TAG, "Error updating comment count", e);
                                                            // Still consider it successful since comment was deleted
                                                            callback.onSuccess();
                                                        });
                                            } else {
                                                callback.onSuccess();
                                            }
                                        })
                                        .addOnFailureListener(e -> {
                                            Log.e(TAG, "Error deleting comment", e);
                                            callback.onError("Failed to delete comment");
                                        });
                            } else {
                                // Sent without touching the document when the signed-in user is
                                // not the author.
                                callback.onError("You can only delete your own comments");
                            }
                        } else {
                            callback.onError("Comment not found");
                        }
                    })
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "Error checking comment ownership", e);
                        callback.onError("Failed to verify comment ownership");
                    });
        }
    }
    
    
    /**
     * Returns up to 50 posts with flagCount above zero, most flagged first, then drops
     * soft-deleted ones, so the list can hold fewer than 50 even when more flagged posts exist.
     * Posts without a flagCount field do not match the filter.
     */
    public void getFlaggedPosts(PostsCallback callback) {
        Log.d(TAG, "Loading flagged posts");
        
        db.collection(POSTS_COLLECTION)
                .whereGreaterThan("flagCount", 0)
                .orderBy("flagCount", Query.Direction.DESCENDING)
                .limit(50)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    List<Post> flaggedPosts = new ArrayList<>();
                    for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                        // A document that fails to map onto Post is logged and skipped instead of
                        // failing the whole list.
                        try {
                            Post post = document.toObject(Post.class);
                            post.setId(document.getId());
                            
                            // Filter out deleted posts on client side
                            if (!post.isDeleted()) {
                                flaggedPosts.add(post);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error parsing flagged post: " + document.getId(), e);
                        }
                    }
                    Log.d(TAG, "Loaded " + flaggedPosts.size() + " flagged posts (after filtering deleted)");
                    callback.onSuccess(flaggedPosts);
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error loading flagged posts", e);
                    callback.onError("Failed to load flagged posts: " + e.getMessage());
                });
    }
    
    /**
     * Same query shape as getFlaggedPosts against the comments collection, but with no isDeleted
     * filter, so every comment that maps in the top 50 is returned.
     */
    public void getFlaggedComments(CommentsCallback callback) {
        Log.d(TAG, "Loading flagged comments");
        
        db.collection(COMMENTS_COLLECTION)
                .whereGreaterThan("flagCount", 0)
                .orderBy("flagCount", Query.Direction.DESCENDING)
                .limit(50)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    List<Comment> flaggedComments = new ArrayList<>();
                    for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                        try {
                            Comment comment = document.toObject(Comment.class);
                            comment.setId(document.getId());
                            flaggedComments.add(comment);
                        } catch (Exception e) {
                            Log.e(TAG, "Error parsing flagged comment: " + document.getId(), e);
                        }
                    }
                    Log.d(TAG, "Loaded " + flaggedComments.size() + " flagged comments");
                    callback.onSuccess(flaggedComments);
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error loading flagged comments", e);
                    callback.onError("Failed to load flagged comments: " + e.getMessage());
                });
    }
    
    // ==================== Statistics Methods ====================
    
    public void getPostCount(CountCallback callback) {
        // Counts by downloading every post document, soft-deleted ones included, so the cost grows
        // with the collection.
        db.collection(POSTS_COLLECTION)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    callback.onSuccess(queryDocumentSnapshots.size());
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error getting post count", e);
                    callback.onError("Failed to get post count");
                });
    }
    
    public void getCommentCount(CountCallback callback) {
        // Same full read on comments; the result counts stored comment documents and does not use
        // any post's commentCount field.
        db.collection(COMMENTS_COLLECTION)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    callback.onSuccess(queryDocumentSnapshots.size());
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error getting comment count", e);
                    callback.onError("Failed to get comment count");
                });
    }
    
    public void getFlaggedPostCount(CountCallback callback) {
        // Counts all posts with flagCount above zero, without the cap of 50 or the deleted filter
        // that getFlaggedPosts applies, so the two numbers can differ.
        db.collection(POSTS_COLLECTION)
                .whereGreaterThan("flagCount", 0)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    callback.onSuccess(queryDocumentSnapshots.size());
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error getting flagged post count", e);
                    callback.onError("Failed to get flagged post count");
                });
    }
    
    public void getFlaggedCommentCount(CountCallback callback) {
        // Same count for comments; it matches getFlaggedComments' list size only while fewer than
        // 50 comments are flagged.
        db.collection(COMMENTS_COLLECTION)
                .whereGreaterThan("flagCount", 0)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    callback.onSuccess(queryDocumentSnapshots.size());
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error getting flagged comment count", e);
                    callback.onError("Failed to get flagged comment count");
                });
    }
    
    // ==================== Moderation Methods ====================
    
    public void dismissPostFlags(String postId, ActionCallback callback) {
        // Clears a post's flag state: zeroes flagCount, sets isFlagged false, then removes the
        // flag records. Removing the records also lets the same users flag the post again, because
        // hasUserFlaggedContent looks only at those records.
        Log.d(TAG, "Dismissing flags for post: " + postId);
        
        // Reset flag count and isFlagged status
        Map<String, Object> updates = new HashMap<>();
        updates.put("flagCount", 0);
        updates.put("isFlagged", false);
        
        // Flag records are deleted only after the counter reset succeeds; if the reset fails the
        // records stay and onError is sent.
        db.collection(POSTS_COLLECTION)
                .document(postId)
                .update(updates)
                .addOnSuccessListener(aVoid -> {
                    // Also delete all flag records for this post
                    deleteFlagsForContent(postId, "post", callback);
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error dismissing post flags", e);
                    callback.onError("Failed to dismiss flags");
                });
    }
    
    public void dismissCommentFlags(String commentId, ActionCallback callback) {
        // Same steps as dismissPostFlags against the comments collection, with contentType comment
        // for the record cleanup.
        Log.d(TAG, "Dismissing flags for comment: " + commentId);
        
        // Reset flag count and isFlagged status
        Map<String, Object> updates = new HashMap<>();
        updates.put("flagCount", 0);
        updates.put("isFlagged", false);
        
        db.collection(COMMENTS_COLLECTION)
                .document(commentId)
                .update(updates)
                .addOnSuccessListener(aVoid -> {
                    // Also delete all flag records for this comment
                    deleteFlagsForContent(commentId, "comment", callback);
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error dismissing comment flags", e);
                    callback.onError("Failed to dismiss flags");
                });
    }
    
    /**
     * Finds flag records by contentId and contentType and issues one delete per record without
     * waiting on any of them. onSuccess is sent right after the deletes are started, and also when
     * the lookup fails, so callers never receive an error from this step.
     */
    private void deleteFlagsForContent(String contentId, String contentType, ActionCallback callback) {
        // Delete all flag records for this content
        db.collection(FLAGS_COLLECTION)
                .whereEqualTo("contentId", contentId)
                .whereEqualTo("contentType", contentType)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    // No records means nothing to delete; the caller still gets its onSuccess.
                    if (queryDocumentSnapshots.isEmpty()) {
                        callback.onSuccess();
                        return;
                    }
                    
                    // Delete each flag document
                    for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                        doc.getReference().delete();
                    }
                    
                    callback.onSuccess();
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error deleting flags", e);
                    // Don't fail the main operation if flag deletion fails
                    callback.onSuccess();
                });
    }
    
    public void hardDeletePost(String postId, ActionCallback callback) {
        // Admin-only permanent removal in three steps, each started after the previous one
        // succeeds: delete the post document, delete its comments, then clean up its
        // notifications. Apart from the admin check, only a failure of the post delete itself ends
        // in onError, carrying the Firestore message.
        if (!isAdmin()) {
            callback.onError("Only admins can permanently delete posts");
            return;
        }
        
        Log.d(TAG, "Hard deleting post: " + postId);
        
        // First delete the post
        db.collection(POSTS_COLLECTION)
                .document(postId)
                .delete()
                .addOnSuccessListener(aVoid -> {
                    Log.d(TAG, "Post hard deleted successfully");
                    
                    // Then delete all associated comments
                    deleteCommentsForPost(postId, new ActionCallback() {
                        @Override
                        public void onSuccess() {
                            // Also clean up all notifications related to this post
                            NotificationManager notificationManager = NotificationManager.getInstance(context);
                            // A failed notification cleanup is logged as a warning and still ends
                            // in onSuccess, since the post is already removed.
                            notificationManager.cleanupNotificationsForPost(postId, new NotificationManager.ActionCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.d(TAG, "Post and related notifications cleaned up successfully");
                                    callback.onSuccess();
                                }

                                @Override
                                public void onError(String error) {
                                    Log.w(TAG, "Post deleted but notification cleanup failed: " + error);
                                    // Still consider it successful since the post was deleted
                                    callback.onSuccess();
                                }
                            });
                        }

                        @Override
                        public void onError(String error) {
                            Log.e(TAG, "Error deleting comments for post: " + error);
                            callback.onError("Failed to delete post comments: " + error);
                        }
                    });
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error hard deleting post", e);
                    callback.onError("Failed to delete post: " + e.getMessage());
                });
    }
    
    public void hardDeleteComment(String commentId, ActionCallback callback) {
        // Admin-only permanent delete that reads the comment first to find its postId, then
        // deletes it and decrements that post's commentCount.
        if (!isAdmin()) {
            callback.onError("Only admins can permanently delete comments");
            return;
        }
        
        Log.d(TAG, "Hard deleting comment: " + commentId);
        
        // Get comment info first to update post comment count
        db.collection(COMMENTS_COLLECTION)
                .document(commentId)
                .get()
                .addOnSuccessListener(commentDoc -> {
                    // A missing comment leaves postId null; the delete still runs and no counter
                    // is changed.
                    String postId = commentDoc.exists() ? commentDoc.getString("postId") : null;
                    
                    // Delete the comment
                    db.collection(COMMENTS_COLLECTION)
                            .document(commentId)
                            .delete()
                            .addOnSuccessListener(aVoid -> {
                                Log.d(TAG, "Comment hard deleted successfully");
                                
                                // Update comment count on post if we have the postId
                                if (postId != null) {
                                    // Decrements only after the delete succeeded, so a failed
                                    // delete never lowers the count.
                                    db.collection(POSTS_COLLECTION)
                                            .document(postId)
                                            .update("commentCount", FieldValue.increment(-1))
                                            .addOnSuccessListener(aVoid2 -> callback.onSuccess())
                                            .addOnFailureListener(e -> {
                                                Log.w(TAG, "Error updating comment count after hard delete", e);
                                                // Still consider it successful since comment was deleted
                                                callback.onSuccess();
                                            });
                                } else {
                                    callback.onSuccess();
                                }
                            })
                            .addOnFailureListener(e -> {
                                Log.e(TAG, "Error hard deleting comment", e);
                                callback.onError("Failed to delete comment: " + e.getMessage());
                            });
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error getting comment before hard delete", e);
                    callback.onError("Failed to get comment: " + e.getMessage());
                });
    }

    private void deleteCommentsForPost(String postId, ActionCallback callback) {
        // Deletes every comment whose postId matches, one request per comment, and calls onSuccess
        // right after issuing them without waiting. Individual delete failures and a failed lookup
        // are only logged.
        Log.d(TAG, "Deleting all comments for post: " + postId);
        
        db.collection(COMMENTS_COLLECTION)
                .whereEqualTo("postId", postId)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    if (queryDocumentSnapshots.isEmpty()) {
                        Log.d(TAG, "No comments found for post: " + postId);
                        callback.onSuccess();
                        return;
                    }
                    
                    Log.d(TAG, "Found " + queryDocumentSnapshots.size() + " comments to delete for post: " + postId);
                    
                    // Delete each comment
                    for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                        doc.getReference().delete()
                                .addOnFailureListener(e -> {
                                    Log.e(TAG, "Error deleting comment: " + doc.getId(), e);
                                    // Continue with other comments even if one fails
                                });
                    }
                    
                    callback.onSuccess();
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error finding comments for post: " + postId, e);
                    // Don't fail the main operation if comment deletion fails
                    callback.onSuccess();
                });
    }
    
    public void hasUserFlaggedContent(String contentId, String contentType, String userId, ActionCallback callback) {
        // Uses ActionCallback as a yes-or-no answer: onSuccess means userId has no flag on this
        // content, onError with ALREADY_FLAGGED means one exists, and onError with any other text
        // means the query failed. All three fields must match, so a post and a comment sharing an
        // id are tracked separately.
        Log.d(TAG, "Checking if user " + userId + " has flagged " + contentType + " " + contentId);
        
        db.collection(FLAGS_COLLECTION)
                .whereEqualTo("contentId", contentId)
                .whereEqualTo("contentType", contentType)
                .whereEqualTo("reporterId", userId)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    boolean hasFlagged = !queryDocumentSnapshots.isEmpty();
                    Log.d(TAG, "User has already flagged this content: " + hasFlagged);
                    
                    if (hasFlagged) {
                        callback.onError("ALREADY_FLAGGED");
                    } else {
                        callback.onSuccess();
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error checking existing flags", e);
                    callback.onError("Error checking existing flags");
                });
    }

    // ==================== Unread Posts Methods ====================

    public void checkForUnreadPosts(UnreadPostCallback callback) {
        // Takes the 50 newest non-deleted posts and asks the read tracker whether any is unread.
        // An equality filter on isDeleted combined with ordering on createdAt needs a composite
        // index; when the error text mentions index the unordered fallback runs, and any other
        // failure goes to onError.
        Log.d(TAG, "Checking for unread posts");
        
        // Posts that lack an isDeleted field do not match the equality filter and are left out of
        // the check.
        db.collection(POSTS_COLLECTION)
                .whereEqualTo("isDeleted", false)
                .orderBy("createdAt", Query.Direction.DESCENDING)
                .limit(50) // Check last 50 posts
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    Log.d(TAG, "Loaded " + queryDocumentSnapshots.size() + " posts for unread check");
                    callback.onUnreadPostsFound(hasUnreadPosts(queryDocumentSnapshots));
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error checking for unread posts", e);
                    // If there's an index error, fall back to a simpler query
                    if (e.getMessage() != null && e.getMessage().contains("index")) {
                        Log.d(TAG, "Index not ready for posts, using fallback method");
                        checkForUnreadPostsFallback(callback);
                    } else {
                        callback.onError("Error checking for unread posts");
                    }
                });
    }

    private void checkForUnreadPostsFallback(UnreadPostCallback callback) {
        // Same filter without orderBy, so the 50 posts are whichever Firestore returns first, not
        // necessarily the newest. A failure here reports no unread posts instead of an error.
        Log.d(TAG, "Using fallback method for unread posts check");
        
        db.collection(POSTS_COLLECTION)
                .whereEqualTo("isDeleted", false)
                .limit(50) // Get some posts to check
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    Log.d(TAG, "Loaded " + queryDocumentSnapshots.size() + " posts for unread check (fallback)");
                    callback.onUnreadPostsFound(hasUnreadPosts(queryDocumentSnapshots));
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error checking for unread posts (fallback)", e);
                    // If fallback also fails, assume no unread posts
                    callback.onUnreadPostsFound(false);
                });
    }

    /** Whether any of the posts has not been marked read on the community screen. */
    private boolean hasUnreadPosts(QuerySnapshot documents) {
        // Each snapshot is mapped to a Post with its document id copied in, because toObject does
        // not set it; the decision itself is left to CommunityReadTracker.
        List<Post> posts = new ArrayList<>();
        for (QueryDocumentSnapshot document : documents) {
            Post post = document.toObject(Post.class);
            post.setId(document.getId());
            posts.add(post);
        }
        return CommunityReadTracker.getInstance(context).hasUnreadPosts(posts);
    }

    // ==================== Callback Interfaces ====================

    public interface UserInfoCallback {
        /**
         * Receives one entry per requested id, in the order the lookups finished.
         */
        void onSuccess(List<UserInfo> userInfoList);
        void onError(String error);
    }

    public interface PostCallback {
        /**
         * Used by loadPosts; receives at most the requested limit of posts, pinned ones first.
         */
        void onSuccess(List<Post> posts);
        void onError(String error);
    }

    public interface PostsCallback {
        /**
         * Used by getFlaggedPosts; receives up to 50 non-deleted posts ordered by flagCount,
         * highest first.
         */
        void onSuccess(List<Post> posts);
        void onError(String error);
    }

    public interface SinglePostCallback {
        void onSuccess(Post post);
        void onError(String error);
    }

    public interface CommentCallback {
        /**
         * Used by loadComments; receives non-deleted comments oldest first.
         */
        void onSuccess(List<Comment> comments);
        void onError(String error);
    }

    public interface CommentsCallback {
        /**
         * Used by getFlaggedComments; receives up to 50 comments ordered by flagCount, highest
         * first.
         */
        void onSuccess(List<Comment> comments);
        void onError(String error);
    }

    public interface CountCallback {
        /**
         * Receives the number of documents matched by the count query.
         */
        void onSuccess(int count);
        void onError(String error);
    }

    public interface ActionCallback {
        /**
         * onSuccess carries no data; in hasUserFlaggedContent it means the user has not yet
         * flagged the content, and onError carries a short message meant for display.
         */
        void onSuccess();
        void onError(String error);
    }

    public interface UnreadPostCallback {
        /**
         * Receives false also when the fallback query fails, so onError is reached only for a
         * non-index failure of the first query.
         */
        void onUnreadPostsFound(boolean hasUnreadPosts);
        void onError(String error);
    }

}
