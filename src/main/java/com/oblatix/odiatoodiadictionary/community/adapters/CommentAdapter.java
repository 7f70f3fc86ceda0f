/*
 * RecyclerView adapter for a post's comments. The owner replaces the whole list through
 * updateComments, which copies the given items into the adapter's own list and redraws every row.
 * Binding fills in the author and text, and routes a tap on the row's menu view to the listener
 * with the comment and its current adapter position.
 */
package com.oblatix.odiatoodiadictionary.community.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.community.models.Comment;

import java.util.ArrayList;
import java.util.List;

/** Lists a post's comments; the menu view of each goes to the listener. */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    private final Context context;
    private final CommentActionListener listener;
    /**
     * Owned copy, so later changes to the caller's list do not reach the rows until the next
     * updateComments call.
     */
    private final List<Comment> comments = new ArrayList<>();

    public interface CommentActionListener {
        void onCommentMenuClick(Comment comment, int position, View view);
    }

    public CommentAdapter(Context context, CommentActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * No per-item diff is computed, so notifyDataSetChanged redraws every row after the list is
     * replaced.
     */
    public void updateComments(List<Comment> newComments) {
        comments.clear();
        comments.addAll(newComments);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false lets layout params come from the
        // parent while RecyclerView attaches the view itself.
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        Comment comment = comments.get(position);
        holder.author.setText(comment.getAuthorName());
        holder.content.setText(comment.getContent());
        // getAdapterPosition is read at click time rather than bind time, so the position stays
        // correct after rows above it shift. It can be NO_POSITION (-1) while the row is being
        // removed.
        holder.menu.setOnClickListener(v ->
                listener.onCommentMenuClick(comment, holder.getAdapterPosition(), v));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class CommentViewHolder extends RecyclerView.ViewHolder {
        final TextView author;
        final TextView content;
        final View menu;

        CommentViewHolder(View view) {
            super(view);
            author = view.findViewById(R.id.comment_author);
            content = view.findViewById(R.id.comment_content);
            menu = view.findViewById(R.id.comment_menu_button);
        }
    }
}
