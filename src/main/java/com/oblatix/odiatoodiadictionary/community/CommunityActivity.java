/*
 * Runs the community feed screen: it lists posts from CommunityManager in pages, signs the user in
 * through Google and Firebase, and drives liking, sharing, flagging, pinning and deleting from the
 * PostAdapter callbacks. The cached currentUser field is the shared state behind most decisions.
 * It is set by updateUI and after a Firebase sign-in, and the admin check, ownership checks,
 * notification badge and flag menus all read it. Nearly every change to a post or comment ends by
 * calling loadPosts, which refetches the first page and replaces the whole list. Admin-only
 * dialogs show flagged content and statistics, and they clean up notifications, with the last
 * cleanup time kept in SharedPreferences.
 */
package com.oblatix.odiatoodiadictionary.community;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.community.adapters.LikesAdapter;
import com.oblatix.odiatoodiadictionary.community.adapters.PostAdapter;
import com.oblatix.odiatoodiadictionary.community.models.Comment;
import com.oblatix.odiatoodiadictionary.community.models.Post;
import com.oblatix.odiatoodiadictionary.community.models.UserInfo;
import com.oblatix.odiatoodiadictionary.community.utils.CommunityManager;
import com.oblatix.odiatoodiadictionary.community.utils.CommunityReadTracker;
import com.oblatix.odiatoodiadictionary.community.utils.NotificationManager;
import com.oblatix.odiatoodiadictionary.community.utils.NotificationPermissionHelper;
import com.oblatix.odiatoodiadictionary.community.utils.UserManager;
import com.oblatix.odiatoodiadictionary.utils.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CommunityActivity extends BaseActivity implements PostAdapter.PostActionListener {
    private static final String TAG = "CommunityActivity";
    /**
     * Page size passed to every loadPosts request, for the first page and for each page appended
     * while scrolling.
     */
    private static final int POSTS_LIMIT = 20;

    private RecyclerView postsRecyclerView;
    private ProgressBar loadingProgress;
    private View emptyState;
    private FloatingActionButton fabNewPost;
    private TextView loginStatus;
    /**
     * Receives the list after each load: updatePosts replaces its contents on a refresh, and
     * addPosts appends to them on pagination.
     */
    private PostAdapter postAdapter;
    /**
     * Singleton from CommunityManager.getInstance, assigned in setupCommunityManager. Click
     * listeners created in initializeViews read it, so a click before that assignment would find
     * it null; onCreate assigns it before any click can arrive.
     */
    private CommunityManager communityManager;
    private CommunityReadTracker readTracker;
    /**
     * Must be registered during onCreate, before the activity starts, which is why onCreate builds
     * it. signInWithGoogle launches it, and its result callback continues into
     * firebaseAuthWithGoogle.
     */
    private ActivityResultLauncher<Intent> googleSignInLauncher;
    private NotificationManager notificationManager;
    /**
     * Created in setupNotificationPermission. Until then it stays null, which is why
     * onRequestPermissionsResult and the two public permission methods check it first.
     */
    private NotificationPermissionHelper permissionHelper;
    private View notificationContainer;
    private TextView notificationBadge;

    /**
     * Holds the same posts as the adapter: it is cleared and refilled on a refresh and appended to
     * on pagination. Its emptiness decides whether the empty-state view or the list is shown.
     */
    private List<Post> posts = new ArrayList<>();
    /**
     * Shared guard for loadPosts and loadMorePosts. While either request is in flight, any new
     * call to either returns at once and does nothing, so only one page request runs at a time.
     */
    private boolean isLoading = false;
    /**
     * Pagination cursor, read from the manager after each successful load. When it is null,
     * loadMorePosts does nothing, so no further pages are requested.
     */
    private DocumentSnapshot lastDocument;
    /**
     * Cached signed-in user. updateUI refreshes it, and so does a successful Firebase sign-in; it
     * can be null when nobody is logged in. isCurrentUserAdmin, the ownership checks, the badge
     * and the flag menus all read this field rather than asking the manager again.
     */
    private FirebaseUser currentUser;

    // The open flagged content dialog and its views, kept for refreshing
    private AlertDialog currentFlaggedContentDialog;
    /**
     * The container and placeholder text of the open flagged-content dialog. Dismiss and delete
     * callbacks use them to reload the dialog in place; only the close button sets them back to
     * null.
     */
    private LinearLayout currentFlaggedContentContainer;
    private TextView currentFlaggedContentNoContentText;

    /**
     * Runs the setup steps in a fixed order. Views come first, then the manager singletons that
     * the listeners and loaders use, then the adapter, then the first page load. updateUI then
     * fills currentUser, and the permission prompt and sign-in launcher are set up last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);

        // Initialize views
        initializeViews();

        // Initialize community manager
        setupCommunityManager();

        // Setup RecyclerView
        setupRecyclerView();

        // Setup click listeners
        setupClickListeners();

        // Load posts
        loadPosts();

        // Update UI based on login status
        updateUI();

        // Setup notification permission
        setupNotificationPermission();

        // Initialize Google Sign-In launcher
        googleSignInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Handles the result of the Google sign-in activity. Only RESULT_OK goes on to
                // read the account; any other code is treated as a cancellation and shows a short
                // toast.
                Log.d(TAG, "Google Sign-In result received. Result code: " + result.getResultCode());
                Log.d(TAG, "Activity.RESULT_OK = " + android.app.Activity.RESULT_OK);
                
                if (result.getResultCode() == android.app.Activity.RESULT_OK) {
                    Log.d(TAG, "Result code is OK, processing sign-in...");
                    // Extracts the signed-in account from the returned intent.
                    // getResult(ApiException.class) rethrows a failed sign-in as ApiException,
                    // which the catch below turns into a log entry and a long toast.
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                    try {
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        Log.d(TAG, "Google account obtained: " + account.getEmail());
                        Log.d(TAG, "ID Token available: " + (account.getIdToken() != null));
                        // The ID token may be null; firebaseAuthWithGoogle checks for that and
                        // stops with a message rather than building a credential.
                        firebaseAuthWithGoogle(account.getIdToken());
                    } catch (ApiException e) {
                        Log.w(TAG, "Google sign in failed with ApiException", e);
                        Log.w(TAG, "ApiException status code: " + e.getStatusCode());
                        Toast.makeText(this, "Google sign in failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Log.w(TAG, "Google Sign-In was cancelled or failed. Result code: " + result.getResultCode());
                    Toast.makeText(this, "Google Sign-In was cancelled", Toast.LENGTH_SHORT).show();
                }
            }
        );
    }

    /**
     * Binds views and attaches the header listeners. The login label toggles between sign-out and
     * sign-in. The notification icon needs a logged-in user: a tap opens the list or asks to log
     * in, and a long press creates a test notification.
     */
    private void initializeViews() {
        postsRecyclerView = findViewById(R.id.posts_recycler_view);
        loadingProgress = findViewById(R.id.loading_progress);
        emptyState = findViewById(R.id.empty_state);
        fabNewPost = findViewById(R.id.fab_new_post);
        loginStatus = findViewById(R.id.login_status);
        notificationContainer = findViewById(R.id.notification_container);
        notificationBadge = findViewById(R.id.notification_badge);

        // Back button
        findViewById(R.id.back_button).setOnClickListener(v -> finish());

        // Admin menu button
        findViewById(R.id.admin_menu_button).setOnClickListener(v -> showAdminMenu(v));

        // Login status click
        loginStatus.setOnClickListener(v -> {
            // Decides at click time, not at setup time, so the same label works as a sign-in
            // button or a sign-out button as the login state changes.
            if (communityManager.isUserLoggedIn()) {
                // User is logged in, show logout option
                showLogoutConfirmation();
            } else {
                // User is not logged in, start Google Sign-In
                signInWithGoogle();
            }
        });

        // Notification button click
        notificationContainer.setOnClickListener(v -> {
            if (communityManager.isUserLoggedIn()) {
                openNotificationList();
            } else {
                showLoginDialog("view notifications");
            }
        });

        // Test notification button (long click)
        notificationContainer.setOnLongClickListener(v -> {
            // Only logged-in users get a test notification. Returning true marks the long press as
            // consumed in both cases, so no ordinary click follows it.
            if (communityManager.isUserLoggedIn()) {
                createTestNotification();
            }
            return true;
        });
    }

    /**
     * Gets the shared manager, read-tracker and notification singletons. If a user is already
     * signed in, it also pushes the profile with the FCM token, so a returning user can receive
     * notifications without signing in again. Failures are only logged.
     */
    private void setupCommunityManager() {
        communityManager = CommunityManager.getInstance(this);
        readTracker = CommunityReadTracker.getInstance(this);
        notificationManager = NotificationManager.getInstance(this);

        // Update user profile with FCM token if user is already logged in
        if (communityManager.getCurrentUser() != null) {
            UserManager.getInstance(this).updateUserProfile(new UserManager.ActionCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "User profile with FCM token updated successfully");
                }

                @Override
                public void onError(String error) {
                    Log.e(TAG, "Error updating user profile: " + error);
                }
            });
        }
    }

    /**
     * Sets up a vertical list and adds infinite scroll: each scroll event checks whether the user
     * is near the end and, if so, asks for the next page.
     */
    private void setupRecyclerView() {
        postAdapter = new PostAdapter(this, this);
        postsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        postsRecyclerView.setAdapter(postAdapter);

        // Scroll listener for pagination
        postsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Returns while a load is running, so fast scrolling cannot start several requests
                // for the same page.
                if (layoutManager == null || isLoading) return;

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Triggers when the last visible item is within five of the end. Example: with 20
                // items loaded, 6 visible and the first visible at position 9, 9+6=15 is at least
                // 20-5=15, so the next page is requested.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount - 5) {
                    loadMorePosts();
                }
            }
        });
    }

    /**
     * A tap on the floating button opens the post dialog for signed-in users and a login prompt
     * for everyone else. A long press creates a test post and does not check the login state.
     */
    private void setupClickListeners() {
        fabNewPost.setOnClickListener(v -> {
            if (!communityManager.isUserLoggedIn()) {
                // Show login dialog
                showLoginDialog("create a post");
            } else {
                // Show create post dialog
                showCreatePostDialog();
            }
        });

        // Long click to create test post
        fabNewPost.setOnLongClickListener(v -> {
            createTestPost();
            return true;
        });
    }

    /**
     * Wires the permission helper's outcomes. Only the granted case tells the user; both kinds of
     * denial are just logged and the screen keeps working without notifications.
     */
    private void setupNotificationPermission() {
        permissionHelper = new NotificationPermissionHelper(this);
        permissionHelper.setOnPermissionResultListener(new NotificationPermissionHelper.OnPermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                Log.d(TAG, "Notification permission granted");
                Toast.makeText(CommunityActivity.this, "Notifications enabled! You'll receive updates about your posts.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermissionDenied() {
                Log.d(TAG, "Notification permission denied");
                // User denied permission - they can still use the app without notifications
            }

            @Override
            public void onPermissionPermanentlyDenied() {
                Log.d(TAG, "Notification permission permanently denied");
                // User permanently denied permission - they can still use the app without notifications
            }
        });

        // Check if we should request notification permission after a short delay
        if (FirebaseAuth.getInstance().getCurrentUser() != null && permissionHelper.shouldRequestPermission()) {
            // Delay the permission request to let the UI settle
            fabNewPost.postDelayed(() -> {
                // Runs 1.5 seconds after setup, posted on the floating button's handler, and only
                // when a Firebase user exists and the helper says a request is still due.
                permissionHelper.requestNotificationPermission();
            }, 1500);
        }
    }

    /**
     * Forwards the system's permission result to the helper, which turns it into one of the three
     * listener callbacks set in setupNotificationPermission. The null check covers a result that
     * arrives before the helper exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, 
                                         @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows the spinner while the manager writes a test post, hides it on either outcome, and
     * reloads the first page on success so the new post appears.
     */
    private void createTestPost() {
        loadingProgress.setVisibility(View.VISIBLE);
        communityManager.createTestPost(new CommunityManager.ActionCallback() {
            @Override
            public void onSuccess() {
                loadingProgress.setVisibility(View.GONE);
                Toast.makeText(CommunityActivity.this, "Test post created! Refreshing...", Toast.LENGTH_SHORT).show();
                loadPosts();
            }

            @Override
            public void onError(String error) {
                loadingProgress.setVisibility(View.GONE);
                Toast.makeText(CommunityActivity.this, "Error creating test post: " + error, Toast.LENGTH_LONG).show();
                Log.e(TAG, "Error creating test post: " + error);
            }
        });
    }

    /**
     * Refetches the first page, passing null as the cursor, and replaces the whole list. Most
     * edits call this, so it is the refresh path for likes, pins, deletions and new posts.
     */
    private void loadPosts() {
        // A refresh requested while another load is running is dropped rather than queued, so the
        // list can miss a change until the next refresh.
        if (isLoading) return;
        
        isLoading = true;
        loadingProgress.setVisibility(View.VISIBLE);

        // The callback clears isLoading on both success and error. Leaving it set would stop every
        // later refresh and pagination for the rest of the activity's life.
        communityManager.loadPosts(POSTS_LIMIT, null, new CommunityManager.PostCallback() {
            @Override
            public void onSuccess(List<Post> newPosts) {
                isLoading = false;
                loadingProgress.setVisibility(View.GONE);
                // The cursor is reset from the first page, so pagination restarts after every
                // refresh instead of continuing from an old position.
                lastDocument = communityManager.getLastPostDocument();

                // Clearing and refilling keeps this list in step with the adapter, which
                // updatePosts replaces with the same contents.
                posts.clear();
                posts.addAll(newPosts);
                postAdapter.updatePosts(posts);

                // Mark posts as read
                markPostsAsRead(newPosts);

                // Show/hide empty state
                if (posts.isEmpty()) {
                    emptyState.setVisibility(View.VISIBLE);
                    postsRecyclerView.setVisibility(View.GONE);
                } else {
                    emptyState.setVisibility(View.GONE);
                    postsRecyclerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String error) {
                isLoading = false;
                loadingProgress.setVisibility(View.GONE);
                Toast.makeText(CommunityActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Appends the page after lastDocument. Unlike loadPosts it shows no spinner and no toast on
     * error, so a failed page only logs and can be retried by scrolling again.
     */
    private void loadMorePosts() {
        // A null cursor means no page has loaded yet or the manager reported no last document;
        // both cases stop pagination here.
        if (isLoading || lastDocument == null) return;

        isLoading = true;
        communityManager.loadPosts(POSTS_LIMIT, lastDocument, new CommunityManager.PostCallback() {
            @Override
            public void onSuccess(List<Post> newPosts) {
                isLoading = false;
                // Read before the empty check, so an empty page updates the cursor too; whether it
                // becomes null depends on the manager.
                lastDocument = communityManager.getLastPostDocument();

                if (!newPosts.isEmpty()) {
                    posts.addAll(newPosts);
                    postAdapter.addPosts(newPosts);
                    
                    // Mark newly loaded posts as read
                    markPostsAsRead(newPosts);
                }
            }

            @Override
            public void onError(String error) {
                isLoading = false;
                Log.e(TAG, "Error loading more posts: " + error);
            }
        });
    }

    /**
     * Syncs the header with the login state. It refreshes currentUser first, because the badge and
     * the admin check that follow both read that field, and a stale value would show the wrong
     * controls.
     */
    private void updateUI() {
        Log.d(TAG, "updateUI called");
        
        boolean isLoggedIn = communityManager.isUserLoggedIn();
        Log.d(TAG, "User logged in status: " + isLoggedIn);
        
        currentUser = communityManager.getCurrentUser();
        if (isLoggedIn) {
            Log.d(TAG, "Current user email: " + (currentUser != null ? currentUser.getEmail() : "Unknown"));
            loginStatus.setText("Logged in");
            loginStatus.setVisibility(View.VISIBLE);
            notificationContainer.setVisibility(View.VISIBLE);
            updateNotificationBadge();

            // Show admin menu button only for the admin
            if (isCurrentUserAdmin()) {
                // Admin status comes from isCurrentUserAdmin, which compares the user's email with
                // one fixed address; every other logged-in user gets the button hidden.
                findViewById(R.id.admin_menu_button).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.admin_menu_button).setVisibility(View.GONE);
            }
        } else {
            Log.d(TAG, "No current user found");
            loginStatus.setText("Not logged in");
            loginStatus.setVisibility(View.VISIBLE);
            notificationContainer.setVisibility(View.GONE);
            findViewById(R.id.admin_menu_button).setVisibility(View.GONE);
        }
    }

    /**
     * Asks the notification manager for the unread count of the cached user and shows it on the
     * badge. With no user, or on any error, the badge is hidden.
     */
    private void updateNotificationBadge() {
        if (currentUser == null) {
            Log.d(TAG, "No current user, hiding notification badge");
            notificationBadge.setVisibility(View.GONE);
            return;
        }

        Log.d(TAG, "Updating notification badge for user: " + currentUser.getUid());
        notificationManager.getUnreadNotificationCount(currentUser.getUid(), new NotificationManager.CountCallback() {
            @Override
            public void onSuccess(int count) {
                Log.d(TAG, "Unread notification count received: " + count);
                if (count > 0) {
                    notificationBadge.setVisibility(View.VISIBLE);
                    // Caps the label at two digits. Example: a count of 150 shows "99+", while 42
                    // shows "42".
                    if (count > 99) {
                        notificationBadge.setText("99+");
                    } else {
                        notificationBadge.setText(String.valueOf(count));
                    }
                    Log.d(TAG, "Showing notification badge with count: " + count);
                } else {
                    notificationBadge.setVisibility(View.GONE);
                    Log.d(TAG, "No unread notifications, hiding badge");
                }
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Error getting notification count: " + error);
                // Hide badge on error
                notificationBadge.setVisibility(View.GONE);
            }
        });
    }

    private void openNotificationList() {
        Intent intent = new Intent(this, NotificationActivity.class);
        startActivity(intent);
    }

    // PostAdapter.PostActionListener implementation
    @Override
    public void onLikeClick(Post post, int position) {
        // Check if user has already liked the post
        boolean isLiked = post.getLikedBy() != null && 
                         communityManager.getCurrentUser() != null && 
                         post.getLikedBy().contains(communityManager.getCurrentUser().getUid());
        
        // Liked status comes from the post's likedBy list containing the manager's current user
        // id. A null list or no signed-in user counts as not liked, so the tap sends a like.
        if (isLiked) {
            // Unlike the post
            communityManager.unlikePost(post.getId(), new CommunityManager.ActionCallback() {
                @Override
                public void onSuccess() {
                    // A successful unlike triggers a full first-page reload rather than editing
                    // the one row, so the scroll position can reset to the top.
                    loadPosts(); // Refresh to show updated like status
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(CommunityActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Like the post
            communityManager.likePost(post.getId(), new CommunityManager.ActionCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "Post liked successfully, creating notification...");
                    
                    // Create notification for post owner (if not liking own post)
                    if (currentUser != null && !currentUser.getUid().equals(post.getAuthorId())) {
                        // Get current user's name for the notification
                        String userName = currentUser.getDisplayName();
                        // Prefers the display name for the notification and falls back to the
                        // email when the name is null or blank.
                        if (userName == null || userName.trim().isEmpty()) {
                            userName = currentUser.getEmail();
                        }
                        
                        Log.d(TAG, "Creating like notification - Post: " + post.getId() + 
                              ", Author: " + post.getAuthorId() + 
                              ", Liker: " + currentUser.getUid());
                        
                        // Fires only when the liker is not the post's author, so liking your own
                        // post does not notify you. A failed notification is only logged and the
                        // like itself still counts.
                        notificationManager.createLikeNotification(
                            post.getId(),
                            post.getAuthorId(),
                            post.getAuthorName(),
                            currentUser.getUid(),
                            userName,
                            new NotificationManager.ActionCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.d(TAG, "Like notification created successfully");
                                }

                                @Override
                                public void onError(String error) {
                                    Log.e(TAG, "Error creating like notification: " + error);
                                }
                            }
                        );
                    } else {
                        Log.d(TAG, "Not creating notification - user liked own post or user is null");
                    }
                    
                    // Reloads whether or not a notification was sent, so the like count and icon
                    // come from the server.
                    loadPosts(); // Refresh to show updated like status
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(CommunityActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Opening comments does nothing locally beyond a full reload, which picks up comment counts
     * changed elsewhere.
     */
    @Override
    public void onCommentClick(Post post, int position) {
        loadPosts(); // Refresh to show updated comment count
    }

    /**
     * Shares only the post text through the system chooser as plain text, without author or link.
     */
    @Override
    public void onShareClick(Post post, int position) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, post.getContent());
        startActivity(Intent.createChooser(shareIntent, "Share post"));
    }

    @Override
    public void onLikeCountClick(Post post, int position) {
        // The dialog opens only when likedBy has entries, so showLikesList never receives an empty
        // list from this path.
        if (post.getLikedBy() != null && !post.getLikedBy().isEmpty()) {
            showLikesList(post);
        } else {
            Toast.makeText(this, "No likes yet", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMenuClick(Post post, int position, View anchor) {
        showPostMenu(post, position, anchor);
    }

    @Override
    public void onCommentMenuClick(Comment comment, int position, View anchor) {
        showCommentMenu(comment, position, anchor);
    }

    @Override
    public void onLoginRequired(String action) {
        showLoginDialog(action);
    }

    /**
     * Builds the comment popup by role. Admins get delete (id 1) and flag (id 2), the comment's
     * author gets only delete, and anyone else gets a flag entry. For a signed-in user, that entry
     * waits on an async check of whether they have already flagged the comment.
     */
    private void showCommentMenu(Comment comment, int position, View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        
        // Check if current user is admin or comment owner
        boolean isAdmin = isCurrentUserAdmin();
        boolean isCommentOwner = isCurrentUserCommentOwner(comment);
        
        if (isAdmin) {
            // Admin can delete comments and flag them
            popup.getMenu().add(0, 1, 0, "Delete Comment");
            popup.getMenu().add(0, 2, 0, "Flag Comment");
        } else if (isCommentOwner) {
            // Comment owner can only delete their own comment
            popup.getMenu().add(0, 1, 0, "Delete Comment");
        } else {
            // Regular users can flag comments (check if already flagged)
            if (currentUser != null) {
                // The manager reports "not yet flagged" as onSuccess and "already flagged" as
                // onError with the literal ALREADY_FLAGGED. Any other error still offers the flag
                // option, and the popup is shown only from inside this callback.
                communityManager.hasUserFlaggedContent(comment.getId(), "comment", currentUser.getUid(), new CommunityManager.ActionCallback() {
                    @Override
                    public void onSuccess() {
                        // User hasn't flagged this comment, show flag option
                        popup.getMenu().add(0, 2, 0, "Flag Comment");
                        popup.show();
                    }
                    
                    @Override
                    public void onError(String error) {
                        if ("ALREADY_FLAGGED".equals(error)) {
                            // User has already flagged this comment, show that instead
                            popup.getMenu().add(0, 2, 0, "Already Flagged ✓");
                        } else {
                            // Error checking flag status, show flag option anyway
                            popup.getMenu().add(0, 2, 0, "Flag Comment");
                        }
                        // Shown here and not at the end of the method, because the menu item is
                        // added asynchronously; showing it earlier would display an empty or
                        // incomplete popup.
                        popup.show();
                    }
                });
                
                // Set right after the async request is made, before the callback shows the popup.
                // Item 2 checks its title so that a tap on the "Already Flagged" entry only shows
                // a toast instead of opening the flag dialog.
                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case 1: // Delete Comment
                            deleteComment(comment, position);
                            return true;
                        case 2: // Flag Comment
                            if (item.getTitle().toString().contains("Already Flagged")) {
                                Toast.makeText(this, "You have already flagged this comment", Toast.LENGTH_SHORT).show();
                            } else {
                                flagComment(comment);
                            }
                            return true;
                        default:
                            return false;
                    }
                });
                // Returns so that the shared listener and show call below do not run for this
                // branch.
                return; // Exit early since we're handling the menu in the callback
            } else {
                // User not logged in, show flag option
                popup.getMenu().add(0, 2, 0, "Flag Comment");
            }
        }
        
        // Shared path for admins, the comment's author and signed-out users. For a signed-out
        // user, flagComment itself stops and asks them to log in.
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1: // Delete Comment
                    deleteComment(comment, position);
                    return true;
                case 2: // Flag Comment
                    flagComment(comment);
                    return true;
                default:
                    return false;
            }
        });
        
        popup.show();
    }

    private boolean isCurrentUserCommentOwner(Comment comment) {
        if (currentUser == null) {
            return false;
        }
        // Ownership is a plain uid match against the comment's authorId; a null currentUser
        // returns false above.
        return currentUser.getUid().equals(comment.getAuthorId());
    }

    /**
     * Asks for confirmation, then deletes through the manager. On success it refreshes the
     * comments of the parent post in the adapter and reloads the posts so comment counts update.
     */
    private void deleteComment(Comment comment, int position) {
        new AlertDialog.Builder(this)
                .setTitle("Delete Comment")
                .setMessage("Are you sure you want to delete this comment? This action cannot be undone.")
                .setPositiveButton("Delete", (dialog, which) -> {
                    // The post id is read from the comment before deletion so it stays available
                    // in the success callback.
                    Log.d(TAG, "Deleting comment: " + comment.getId());
                    
                    // Get the post ID before deleting the comment
                    String postId = comment.getPostId();
                    
                    communityManager.deleteComment(comment.getId(), new CommunityManager.ActionCallback() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "Comment deleted successfully");
                            Toast.makeText(CommunityActivity.this, "Comment deleted successfully", Toast.LENGTH_SHORT).show();
                            
                            // Refresh comments for this specific post
                            if (postId != null && postAdapter != null) {
                                postAdapter.refreshCommentsForPost(postId);
                            }
                            
                            // Also refresh the main posts list to update comment counts
                            loadPosts();
                        }

                        @Override
                        public void onError(String error) {
                            Log.e(TAG, "Error deleting comment: " + error);
                            Toast.makeText(CommunityActivity.this, "Error deleting comment: " + error, Toast.LENGTH_SHORT).show();
                        }
                    });
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Checks the login state, then checks again whether this user has already flagged the comment,
     * even when the menu already did so, because the admin and signed-out menus skip that first
     * check. Only a clean result opens the reason dialog.
     */
    private void flagComment(Comment comment) {
        if (currentUser == null) {
            showLoginDialog("flag this comment");
            return;
        }

        // Check if user has already flagged this comment
        communityManager.hasUserFlaggedContent(comment.getId(), "comment", currentUser.getUid(), new CommunityManager.ActionCallback() {
            @Override
            public void onSuccess() {
                // User hasn't flagged this comment yet, proceed with flagging
                showFlagDialog(comment.getId(), "comment", "Why are you flagging this comment?");
            }

            @Override
            public void onError(String error) {
                if ("ALREADY_FLAGGED".equals(error)) {
                    Toast.makeText(CommunityActivity.this, "You have already flagged this comment", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CommunityActivity.this, "Error checking flag status: " + error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Post popup built by role: admins get pin or unpin (id 1), delete (id 2) and flag (id 3), the
     * post's author gets only delete, and other users get a flag entry whose label depends on the
     * async already-flagged check.
     */
    private void showPostMenu(Post post, int position, View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        
        // Check if current user is admin or post owner
        boolean isAdmin = isCurrentUserAdmin();
        boolean isOwner = isCurrentUserPostOwner(post);
        
        if (isAdmin) {
            // Admin can see all options
            popup.getMenu().add(0, 1, 0, post.isPinned() ? "Unpin Post" : "Pin Post");
            popup.getMenu().add(0, 2, 0, "Delete Post");
            popup.getMenu().add(0, 3, 0, "Flag Post");
        } else if (isOwner) {
            // Post owner can only delete their own post
            popup.getMenu().add(0, 2, 0, "Delete Post");
        } else {
            // Regular users can flag posts (check if already flagged)
            if (currentUser != null) {
                // Same sentinel rules as the comment check: onSuccess means not flagged yet,
                // ALREADY_FLAGGED changes the label, and any other error still offers flagging.
                communityManager.hasUserFlaggedContent(post.getId(), "post", currentUser.getUid(), new CommunityManager.ActionCallback() {
                    @Override
                    public void onSuccess() {
                        // User hasn't flagged this post, show flag option
                        popup.getMenu().add(0, 3, 0, "Flag Post");
                        popup.show();
                    }
                    
                    @Override
                    public void onError(String error) {
                        if ("ALREADY_FLAGGED".equals(error)) {
                            // User has already flagged this post, show that instead
                            popup.getMenu().add(0, 3, 0, "Already Flagged ✓");
                        } else {
                            // Error checking flag status, show flag option anyway
                            popup.getMenu().add(0, 3, 0, "Flag Post");
                        }
                        popup.show();
                    }
                });
                
                // This listener also handles ids 1 and 2, though in this branch the popup only
                // ever contains item 3.
                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case 1: // Pin/Unpin
                            togglePinPost(post, position);
                            return true;
                        case 2: // Delete Post
                            deletePost(post, position);
                            return true;
                        case 3: // Flag Post
                            if (item.getTitle().toString().contains("Already Flagged")) {
                                Toast.makeText(this, "You have already flagged this post", Toast.LENGTH_SHORT).show();
                            } else {
                                flagPost(post);
                            }
                            return true;
                        default:
                            return false;
                    }
                });
                // Returns early because the popup is shown from the async callback above.
                return; // Exit early since we're handling the menu in the callback
            } else {
                // User not logged in, show flag option
                popup.getMenu().add(0, 3, 0, "Flag Post");
            }
        }
        
        // Used by the admin branch, the owner branch and signed-out users. flagPost asks
        // signed-out users to log in before anything is written.
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1: // Pin/Unpin
                    togglePinPost(post, position);
                    return true;
                case 2: // Delete Post
                    deletePost(post, position);
                    return true;
                case 3: // Flag Post
                    flagPost(post);
                    return true;
                default:
                    return false;
            }
        });
        
        popup.show();
    }

    /**
     * Returns true only when the cached user's email equals one fixed address; it returns false
     * with no user. It decides both the admin menu button and the extra items in the post and
     * comment popups.
     */
    private boolean isCurrentUserAdmin() {
        if (currentUser == null) {
            return false;
        }
        final String ADMIN_EMAIL = "admin@community.example";
        return ADMIN_EMAIL.equals(currentUser.getEmail());
    }

    /**
     * A plain uid comparison with the post's authorId. It grants the delete item in the post
     * popup, and it returns false when no user is cached.
     */
    private boolean isCurrentUserPostOwner(Post post) {
        if (currentUser == null) {
            return false;
        }
        return currentUser.getUid().equals(post.getAuthorId());
    }

    /**
     * Sends the opposite of the current pin state to the manager. On success it flips the local
     * Post so the adapter row and toast match the new state, then reloads the first page to pick
     * up the server's order.
     */
    private void togglePinPost(Post post, int position) {
        Log.d(TAG, "Toggling pin status for post: " + post.getId());
        communityManager.togglePinPost(post.getId(), !post.isPinned(), new CommunityManager.ActionCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Post pin status toggled successfully");
                
                // Update the post in the adapter immediately
                post.setPinned(!post.isPinned());
                postAdapter.updatePost(position, post);
                
                // Show success message
                String message = post.isPinned() ? "Post pinned successfully" : "Post unpinned successfully";
                Toast.makeText(CommunityActivity.this, message, Toast.LENGTH_SHORT).show();
                
                // Refresh the posts list to ensure consistency
                loadPosts();
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Error toggling post pin status: " + error);
                Toast.makeText(CommunityActivity.this, "Error updating post: " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Confirms, then hard-deletes the post through the manager and reloads the first page. The
     * position argument is unused; the list is rebuilt by the reload.
     */
    private void deletePost(Post post, int position) {
        new AlertDialog.Builder(this)
                .setTitle("Delete Post")
                .setMessage("Are you sure you want to delete this post? This action cannot be undone.")
                .setPositiveButton("Delete", (dialog, which) -> {
                    Log.d(TAG, "Hard deleting post: " + post.getId());
                    communityManager.hardDeletePost(post.getId(), new CommunityManager.ActionCallback() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "Post deleted successfully");
                            Toast.makeText(CommunityActivity.this, "Post deleted successfully", Toast.LENGTH_SHORT).show();
                            
                            // Refresh the posts list
                            loadPosts();
                        }

                        @Override
                        public void onError(String error) {
                            Log.e(TAG, "Error deleting post: " + error);
                            Toast.makeText(CommunityActivity.this, "Error deleting post: " + error, Toast.LENGTH_SHORT).show();
                        }
                    });
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Mirrors flagComment for posts: it needs a signed-in user, repeats the already-flagged check,
     * and opens the reason dialog only if that check succeeds.
     */
    private void flagPost(Post post) {
        if (currentUser == null) {
            showLoginDialog("flag this post");
            return;
        }

        // Check if user has already flagged this post
        communityManager.hasUserFlaggedContent(post.getId(), "post", currentUser.getUid(), new CommunityManager.ActionCallback() {
            @Override
            public void onSuccess() {
                // User hasn't flagged this post yet, proceed with flagging
                showFlagDialog(post.getId(), "post", "Why are you flagging this post?");
            }

            @Override
            public void onError(String error) {
                if ("ALREADY_FLAGGED".equals(error)) {
                    Toast.makeText(CommunityActivity.this, "You have already flagged this post", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CommunityActivity.this, "Error checking flag status: " + error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shared prompt for every action that needs an account. The action text is inserted into the
     * message, and confirming starts the same Google sign-in as the header label.
     */
    private void showLoginDialog(String action) {
        new AlertDialog.Builder(this)
            .setTitle("Login Required")
            .setMessage("You need to login with Google to " + action + ". Would you like to login now?")
            .setPositiveButton("Login", (dialog, which) -> {
                // Start Google Sign-In
                signInWithGoogle();
            })
            .setNegativeButton("Cancel", null)
            .show();
    }

    /**
     * Gets the sign-in intent from the manager's GoogleSignInClient and launches it through the
     * launcher registered in onCreate. The result comes back asynchronously in that launcher's
     * callback.
     */
    private void signInWithGoogle() {
        Log.d(TAG, "signInWithGoogle called");
        Intent signInIntent = communityManager.getGoogleSignInClient().getSignInIntent();
        Log.d(TAG, "Google Sign-In intent created, launching...");
        googleSignInLauncher.launch(signInIntent);
        Log.d(TAG, "Google Sign-In intent launched");
    }

    /**
     * Exchanges a Google ID token for a Firebase session. A null token stops early with a toast,
     * because no credential can be built from it.
     */
    private void firebaseAuthWithGoogle(String idToken) {
        Log.d(TAG, "firebaseAuthWithGoogle called with idToken: " + (idToken != null ? "present" : "null"));
        
        if (idToken == null) {
            Log.e(TAG, "ID Token is null, cannot authenticate with Firebase");
            Toast.makeText(CommunityActivity.this, "Authentication failed: No ID token", Toast.LENGTH_SHORT).show();
            return;
        }

        // Builds the credential from the ID token alone; the second argument, the access token, is
        // passed as null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        Log.d(TAG, "Google credential created, attempting Firebase sign-in...");
        
        // The completion listener is scoped to this activity, so the UI updates inside it run
        // against a live screen.
        FirebaseAuth.getInstance().signInWithCredential(credential)
            .addOnCompleteListener(this, task -> {
                // On success the order matters: currentUser is cached before updateUI, the profile
                // and FCM token are pushed, and the permission request waits two seconds.
                if (task.isSuccessful()) {
                    Log.d(TAG, "signInWithCredential:success");
                    Log.d(TAG, "Firebase user: " + FirebaseAuth.getInstance().getCurrentUser().getEmail());
                    
                    // Update current user reference
                    currentUser = FirebaseAuth.getInstance().getCurrentUser();

                    // Update user profile with FCM token
                    UserManager.getInstance(this).updateUserProfile(new UserManager.ActionCallback() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "User profile with FCM token updated successfully after login");
                        }

                        @Override
                        public void onError(String error) {
                            Log.e(TAG, "Error updating user profile after login: " + error);
                        }
                    });

                    // Re-reads login state and currentUser from the manager, which shows the
                    // notification icon and, for the admin address, the admin button.
                    updateUI();
                    
                    Toast.makeText(CommunityActivity.this, "Login successful!", Toast.LENGTH_SHORT).show();
                    
                    // Request notification permission after login (if not already requested)
                    if (permissionHelper != null && permissionHelper.shouldRequestPermission()) {
                        // Give a slight delay
                        fabNewPost.postDelayed(() -> {
                            // Runs two seconds after a successful login, posted on the floating
                            // button's handler, and only when the helper still considers a request
                            // due.
                            permissionHelper.requestNotificationPermission();
                        }, 2000);
                    }
                } else {
                    Log.w(TAG, "signInWithCredential:failure", task.getException());
                    Log.w(TAG, "Firebase authentication error: " + (task.getException() != null ? task.getException().getMessage() : "Unknown error"));
                    Toast.makeText(CommunityActivity.this, "Authentication failed: " + (task.getException() != null ? task.getException().getMessage() : "Unknown error"), Toast.LENGTH_LONG).show();
                }
            });
    }

    /**
     * Builds a borderless multi-line input (3 to 8 lines) inside an AlertDialog. Text is trimmed
     * before the check, so input made only of spaces is rejected with a toast instead of creating
     * a post.
     */
    private void showCreatePostDialog() {
        // Create a custom EditText with better styling
        EditText etContent = new EditText(this);
        etContent.setHint("What's on your mind?");
        etContent.setMinLines(3);
        etContent.setMaxLines(8);
        etContent.setPadding(50, 30, 50, 30);
        etContent.setBackground(null); // Remove default border
        
        new AlertDialog.Builder(this)
            .setTitle("Create New Post")
            .setView(etContent)
            .setPositiveButton("Post", (dialog, which) -> {
                String content = etContent.getText().toString().trim();
                if (!content.isEmpty()) {
                    createPost(content);
                } else {
                    Toast.makeText(this, "Please write something to post", Toast.LENGTH_SHORT).show();
                }
            })
            .setNegativeButton("Cancel", null)
            .show();
            
        // Auto-focus on the text field
        etContent.requestFocus();
    }

    /**
     * Sends the text to the manager with the spinner visible, and on success reloads the first
     * page so the new post appears.
     */
    private void createPost(String content) {
        loadingProgress.setVisibility(View.VISIBLE);
        
        communityManager.createPost(content, new CommunityManager.ActionCallback() {
            @Override
            public void onSuccess() {
                loadingProgress.setVisibility(View.GONE);
                Toast.makeText(CommunityActivity.this, "Post created successfully!", Toast.LENGTH_SHORT).show();
                loadPosts(); // Reload posts to show the new one
            }

            @Override
            public void onError(String error) {
                loadingProgress.setVisibility(View.GONE);
                Toast.makeText(CommunityActivity.this, "Failed to create post: " + error, Toast.LENGTH_LONG).show();
                Log.e(TAG, "Error creating post: " + error);
            }
        });
    }

    /**
     * finish() follows the default back handling, so leaving this screen always ends the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Mark posts as read for the current user
     */
    private void markPostsAsRead(List<Post> posts) {
        // Skips the read tracker when the page is null or empty, so an empty result records
        // nothing as read.
        if (readTracker != null && posts != null && !posts.isEmpty()) {
            Log.d(TAG, "Marking " + posts.size() + " posts as read");
            readTracker.markPostsAsRead(posts);
        }
    }

    /**
     * Perform periodic notification cleanup to save database storage
     */
    private void performPeriodicNotificationCleanup() {
        // Only run cleanup once per day to avoid excessive database operations
        SharedPreferences prefs = getSharedPreferences("community_prefs", MODE_PRIVATE);
        // Falls back to 0 when no cleanup has been recorded, so the first run on a device always
        // passes the one-day check.
        long lastCleanupTime = prefs.getLong("last_notification_cleanup", 0);
        long currentTime = System.currentTimeMillis();
        // 86,400,000 ms, which still fits in an int before it widens to long, so the
        // multiplication does not overflow.
        long oneDayInMillis = 24 * 60 * 60 * 1000; // 24 hours
        
        // Example: a cleanup 30 hours ago gives an elapsed time above 86,400,000 ms, so it runs
        // again; 5 hours ago skips it. The logged hours are the elapsed milliseconds divided by
        // 3,600,000.
        if (currentTime - lastCleanupTime > oneDayInMillis) {
            Log.d(TAG, "Performing periodic notification cleanup (last cleanup: " + 
                  ((currentTime - lastCleanupTime) / (60 * 60 * 1000)) + " hours ago)");
            
            // Step one deletes old notifications globally. Only its success leads to step two, the
            // per-user limit, and to saving the timestamp captured at the start.
            notificationManager.cleanupOldNotifications(new NotificationManager.ActionCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "Periodic notification cleanup completed, now limiting per-user notifications");
                    
                    // Also clean up excessive notifications per user
                    if (currentUser != null) {
                        // The per-user limit runs only with a cached user. The timestamp is saved
                        // whether this step succeeds or fails, so a failure here waits a full day
                        // before the next try.
                        notificationManager.limitNotificationsPerUser(currentUser.getUid(), new NotificationManager.ActionCallback() {
                            @Override
                            public void onSuccess() {
                                Log.d(TAG, "Per-user notification limit applied successfully");
                                // Update the last cleanup time only after both operations complete
                                prefs.edit().putLong("last_notification_cleanup", currentTime).apply();
                            }

                            @Override
                            public void onError(String error) {
                                Log.e(TAG, "Per-user notification limit failed: " + error);
                                // Still update the cleanup time even if per-user limit fails
                                prefs.edit().putLong("last_notification_cleanup", currentTime).apply();
                            }
                        });
                    } else {
                        // No user logged in, just update the cleanup time
                        prefs.edit().putLong("last_notification_cleanup", currentTime).apply();
                    }
                }

                @Override
                public void onError(String error) {
                    // Leaving the timestamp unchanged means the next onResume tries the whole
                    // cleanup again.
                    Log.e(TAG, "Periodic notification cleanup failed: " + error);
                    // Don't update the cleanup time so we can retry later
                }
            });
        } else {
            Log.d(TAG, "Skipping notification cleanup (last cleanup: " + 
                  ((currentTime - lastCleanupTime) / (60 * 60 * 1000)) + " hours ago)");
        }
    }

    /**
     * Runs on every return to the screen. It always records a visit through the read tracker, and
     * for logged-in users it refreshes the badge and may start the once-a-day notification
     * cleanup.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        // Update last visit time when user returns to community
        if (readTracker != null) {
            readTracker.updateLastVisitTime();
            Log.d(TAG, "Updated community last visit time");
        }
        
        // Refresh notification badge when returning to community
        if (communityManager != null && communityManager.isUserLoggedIn()) {
            updateNotificationBadge();
            
            // Perform periodic cleanup to save database storage
            performPeriodicNotificationCleanup();
        }
    }

    /**
     * Popup for the admin button, which updateUI makes visible only for the admin user. Items 1 to
     * 3 map to flagged content, statistics and manual notification cleanup.
     */
    private void showAdminMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenu().add(0, 1, 0, "View Flagged Content");
        popup.getMenu().add(0, 2, 0, "Community Statistics");
        popup.getMenu().add(0, 3, 0,"Clean Up Notifications");
        
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1: // View Flagged Content
                    showFlaggedContent();
                    return true;
                case 2: // Community Statistics
                    showCommunityStats();
                    return true;
                case 3: // Notification Cleanup
                    manualNotificationCleanup();
                    return true;
                default:
                    return false;
            }
        });
        
        popup.show();
    }

    /**
     * Inflates the flagged-content dialog and stores its container and placeholder in fields, so
     * later dismiss or delete callbacks can reload this same dialog. The refresh button reloads in
     * place.
     */
    private void showFlaggedContent() {
        Log.d(TAG, "Showing flagged content dialog");
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_flagged_content, null);
        LinearLayout container = dialogView.findViewById(R.id.flagged_content_container);
        TextView noContentText = dialogView.findViewById(R.id.no_flagged_content_text);
        
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        
        // Store dialog references for refreshing
        this.currentFlaggedContentDialog = dialog;
        this.currentFlaggedContentContainer = container;
        this.currentFlaggedContentNoContentText = noContentText;
        
        // Set up refresh button
        dialogView.findViewById(R.id.refresh_button).setOnClickListener(v -> {
            loadFlaggedContent(container, noContentText);
        });
        
        // Set up close button
        dialogView.findViewById(R.id.close_button).setOnClickListener(v -> {
            // Clear dialog references when dialog is closed
            this.currentFlaggedContentDialog = null;
            this.currentFlaggedContentContainer = null;
            this.currentFlaggedContentNoContentText = null;
            // The references are cleared only here, before the dialog closes, so the delete and
            // dismiss callbacks stop reloading a closed dialog.
            dialog.dismiss();
        });
        
        // Load flagged content
        loadFlaggedContent(container, noContentText);
        
        dialog.show();
    }

    /**
     * Rebuilds the dialog's list: flagged posts first, then flagged comments added below them.
     * Each post or comment becomes an inflated row with its own dismiss and delete buttons.
     */
    private void loadFlaggedContent(LinearLayout container, TextView noContentText) {
        Log.d(TAG, "Loading flagged content");
        
        // Clear existing content
        container.removeAllViews();
        // The placeholder is re-added as child 0 after clearing. loadFlaggedComments relies on a
        // child count of 1 meaning that no post rows were added.
        container.addView(noContentText);
        
        // Load flagged posts
        communityManager.getFlaggedPosts(new CommunityManager.PostsCallback() {
            @Override
            public void onSuccess(List<Post> flaggedPosts) {
                Log.d(TAG, "Loaded " + flaggedPosts.size() + " flagged posts");
                
                // With no flagged posts it skips straight to comments, so the placeholder's
                // visibility is left for the comment step to decide.
                if (flaggedPosts.isEmpty()) {
                    // If no flagged posts, check flagged comments
                    loadFlaggedComments(container, noContentText);
                    return;
                }
                
                noContentText.setVisibility(View.GONE);
                
                // Each post row is added before the comment request starts, so the comment step's
                // child-count check sees these rows.
                for (Post post : flaggedPosts) {
                    View postView = getLayoutInflater().inflate(R.layout.item_flagged_content, null);
                    setupFlaggedPostItem(postView, post);
                    container.addView(postView);
                }
                
                // Also load flagged comments
                loadFlaggedComments(container, noContentText);
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Error loading flagged posts: " + error);
                Toast.makeText(CommunityActivity.this, "Error loading flagged content", Toast.LENGTH_SHORT).show();
                // Still try to load flagged comments
                loadFlaggedComments(container, noContentText);
            }
        });
    }

    /**
     * Appends flagged comment rows. The placeholder becomes visible only when this step finds
     * nothing and the container still holds just the placeholder, meaning no post rows exist.
     */
    private void loadFlaggedComments(LinearLayout container, TextView noContentText) {
        communityManager.getFlaggedComments(new CommunityManager.CommentsCallback() {
            @Override
            public void onSuccess(List<Comment> flaggedComments) {
                Log.d(TAG, "Loaded " + flaggedComments.size() + " flagged comments");
                
                // Example: 2 flagged posts and 0 comments give 3 children, so the placeholder
                // stays hidden; 0 posts and 0 comments give 1 child, so it shows.
                if (flaggedComments.isEmpty() && container.getChildCount() == 1) {
                    // No flagged posts or comments
                    noContentText.setVisibility(View.VISIBLE);
                } else if (!flaggedComments.isEmpty()) {
                    // Hide "no content" message if we have flagged content
                    noContentText.setVisibility(View.GONE);
                    
                    for (Comment comment : flaggedComments) {
                        View commentView = getLayoutInflater().inflate(R.layout.item_flagged_content, null);
                        setupFlaggedCommentItem(commentView, comment);
                        container.addView(commentView);
                    }
                }
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Error loading flagged comments: " + error);
                // On error the placeholder shows only if no post rows were added, so post results
                // already shown are not hidden.
                if (container.getChildCount() == 1) {
                    // Only show no content message if no flagged posts were loaded
                    noContentText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fills one flagged-content row for a post. The reasons line shows only "Flagged" or "None",
     * based on whether the flag count is above zero, not the reasons users picked.
     */
    private void setupFlaggedPostItem(View itemView, Post post) {
        TextView contentType = itemView.findViewById(R.id.content_type);
        TextView flagCount = itemView.findViewById(R.id.flag_count);
        TextView contentText = itemView.findViewById(R.id.content_text);
        TextView authorName = itemView.findViewById(R.id.author_name);
        TextView flagReasons = itemView.findViewById(R.id.flag_reasons);
        
        contentType.setText("Post");
        flagCount.setText(post.getFlagCount() + " flags");
        contentText.setText(post.getContent());
        authorName.setText(post.getAuthorName());
        flagReasons.setText("Reasons: " + (post.getFlagCount() > 0 ? "Flagged" : "None"));
        
        // Set up action buttons
        itemView.findViewById(R.id.dismiss_flags_button).setOnClickListener(v -> {
            dismissPostFlags(post.getId());
        });
        
        itemView.findViewById(R.id.delete_content_button).setOnClickListener(v -> {
            deletePostFromFlags(post.getId());
        });
    }

    /**
     * Same row layout as for posts. Its dismiss and delete buttons are wired to the comment
     * actions instead.
     */
    private void setupFlaggedCommentItem(View itemView, Comment comment) {
        TextView contentType = itemView.findViewById(R.id.content_type);
        TextView flagCount = itemView.findViewById(R.id.flag_count);
        TextView contentText = itemView.findViewById(R.id.content_text);
        TextView authorName = itemView.findViewById(R.id.author_name);
        TextView flagReasons = itemView.findViewById(R.id.flag_reasons);
        
        contentType.setText("Comment");
        flagCount.setText(comment.getFlagCount() + " flags");
        contentText.setText(comment.getContent());
        authorName.setText(comment.getAuthorName());
        flagReasons.setText("Reasons: " + (comment.getFlagCount() > 0 ? "Flagged" : "None"));
        
        // Set up action buttons
        itemView.findViewById(R.id.dismiss_flags_button).setOnClickListener(v -> {
            dismissCommentFlags(comment.getId());
        });
        
        itemView.findViewById(R.id.delete_content_button).setOnClickListener(v -> {
            deleteCommentFromFlags(comment.getId());
        });
    }

    /**
     * Clears the flags of one post through the manager. On success it reloads the flagged-content
     * dialog only if all three stored references are still set, which means it was not closed with
     * its close button.
     */
    private void dismissPostFlags(String postId) {
        Log.d(TAG, "Dismissing flags for post: " + postId);
        communityManager.dismissPostFlags(postId, new CommunityManager.ActionCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(CommunityActivity.this, "Flags dismissed for post", Toast.LENGTH_SHORT).show();
                // Refresh the current flagged content dialog
                if (currentFlaggedContentDialog != null && 
                    currentFlaggedContentContainer != null && 
                    currentFlaggedContentNoContentText != null) {
                    loadFlaggedContent(currentFlaggedContentContainer, currentFlaggedContentNoContentText);
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(CommunityActivity.this, "Error dismissing flags: " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Comment version of dismissPostFlags. It does not reload the main feed, since dismissing
     * flags leaves the comment in place.
     */
    private void dismissCommentFlags(String commentId) {
        Log.d(TAG, "Dismissing flags for comment: " + commentId);
        communityManager.dismissCommentFlags(commentId, new CommunityManager.ActionCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(CommunityActivity.this, "Flags dismissed for comment", Toast.LENGTH_SHORT).show();
                // Refresh the current flagged content dialog
                if (currentFlaggedContentDialog != null && 
                    currentFlaggedContentContainer != null && 
                    currentFlaggedContentNoContentText != null) {
                    loadFlaggedContent(currentFlaggedContentContainer, currentFlaggedContentNoContentText);
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(CommunityActivity.this, "Error dismissing flags: " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Confirms and hard-deletes a post from the moderation dialog. On success it reloads the main
     * feed, because the post disappears from it, and it also reloads the flagged list if the
     * dialog is still open.
     */
    private void deletePostFromFlags(String postId) {
        Log.d(TAG, "Deleting post from flags: " + postId);
        new AlertDialog.Builder(this)
                .setTitle("Delete Post Permanently")
                .setMessage("Are you sure you want to permanently delete this post and all its comments? This action cannot be undone.")
                .setPositiveButton("Delete", (dialog, which) -> {
            communityManager.hardDeletePost(postId, new CommunityManager.ActionCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(CommunityActivity.this, "Post permanently deleted", Toast.LENGTH_SHORT).show();
                    // Refresh the main posts list
                    loadPosts();
                    // Also refresh the flagged content dialog
                    if (currentFlaggedContentDialog != null && 
                        currentFlaggedContentContainer != null && 
                        currentFlaggedContentNoContentText != null) {
                        loadFlaggedContent(currentFlaggedContentContainer, currentFlaggedContentNoContentText);
                    }
                }

                        @Override
                public void onError(String error) {
                    Toast.makeText(CommunityActivity.this, "Error deleting post: " + error, Toast.LENGTH_LONG).show();
                    Log.e(TAG, "Error deleting post from flags: " + error);
                }
            });
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Confirms and hard-deletes a comment. It reloads the feed to update comment counts and
     * refreshes the flagged list when the dialog references are still set.
     */
    private void deleteCommentFromFlags(String commentId) {
        Log.d(TAG, "Deleting comment from flags: " + commentId);
        new AlertDialog.Builder(this)
                .setTitle("Delete Comment Permanently")
                .setMessage("Are you sure you want to permanently delete this comment? This action cannot be undone.")
                .setPositiveButton("Delete", (dialog, which) -> {
            communityManager.hardDeleteComment(commentId, new CommunityManager.ActionCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(CommunityActivity.this, "Comment permanently deleted", Toast.LENGTH_SHORT).show();
                    // Refresh the main posts list to update comment counts
                    loadPosts();
                    // Also refresh the flagged content dialog
                    if (currentFlaggedContentDialog != null && 
                        currentFlaggedContentContainer != null && 
                        currentFlaggedContentNoContentText != null) {
                        loadFlaggedContent(currentFlaggedContentContainer, currentFlaggedContentNoContentText);
                    }
                }

                        @Override
                public void onError(String error) {
                    Toast.makeText(CommunityActivity.this, "Error deleting comment: " + error, Toast.LENGTH_LONG).show();
                    Log.e(TAG, "Error deleting comment from flags: " + error);
                }
            });
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Shows the dialog right away with a loading message, then replaces that message once the
     * chained count requests finish or fail.
     */
    private void showCommunityStats() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Community Statistics")
                .setMessage("Community Statistics\n\n📊 Loading statistics...\n")
                .setPositiveButton("Close", null)
                .create();
        
        dialog.show();
        
        // Load statistics
        loadCommunityStats(dialog);
    }

    /**
     * Fetches four counts in a strict chain: posts, comments, flagged posts, flagged comments.
     * Each call starts only after the previous one succeeds. When one fails, it writes "Error
     * loading" for that count and every later one and stops, so the dialog is updated once at the
     * end.
     */
    private void loadCommunityStats(AlertDialog dialog) {
        StringBuilder stats = new StringBuilder();
        stats.append("Community Statistics\n\n");
        
        // Get total posts count
        communityManager.getPostCount(new CommunityManager.CountCallback() {
            @Override
            public void onSuccess(int totalPosts) {
                stats.append("📝 Total Posts: ").append(totalPosts).append("\n");
                
                // Get total comments count
                communityManager.getCommentCount(new CommunityManager.CountCallback() {
                    @Override
                    public void onSuccess(int totalComments) {
                        stats.append("💬 Total Comments: ").append(totalComments).append("\n");
                        
                        // Get flagged posts count
                        communityManager.getFlaggedPostCount(new CommunityManager.CountCallback() {
                            @Override
                            public void onSuccess(int flaggedPosts) {
                                stats.append("🚩 Flagged Posts: ").append(flaggedPosts).append("\n");
                                
                                // Get flagged comments count
                                communityManager.getFlaggedCommentCount(new CommunityManager.CountCallback() {
                                    @Override
                                    public void onSuccess(int flaggedComments) {
                                        // Last link in the chain: appends the closing line and
                                        // writes the finished text into the still-open dialog.
                                        stats.append("🚩 Flagged Comments: ").append(flaggedComments).append("\n\n");
                                        stats.append("📈 Statistics updated successfully!");
                                        
                                        // Update dialog with final stats
                                        dialog.setMessage(stats.toString());
                                    }

                                    @Override
                                    public void onError(String error) {
                                        // Only the last count failed, so the three earlier values
                                        // stay in the text and the footer says some statistics are
                                        // missing.
                                        stats.append("🚩 Flagged Comments: Error loading\n\n");
                                        stats.append("⚠️ Some statistics could not be loaded");
                                        dialog.setMessage(stats.toString());
                                    }
                                });
                            }

                            @Override
                            public void onError(String error) {
                                stats.append("🚩 Flagged Posts: Error loading\n");
                                stats.append("🚩 Flagged Comments: Error loading\n\n");
                                stats.append("⚠️ Some statistics could not be loaded");
                                dialog.setMessage(stats.toString());
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        // The comment count failed, so the two flagged counts that would follow
                        // are marked as errors without being requested.
                        stats.append("💬 Total Comments: Error loading\n");
                        stats.append("🚩 Flagged Posts: Error loading\n");
                        stats.append("🚩 Flagged Comments: Error loading\n\n");
                        stats.append("⚠️ Statistics could not be loaded");
                        dialog.setMessage(stats.toString());
                    }
                });
            }

            @Override
            public void onError(String error) {
                // The first request failed, so all four lines are marked as errors and no further
                // requests are made.
                stats.append("📝 Total Posts: Error loading\n");
                stats.append("💬 Total Comments: Error loading\n");
                stats.append("🚩 Flagged Posts: Error loading\n");
                stats.append("🚩 Flagged Comments: Error loading\n\n");
                stats.append("⚠️ Statistics could not be loaded");
                dialog.setMessage(stats.toString());
            }
        });
    }

    /**
     * Inflates a reason picker and maps the checked radio button to a reason string. It then calls
     * flagPost or flagComment on the manager, choosing by the literal "post" or "comment" type;
     * any other type writes nothing.
     */
    private void showFlagDialog(String targetId, String targetType, String title) {
        // Inflate the custom layout
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_flag_content, null);
        RadioGroup radioGroupReasons = dialogView.findViewById(R.id.radioGroupReasons);

        // Create dialog
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(title)
            .setView(dialogView)
            .setPositiveButton("Flag", (dialogInterface, which) -> {
                String reason;
                // Returns -1 when nothing is selected, which falls through to the final else.
                int checkedId = radioGroupReasons.getCheckedRadioButtonId();
                if (checkedId == R.id.radioSpam) {
                    reason = "Spam";
                } else if (checkedId == R.id.radioInappropriate) {
                    reason = "Inappropriate Content";
                } else if (checkedId == R.id.radioHarassment) {
                    reason = "Harassment";
                } else if (checkedId == R.id.radioOther) {
                    reason = "Other";
                } else {
                    // With no choice made, the flag is sent with the reason "Spam", so pressing
                    // Flag without picking still files a report.
                    reason = "Spam"; // Default fallback
                }
                
                Log.d(TAG, "Flagging " + targetType + ": " + targetId + " for reason: " + reason);
                
                // Flag the content using CommunityManager
                if ("post".equals(targetType)) {
                    communityManager.flagPost(targetId, reason, new CommunityManager.ActionCallback() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "Post flagged successfully");
                            Toast.makeText(CommunityActivity.this, "Post flagged. Thank you for reporting.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(String error) {
                            Log.e(TAG, "Error flagging post: " + error);
                            Toast.makeText(CommunityActivity.this, "Error flagging post: " + error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if ("comment".equals(targetType)) {
                    communityManager.flagComment(targetId, reason, new CommunityManager.ActionCallback() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "Comment flagged successfully");
                            Toast.makeText(CommunityActivity.this, "Comment flagged. Thank you for reporting.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(String error) {
                            Log.e(TAG, "Error flagging comment: " + error);
                            Toast.makeText(CommunityActivity.this, "Error flagging comment: " + error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            })
            .setNegativeButton("Cancel", null)
            .create();

        dialog.show();
    }

    /**
     * Confirms and runs the manager's comprehensive cleanup behind the spinner. Both callbacks
     * switch to the UI thread with runOnUiThread before touching views, since the callback thread
     * is not shown here.
     */
    private void performAdminNotificationCleanup() {
        new AlertDialog.Builder(this)
                .setTitle("Clean Up Notifications")
                .setMessage("This will clean up old notifications (30+ days) and excessive notifications to save database storage. Continue?")
                .setPositiveButton("Clean Up", (dialog, which) -> {
                    loadingProgress.setVisibility(View.VISIBLE);
                    
                    notificationManager.performComprehensiveCleanup(new NotificationManager.ActionCallback() {
                                @Override
                                public void onSuccess() {
                            runOnUiThread(() -> {
                                    loadingProgress.setVisibility(View.GONE);
                                Toast.makeText(CommunityActivity.this, "Notification cleanup completed successfully", Toast.LENGTH_SHORT).show();
                            });
                        }

                        @Override
                            public void onError(String error) {
                            runOnUiThread(() -> {
                                loadingProgress.setVisibility(View.GONE);
                                Toast.makeText(CommunityActivity.this, "Cleanup failed: " + error, Toast.LENGTH_LONG).show();
                            });
                        }
                    });
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Admin-triggered cleanup of old notifications. Unlike the periodic path it does not apply the
     * per-user limit.
     */
    private void manualNotificationCleanup() {
        new AlertDialog.Builder(this)
            .setTitle("Clean Up Notifications")
            .setMessage("This will delete all notifications older than 30 days to save Firebase storage. Continue?")
            .setPositiveButton("Clean Up", (dialog, which) -> {
                Log.d(TAG, "Manual notification cleanup requested by admin");
                notificationManager.cleanupOldNotifications(new NotificationManager.ActionCallback() {
                    @Override
                    public void onSuccess() {
                        // Saving the time here resets the once-a-day timer, so the next onResume
                        // skips the periodic cleanup until a day has passed.
                        Toast.makeText(CommunityActivity.this, "Old notifications cleaned up successfully", Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "Manual notification cleanup completed");
                        
                        // Update the last cleanup time
                        getSharedPreferences("community_prefs", MODE_PRIVATE).edit()
                            .putLong("last_notification_cleanup", System.currentTimeMillis())
                            .apply();
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(CommunityActivity.this, "Cleanup failed: " + error, Toast.LENGTH_LONG).show();
                        Log.e(TAG, "Manual notification cleanup failed: " + error);
                    }
                });
            })
            .setNegativeButton("Cancel", null)
            .show();
    }

    /**
     * Confirms, signs out through the manager, then calls updateUI. updateUI clears currentUser
     * and hides the notification and admin controls, since the manager now reports no user.
     */
    private void showLogoutConfirmation() {
        new AlertDialog.Builder(this)
            .setTitle("Sign Out")
            .setMessage("Are you sure you want to sign out?")
            .setPositiveButton("Sign Out", (dialog, which) -> {
                // Sign out the user
                communityManager.signOut();
                
                // Update UI
                updateUI();
                
                Toast.makeText(this, "Signed out successfully", Toast.LENGTH_SHORT).show();
            })
            .setNegativeButton("Cancel", null)
            .show();
    }

    /**
     * Creates a test notification for the manager's current user and refreshes the badge on
     * success. It uses a local variable that hides the cached field, so it works even if the field
     * is stale.
     */
    private void createTestNotification() {
        FirebaseUser currentUser = communityManager.getCurrentUser();
        if (currentUser != null) {
            Log.d(TAG, "Creating test notification...");
            Toast.makeText(this, "Creating test notification...", Toast.LENGTH_SHORT).show();
            
            notificationManager.createTestNotification(currentUser.getUid(), new NotificationManager.ActionCallback() {
                @Override
                public void onSuccess() {
                    // Switches to the UI thread before showing the toast and updating the badge,
                    // since this callback touches views.
                    runOnUiThread(() -> {
                        Toast.makeText(CommunityActivity.this, "Test notification created! Check the notification page.", Toast.LENGTH_LONG).show();
                        updateNotificationBadge();
                    });
                }

                @Override
                public void onError(String error) {
                    runOnUiThread(() -> {
                        Toast.makeText(CommunityActivity.this, "Failed to create test notification: " + error, Toast.LENGTH_LONG).show();
                    });
                }
            });
        }
    }

    /**
     * Opens a dialog listing the users who liked the post. It first logs the liker ids, asks
     * UserManager to refresh the current user's stored data, then loads names and photos for the
     * likedBy ids and switches from the spinner to the list or an empty or error message.
     */
    private void showLikesList(Post post) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Liked by");

        // Debug information
        Log.d(TAG, "Showing likes list for post: " + post.getId());
        if (post.getLikedBy() == null) {
            Log.d(TAG, "LikedBy array is null");
        } else {
            Log.d(TAG, "LikedBy array contains " + post.getLikedBy().size() + " users");
            for (String userId : post.getLikedBy()) {
                Log.d(TAG, "Liked by user ID: " + userId);
            }
        }

        // Force update current user data
        if (currentUser != null) {
            Log.d(TAG, "Current user ID: " + currentUser.getUid());
            Log.d(TAG, "Current user display name: " + (currentUser.getDisplayName() != null ? currentUser.getDisplayName() : "null"));
            Log.d(TAG, "Current user email: " + (currentUser.getEmail() != null ? currentUser.getEmail() : "null"));
            
            // Runs in parallel with the user lookup below and is not awaited, so the list may not
            // include this refresh.
            UserManager.getInstance(this).forceUpdateUserData(new UserManager.ActionCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "Force updated user data successfully");
                }

                @Override
                public void onError(String error) {
                    Log.e(TAG, "Error force updating user data: " + error);
                }
            });
        } else {
            Log.d(TAG, "Current user is null");
        }

        // Create a custom view for the dialog
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_likes_list, null);
        builder.setView(dialogView);

        // Initialize views
        RecyclerView likesRecyclerView = dialogView.findViewById(R.id.likes_recycler_view);
        ProgressBar progressBar = dialogView.findViewById(R.id.progress_bar);
        TextView emptyText = dialogView.findViewById(R.id.empty_text);

        // Setup RecyclerView
        likesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter is created for each opening; the dialog keeps no state between openings.
        LikesAdapter likesAdapter = new LikesAdapter(this);
        likesRecyclerView.setAdapter(likesAdapter);

        // Show loading state
        progressBar.setVisibility(View.VISIBLE);
        likesRecyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        // Load user details
        communityManager.getUserInfoByIds(post.getLikedBy(), new CommunityManager.UserInfoCallback() {
            @Override
            public void onSuccess(List<UserInfo> users) {
                progressBar.setVisibility(View.GONE);
                Log.d(TAG, "Received " + users.size() + " user details");
                
                // Debug: Log each user's information
                for (UserInfo user : users) {
                    Log.d(TAG, "User: ID=" + user.getId() + ", Name=" + user.getName() + ", Photo=" + (user.getPhotoUrl() != null ? "present" : "null"));
                }
                
                // Users can come back empty even though likedBy was not, for example if the lookup
                // finds none of the ids; the empty text covers that case.
                if (users.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                    likesRecyclerView.setVisibility(View.GONE);
                                } else {
                    likesAdapter.updateUsers(users);
                    emptyText.setVisibility(View.GONE);
                    likesRecyclerView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(String error) {
                progressBar.setVisibility(View.GONE);
                emptyText.setText("Error: " + error);
                emptyText.setVisibility(View.VISIBLE);
                likesRecyclerView.setVisibility(View.GONE);
                Toast.makeText(CommunityActivity.this, "Error loading users: " + error, Toast.LENGTH_SHORT).show();
            }
        });

        // The dialog is created and shown right away, while the user lookup above may still be
        // running; its callback updates these already-visible views.
        builder.setPositiveButton("Close", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Manually request notification permission
     */
    public void requestNotificationPermissionManually() {
        // Public entry for code outside this activity. It does nothing until
        // setupNotificationPermission has created the helper during onCreate.
        if (permissionHelper != null) {
            permissionHelper.requestNotificationPermission();
        }
    }

    /**
     * Check if notification permission is granted
     */
    public boolean isNotificationPermissionGranted() {
        // Returns false while the helper is null, before onCreate has finished setup, and
        // otherwise reports the helper's view of the permission.
        return permissionHelper != null && permissionHelper.isNotificationPermissionGranted();
    }
}
