/*
 * Shows one post's comments in a full-screen dialog and lets a logged-in user add a comment.
 * onCreate binds the views, attaches a CommentAdapter that reports back to this dialog, wires the
 * buttons, and then asks CommunityManager for the post's comments. The load callback fills the
 * adapter and shows either the list or the empty label. Sending a comment trims the input, checks
 * login and disables the send button until createComment answers. On success it clears the input
 * and reloads the whole list.
 */
package com.oblatix.odiatoodiadictionary.community.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.community.adapters.CommentAdapter;
import com.oblatix.odiatoodiadictionary.community.models.Comment;
import com.oblatix.odiatoodiadictionary.community.models.Post;
import com.oblatix.odiatoodiadictionary.community.utils.CommunityManager;

import java.util.List;

public class CommentsDialog extends Dialog implements CommentAdapter.CommentActionListener {

    private static final String TAG = "CommentsDialog";

    /**
     * Only its id is used, both for loading comments and for attaching a new comment.
     */
    private Post post;
    /**
     * Shared instance that loads comments, creates them and reports login state.
     */
    private CommunityManager communityManager;

    // UI Components
    private RecyclerView commentsRecyclerView;
    /**
     * Created in setupRecyclerView; each successful load replaces its whole contents.
     */
    private CommentAdapter commentAdapter;
    private TextView emptyComments;
    private EditText commentInput;
    private ImageButton sendButton;
    private ImageButton closeButton;

    public CommentsDialog(Context context, Post post) {
        // Passes a Material no-action-bar dialog theme; the window is stretched to full screen
        // later in onCreate.
        super(context, android.R.style.Theme_Material_Dialog_NoActionBar);
        this.post = post;
        this.communityManager = CommunityManager.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initializeViews, because findViewById only finds views once the layout
        // is set.
        setContentView(R.layout.dialog_comments);

        // Set dialog to fullscreen
        if (getWindow() != null) {
            // Done after setContentView; getWindow can return null, hence the guard.
            getWindow().setLayout(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT
            );
        }

        // The order matters: views first, then the adapter on the recycler, then listeners that
        // use both, and only then the load that fills them.
        initializeViews();
        setupRecyclerView();
        setupClickListeners();
        loadComments();
    }

    private void initializeViews() {
        commentsRecyclerView = findViewById(R.id.comments_recycler_view);
        emptyComments = findViewById(R.id.empty_comments);
        commentInput = findViewById(R.id.comment_input);
        sendButton = findViewById(R.id.send_button);
        closeButton = findViewById(R.id.close_button);
    }

    private void setupRecyclerView() {
        // Passing this routes per-comment menu clicks to onCommentMenuClick.
        commentAdapter = new CommentAdapter(getContext(), this);
        commentsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        commentsRecyclerView.setAdapter(commentAdapter);
    }

    private void setupClickListeners() {
        // Close button
        closeButton.setOnClickListener(v -> dismiss());

        // Send comment button
        sendButton.setOnClickListener(v -> {
            // Text that is empty or only whitespace does nothing, with no message shown.
            String content = commentInput.getText().toString().trim();
            if (!content.isEmpty()) {
                // Login is checked only at send time, so a logged-out user can still read the
                // comments.
                if (communityManager.isUserLoggedIn()) {
                    postComment(content);
                } else {
                    Toast.makeText(getContext(), "Please login to comment", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Enter key to send
        commentInput.setOnEditorActionListener((v, actionId, event) -> {
            // Every editor action goes through the send button, so the same empty-text and login
            // checks apply. While a comment is being posted the button is disabled and the action
            // sends nothing. Returning true consumes the action.
            if (sendButton.isEnabled()) sendButton.performClick();
            return true;
        });
    }

    private void loadComments() {
        Log.d(TAG, "Loading comments for post: " + post.getId());

        communityManager.loadComments(post.getId(), new CommunityManager.CommentCallback() {
            @Override
            public void onSuccess(List<Comment> comments) {
                Log.d(TAG, "Comments loaded: " + comments.size());

                // The adapter gets the full list from each load, not only newly added comments.
                commentAdapter.updateComments(comments);

                // Show/hide empty state
                if (comments.isEmpty()) {
                    emptyComments.setVisibility(View.VISIBLE);
                    commentsRecyclerView.setVisibility(View.GONE);
                } else {
                    emptyComments.setVisibility(View.GONE);
                    commentsRecyclerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Error loading comments: " + error);
                // On failure the views are left as they were, so any earlier list stays visible.
                Toast.makeText(getContext(), "Failed to load comments", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void postComment(String content) {
        Log.d(TAG, "Posting comment: " + content);

        // Disable send button while posting
        sendButton.setEnabled(false);

        communityManager.createComment(post.getId(), content, new CommunityManager.ActionCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Comment posted successfully");

                // Clear input
                commentInput.setText("");
                // Re-enabled only after the input is cleared, so the posted text cannot be sent
                // again by a quick tap.
                sendButton.setEnabled(true);

                // Reload comments
                loadComments();

                Toast.makeText(getContext(), "Comment posted!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Error posting comment: " + error);
                // The input text is kept on failure, so the user can retry without retyping.
                sendButton.setEnabled(true);
                Toast.makeText(getContext(), "Failed to post comment: " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // CommentActionListener Implementation
    @Override
    public void onCommentMenuClick(Comment comment, int position, View view) {
        Toast.makeText(getContext(), "Comment menu coming soon!", Toast.LENGTH_SHORT).show();
    }
}
