/*
 * RecyclerView adapter that shows each PushNotificationDB's message and its date, formatted by
 * IOUtils.getDate. An optional OnCardItemClick receives the position and view of a tapped row.
 */
package com.pelbenor.vts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbenor.vts.R;
import com.pelbenor.vts.listener.OnCardItemClick;
import com.pelbenor.vts.pojo.PushNotificationDB;
import com.pelbenor.vts.utils.IOUtils;

import java.util.ArrayList;

/**
 * The notifications: message and date (the date arrives as Unix seconds).
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<PushNotificationDB> notificationList;
    /**
     * May stay null; taps are then ignored.
     */
    private OnCardItemClick myClickListener;

    public NotificationAdapter(Context context, ArrayList<PushNotificationDB> notificationList) {
        this.context = context;
        this.notificationList = notificationList;
    }

    public void setOnItemClickListener(OnCardItemClick myClickListener) {
        this.myClickListener = myClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PushNotificationDB notification = notificationList.get(position);
        holder.message.setText(notification.getMessage());
        // The date string holds Unix seconds, and multiplying by 1000 gives milliseconds:
        // "1700000000" becomes 1700000000000. A null or non-numeric date throws
        // NumberFormatException.
        holder.date.setText(IOUtils.getDate(Long.parseLong(notification.getDate()) * 1000));
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    /**
     * An inner class so it can read the adapter's current listener; the click handler is attached
     * once per holder, not per bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView message, date;

        ViewHolder(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.txtMessage);
            date = itemView.findViewById(R.id.txtDate);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Checked at tap time, so a listener set after rows exist still takes effect.
            if (myClickListener != null) {
                myClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }
}
