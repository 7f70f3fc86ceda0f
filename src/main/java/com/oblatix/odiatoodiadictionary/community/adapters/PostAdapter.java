/*
 * Feed adapter over its own copy of the posts: updatePosts replaces the list, addPosts appends a
 * page and updatePost swaps one item. Binding reads the signed-in user from CommunityManager to
 * mark the like button and wires each button to the PostActionListener. It also starts an
 * asynchronous comment load whose result fills the row's nested CommentAdapter. The comment button
 * opens a CommentsDialog for the post and reports onCommentClick only when that dialog is
 * dismissed. Positions passed to the listener are read from the holder at click time.
 */
package com.oblatix.odiatoodiadictionary.community.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseUser;
import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.community.dialogs.CommentsDialog;
import com.oblatix.odiatoodiadictionary.community.models.Comment;
import com.oblatix.odiatoodiadictionary.community.models.Post;
import com.oblatix.odiatoodiadictionary.community.utils.CommunityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Community feed rows: author, text, pinned mark, like and comment counts and the post's comments.
 * Actions go to the PostActionListener; the comment button opens the post's CommentsDialog.
 */
public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> {
    private static final String TAG = "PostAdapter";
    private final Context context;
    private final PostActionListener listener;
    /**
     * Shared instance from getInstance, used for login checks, the current user and comment
     * loading.
     */
    private final CommunityManager communityManager;
    /**
     * Owned list; adapter positions index directly into it.
     */
    private final List<Post> posts = new ArrayList<>();

    public interface PostActionListener {
        void onLikeClick(Post post, int position);
        void onCommentClick(Post post, int position);
        void onShareClick(Post post, int position);
        void onLikeCountClick(Post post, int position);
        void onMenuClick(Post post, int position, View anchor);
        void onCommentMenuClick(Comment comment, int position, View anchor);
        void onLoginRequired(String action);
    }

    public PostAdapter(Context context, PostActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.communityManager = CommunityManager.getInstance(context);
    }

    public void updatePosts(List<Post> newPosts) {
        posts.clear();
        posts.addAll(newPosts);
        notifyDataSetChanged();
    }

    /**
     * Only the appended range is notified, so existing rows keep their state. With 20 posts and 10
     * more, rows 20 to 29 are inserted.
     */
    public void addPosts(List<Post> morePosts) {
        int start = posts.size();
        posts.addAll(morePosts);
        notifyItemRangeInserted(start, morePosts.size());
    }

    /**
     * Out-of-range positions, including -1 from a row being removed, are ignored instead of
     * throwing.
     */
    public void updatePost(int position, Post post) {
        if (position >= 0 && position < posts.size()) {
            posts.set(position, post);
            notifyItemChanged(position);
        }
    }

    /** Rebinding a post's row loads its comments again. */
    public void refreshCommentsForPost(String postId) {
        // Every post with a matching id is rebound, not just the first. Each post's getId must be
        // non-null, or equals throws.
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getId().equals(postId)) {
                notifyItemChanged(i);
            }
        }
    }

    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PostViewHolder(LayoutInflater.from(context).inflate(R.layout.item_post, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
        Post post = posts.get(position);
        // Read on every bind, so the like state follows sign-in changes whenever rows are redrawn.
        FirebaseUser user = communityManager.getCurrentUser();
        holder.author.setText(post.getAuthorName());
        holder.content.setText(post.getContent());
        holder.pinned.setVisibility(post.isPinned() ? View.VISIBLE : View.GONE);
        holder.likeCount.setText(String.valueOf(post.getLikeCount()));
        holder.commentCount.setText(String.valueOf(post.getCommentCount()));
        // Activated only when a user is signed in, the post has a likedBy list and that list holds
        // the user's uid. A null list counts as not liked.
        holder.likeButton.setActivated(user != null && post.getLikedBy() != null
                && post.getLikedBy().contains(user.getUid()));

        holder.likeButton.setOnClickListener(v -> {
            // Login is checked at click time. A signed-out tap calls onLoginRequired with a short
            // action text instead of liking.
            if (communityManager.isUserLoggedIn()) {
                listener.onLikeClick(post, holder.getAdapterPosition());
            } else {
                listener.onLoginRequired("like posts");
            }
        });
        holder.likeCount.setOnClickListener(v -> listener.onLikeCountClick(post, holder.getAdapterPosition()));
        holder.commentButton.setOnClickListener(v -> {
            CommentsDialog dialog = new CommentsDialog(context, post);
            // onCommentClick fires only after the dialog closes, and the position is read at that
            // moment.
            dialog.setOnDismissListener(d -> listener.onCommentClick(post, holder.getAdapterPosition()));
            dialog.show();
        });
        holder.shareButton.setOnClickListener(v -> listener.onShareClick(post, holder.getAdapterPosition()));
        holder.menuButton.setOnClickListener(v -> listener.onMenuClick(post, holder.getAdapterPosition(), v));

        // Each bind starts a new load. When it arrives, the callback writes into this holder's
        // nested adapter. A failure is only logged, and the rows the nested adapter already holds
        // stay shown.
        communityManager.loadComments(post.getId(), new CommunityManager.CommentCallback() {
            @Override
            public void onSuccess(List<Comment> comments) {
                holder.commentAdapter.updateComments(comments);
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Error loading comments: " + error);
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Inner rather than static, because it uses the adapter's context and listener to build the
     * nested comment list.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {
        final TextView author;
        final TextView content;
        final View pinned;
        final View likeButton;
        final TextView likeCount;
        final View commentButton;
        final TextView commentCount;
        final View shareButton;
        final View menuButton;
        final CommentAdapter commentAdapter;

        PostViewHolder(View view) {
            super(view);
            author = view.findViewById(R.id.post_author);
            content = view.findViewById(R.id.post_content);
            pinned = view.findViewById(R.id.pinned_label);
            likeButton = view.findViewById(R.id.like_button);
            likeCount = view.findViewById(R.id.like_count);
            commentButton = view.findViewById(R.id.comment_button);
            commentCount = view.findViewById(R.id.comment_count);
            shareButton = view.findViewById(R.id.share_button);
            menuButton = view.findViewById(R.id.menu_button);
            RecyclerView comments = view.findViewById(R.id.post_comments);
            comments.setLayoutManager(new LinearLayoutManager(context));
            // Comment menu taps bypass this adapter and go straight to the feed listener's
            // onCommentMenuClick.
            commentAdapter = new CommentAdapter(context, listener::onCommentMenuClick);
            comments.setAdapter(commentAdapter);
        }
    }
}
