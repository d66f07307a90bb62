/*
 * Adapter that lists MisResponse.Mis rows: the device id, then the IMEI and account on a second
 * line. A tap opens AddMisFragment with the row's account id, imei and device id and an "idEdit"
 * flag set to true. The list fragment is set as the target with request code 101, and
 * DashboardActivity adds the form under "ADD_MIS".
 */
package com.pelbenor.vts.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbenor.vts.R;
import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.api.response.MisResponse;
import com.pelbenor.vts.fragment.AddMisFragment;
import com.pelbenor.vts.fragment.MisListFragment;

import java.util.ArrayList;

/**
 * The devices with an MIS certificate; a tap opens the certificate in AddMisFragment to update it.
 */
public class MisListAdapter extends BaseAdapter {
    /**
     * Must be a DashboardActivity, since a tap casts it; any other Context throws
     * ClassCastException.
     */
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<MisResponse.Mis> misArrayList;
    private final MisListFragment misListFragment;

    public MisListAdapter(Context context, ArrayList<MisResponse.Mis> misArrayList, MisListFragment misListFragment) {
        this.context = context;
        this.misArrayList = misArrayList;
        this.misListFragment = misListFragment;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return misArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return misArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_mis, parent, false);
            holder = new ViewHolder();
            holder.device = convertView.findViewById(R.id.txtMisDevice);
            holder.imei = convertView.findViewById(R.id.txtMisImei);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MisResponse.Mis mis = misArrayList.get(position);
        holder.device.setText(mis.getDeviceId());
        // IMEI "123" on account "A1" shows "IMEI: 123   Account: A1".
        holder.imei.setText("IMEI: " + mis.getImei() + "   Account: " + mis.getAccountId());
        // Rebound on every bind, so a recycled row opens its current certificate. Only these four
        // values are passed; the argument keys must match the ones AddMisFragment reads.
        convertView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("accountId", mis.getAccountId());
            bundle.putSerializable("imei", mis.getImei());
            bundle.putSerializable("deviceId", mis.getDeviceId());
            bundle.putSerializable("idEdit", true);
            AddMisFragment fragment = new AddMisFragment();
            fragment.setArguments(bundle);
            fragment.setTargetFragment(misListFragment, 101);
            ((DashboardActivity) context).addFragment(fragment, "ADD_MIS");
        });
        return convertView;
    }

    static class ViewHolder {
        TextView device, imei;
    }
}
