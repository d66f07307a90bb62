/*
 * Shows a list of vehicle names and narrows it to those containing typed text. The constructor
 * points both the full list and the shown list at the one list passed in. filter builds a fresh
 * list of matches and swaps it in as the shown list. The full list stays intact as the source for
 * later searches, and getCount, getItem and getView all read the shown list.
 */
package com.pelbenor.vts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbenor.vts.R;

import java.util.ArrayList;
import java.util.Locale;

public class SearchAdapter extends BaseAdapter {
    private static AdapterView.OnItemClickListener myClickListener;
    private final LayoutInflater inflater;
    private final Context mContext;
    private final ArrayList<String> vehicleNamesList;
    private ArrayList<String> vehicleNames = null;

    public SearchAdapter(Context context, ArrayList<String> vehicleNames) {
        mContext = context;
        this.vehicleNames = vehicleNames;
        vehicleNamesList = vehicleNames;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return vehicleNames.size();
    }

    @Override
    public String getItem(int position) {
        return vehicleNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions in the current shown list, so they change whenever filter runs.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when no view is recycled, and its TextView is cached in the tag
        // for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_list, null);
            holder.names = (TextView) convertView.findViewById(R.id.product_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set the  product_name in TextView
        holder.names.setText(vehicleNames.get(position));

        return convertView;
    }

    // Keeps only the names containing the given text, ignoring case
    public void filter(String charText) {
        // Both sides are lowercased, so case never affects a match. For example "AB" becomes "ab"
        // and keeps "Truck AB1" but not "Car". Empty text restores every name.
        charText = charText.toLowerCase(Locale.getDefault());
        ArrayList<String> searchList = new ArrayList<>();
        if (charText.length() == 0) {
            searchList.addAll(vehicleNamesList);
        } else {
            for (String name : vehicleNamesList) {

                if (name.toLowerCase().contains(charText.toLowerCase())) {
                    searchList.add(name);
                }
            }
        }
        // Replacing the shown list rather than editing it leaves vehicleNamesList whole, and
        // notifyDataSetChanged redraws the rows from the new list.
        vehicleNames = searchList;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        TextView names;
    }

}
