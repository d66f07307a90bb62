/*
 * Adapter that shows one list row per AlertsDetails. getView reuses rows through a ViewHolder kept
 * in the view's tag and turns the status and value into one text.
 */
package com.pelbenor.vts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbenor.vts.R;
import com.pelbenor.vts.pojo.AlertsDetails;

import java.util.ArrayList;

/**
 * One row per alert of a vehicle: its name, on or off, and its value when it has one.
 */
public class AlertsAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied; the caller changes it and must notify the adapter.
     */
    private final ArrayList<AlertsDetails> alerts;

    public AlertsAdapter(Context context, ArrayList<AlertsDetails> alerts) {
        this.alerts = alerts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return alerts.size();
    }

    @Override
    public Object getItem(int position) {
        return alerts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; storing the holder as the tag
        // spares later binds the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_alert, parent, false);
            holder = new ViewHolder();
            holder.txtAlertName = convertView.findViewById(R.id.txtAlertName);
            holder.txtAlertStatus = convertView.findViewById(R.id.txtAlertStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AlertsDetails alert = alerts.get(position);
        // Only the exact string "1" means On; null, "0" or anything else shows Off. Status "1"
        // with value "50" gives "On (50)"; status "0" with an empty value gives "Off".
        String status = "1".equals(alert.getAlertStatus()) ? "On" : "Off";
        if (!TextUtils.isEmpty(alert.getAlertValue())) {
            status += " (" + alert.getAlertValue() + ")";
        }
        holder.txtAlertName.setText(alert.getAlertName());
        holder.txtAlertStatus.setText(status);
        return convertView;
    }

    static class ViewHolder {
        TextView txtAlertName;
        TextView txtAlertStatus;
    }
}
