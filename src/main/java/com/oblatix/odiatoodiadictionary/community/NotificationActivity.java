/*
 * Lists the signed-in user's notifications and marks them all read once a non-empty list is shown.
 * onCreate must look up the views, then set up the adapter, then load, because the load callbacks
 * touch both the views and the adapter. The adapter is built over this activity's own
 * notifications list, so the success callback refills that same list in place and notifies the
 * adapter instead of creating a new one. Without a signed-in user the screen closes before any
 * request is made.
 */
package com.oblatix.odiatoodiadictionary.community;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.community.adapters.NotificationAdapter;
import com.oblatix.odiatoodiadictionary.community.models.Notification;
import com.oblatix.odiatoodiadictionary.community.utils.NotificationManager;
import com.oblatix.odiatoodiadictionary.utils.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BaseActivity {
    private static final String TAG = "NotificationActivity";
    
    private RecyclerView notificationsRecyclerView;
    private ProgressBar loadingProgress;
    private LinearLayout emptyState;
    private NotificationAdapter notificationAdapter;
    private NotificationManager notificationManager;
    /**
     * The adapter holds this list by reference, so replace its contents and never the list itself,
     * or the adapter keeps showing the old entries.
     */
    private List<Notification> notifications = new ArrayList<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        
        initializeViews();
        setupRecyclerView();
        loadNotifications();
    }
    
    private void initializeViews() {
        notificationsRecyclerView = findViewById(R.id.notifications_recycler_view);
        loadingProgress = findViewById(R.id.loading_progress);
        emptyState = findViewById(R.id.empty_state);
        
        findViewById(R.id.back_button).setOnClickListener(v -> finish());

        notificationManager = NotificationManager.getInstance(this);
    }
    
    private void setupRecyclerView() {
        notificationAdapter = new NotificationAdapter(this, notifications);
        notificationsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        notificationsRecyclerView.setAdapter(notificationAdapter);
    }
    
    private void loadNotifications() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no Firebase user there is no uid to query, so the activity closes instead of
        // showing an empty state.
        if (currentUser == null) {
            finish();
            return;
        }
        
        loadingProgress.setVisibility(View.VISIBLE);
        
        // Both callbacks hide the spinner, and the result decides whether the list or the empty
        // state is visible.
        notificationManager.getUserNotifications(currentUser.getUid(), new NotificationManager.NotificationCallback() {
            @Override
            public void onSuccess(List<Notification> notificationList) {
                loadingProgress.setVisibility(View.GONE);
                notifications.clear();
                notifications.addAll(notificationList);
                notificationAdapter.notifyDataSetChanged();
                
                // An empty result shows the empty state and skips marking anything read, since
                // there is nothing to mark.
                if (notifications.isEmpty()) {
                    emptyState.setVisibility(View.VISIBLE);
                    notificationsRecyclerView.setVisibility(View.GONE);
                } else {
                    // Marking read runs only after a non-empty list is shown, and its outcome is
                    // only logged, so a failure leaves the displayed list unchanged.
                    emptyState.setVisibility(View.GONE);
                    notificationsRecyclerView.setVisibility(View.VISIBLE);
                    
                    // Mark all as read when viewed
                    notificationManager.markAllNotificationsAsRead(currentUser.getUid(), new NotificationManager.ActionCallback() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "All notifications marked as read");
                        }
                        
                        @Override
                        public void onError(String error) {
                            Log.e(TAG, "Error marking notifications as read: " + error);
                        }
                    });
                }
            }
            
            @Override
            public void onError(String error) {
                // A failed load looks the same to the user as an empty list, and the error text
                // goes only to the log.
                loadingProgress.setVisibility(View.GONE);
                emptyState.setVisibility(View.VISIBLE);
                notificationsRecyclerView.setVisibility(View.GONE);
                Log.e(TAG, "Error loading notifications: " + error);
            }
        });
    }
}
