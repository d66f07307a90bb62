/*
 * RecyclerView adapter over DriverDetail rows: the vehicle's device id, the driver name and the
 * mobile number. A tap passes the row's current position and its DriverDetail to the
 * OnDriverItemClick given at construction.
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
import com.pelbenor.vts.pojo.DriverDetail;

import java.util.ArrayList;

/**
 * One row per vehicle with its driver; a tap hands the row to OnDriverItemClick.
 */
public class DriverListAdapter extends RecyclerView.Adapter<DriverListAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<DriverDetail> driverList;
    /**
     * Must not be null; every row's click calls it.
     */
    private final OnDriverItemClick itemClick;

    public DriverListAdapter(Context context, ArrayList<DriverDetail> driverList, OnDriverItemClick itemClick) {
        this.context = context;
        this.driverList = driverList;
        this.itemClick = itemClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_driver, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DriverDetail detail = driverList.get(position);
        String name = detail.getDriverName();
        holder.vehicle.setText(detail.getDeviceId());
        // A null or blank name, such as "  ", shows "Add Driver" instead.
        holder.name.setText(name == null || name.trim().isEmpty() ? "Add Driver" : name);
        holder.mobile.setText(detail.getMobilenumber());
        // The position is read at click time, so it follows moves made after binding; it is
        // RecyclerView.NO_POSITION (-1) while the row is being removed. detail is the item bound
        // here.
        holder.itemView.setOnClickListener(v -> itemClick.onIemClick(holder.getAdapterPosition(), detail));
    }

    @Override
    public int getItemCount() {
        return driverList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView vehicle, name, mobile;

        ViewHolder(View itemView) {
            super(itemView);
            vehicle = itemView.findViewById(R.id.txtDriverVehicle);
            name = itemView.findViewById(R.id.txtDriverName);
            mobile = itemView.findViewById(R.id.txtDriverMobile);
        }
    }

    public interface OnDriverItemClick {
        void onIemClick(int position, DriverDetail detail);
    }
}
