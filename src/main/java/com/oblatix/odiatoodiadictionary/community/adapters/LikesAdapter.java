/*
 * Adapter for a plain list of users. updateUsers replaces the adapter's own copy of the list and
 * redraws all rows, and each row shows only the name of the UserInfo at its position.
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
import com.oblatix.odiatoodiadictionary.community.models.UserInfo;

import java.util.ArrayList;
import java.util.List;

/** Lists the names of the users who liked a post. */
public class LikesAdapter extends RecyclerView.Adapter<LikesAdapter.UserViewHolder> {
    private final Context context;
    private final List<UserInfo> users = new ArrayList<>();

    public LikesAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies into the owned list, so later changes to newUsers do not reach the rows until the
     * next call.
     */
    public void updateUsers(List<UserInfo> newUsers) {
        users.clear();
        users.addAll(newUsers);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.item_like_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        // Only the name is bound; the id and photo URL are not used here.
        holder.name.setText(users.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        UserViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.user_name);
        }
    }
}
