/*
 * Adapter over a list owned by its caller. It keeps the reference rather than a copy, so the
 * caller changes that list and then calls the adapter's notify methods. Each row shows the message
 * and, when a timestamp exists, a time relative to now.
 */
package com.oblatix.odiatoodiadictionary.community.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.community.models.Notification;

import java.util.List;

/** Shows the list it is given; the owner refills that list and notifies. */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    private final Context context;
    /**
     * Same instance the caller holds, and both the item count and the rows read it directly. A
     * change made without a notify call leaves the view out of step.
     */
    private final List<Notification> notifications;

    public NotificationAdapter(Context context, List<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NotificationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        Notification notification = notifications.get(position);
        holder.message.setText(notification.getMessage());
        // A null timestamp shows empty text. Otherwise the time in milliseconds is formatted
        // relative to now, so a timestamp three minutes old shows "3 minutes ago".
        holder.time.setText(notification.getTimestamp() == null ? ""
                : DateUtils.getRelativeTimeSpanString(notification.getTimestamp().getTime()));
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    static class NotificationViewHolder extends RecyclerView.ViewHolder {
        final TextView message;
        final TextView time;

        NotificationViewHolder(View view) {
            super(view);
            message = view.findViewById(R.id.notification_message);
            time = view.findViewById(R.id.notification_time);
        }
    }
}
