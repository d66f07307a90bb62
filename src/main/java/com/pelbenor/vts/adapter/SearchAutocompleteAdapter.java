/*
 * Supplies suggestions for an autocomplete field from a list of names, matching any name that
 * contains the typed text, whatever its case. The list passed in is handed to ArrayAdapter, whose
 * clear and add change that same list in place. tempItems keeps a copy taken at construction as
 * the full source for every search. The filter collects matches from tempItems, publishResults
 * refills the adapter with them, and getView then shows entries by reading items.
 */
package com.pelbenor.vts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchAutocompleteAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final int resource;
    private final ArrayList<String> items;
    private final ArrayList<String> tempItems;
    private ArrayList<String> filterList;

    public SearchAutocompleteAdapter(Context context, int resource, ArrayList<String> items) {
        super(context, resource, items);
        this.context = context;
        this.resource = resource;
        this.items = items;
        tempItems = new ArrayList<>(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as the TextView when one is offered; otherwise the resource
        // layout is inflated. Both casts need that layout's root to be a TextView.
        TextView autoCompleteTextView = (TextView) convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            autoCompleteTextView = (TextView) inflater.inflate(resource, parent, false);
        }
        // items is the list ArrayAdapter refills, so the position indexes the current suggestions
        // rather than the starting names.
        String item = items.get(position);
        if (item != null) {
            autoCompleteTextView.setText(item);
        }
        return autoCompleteTextView;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    private final Filter nameFilter = new Filter() {
        public CharSequence convertResultToString(String resultValue) {
            return resultValue;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint returns all the starting names. Otherwise "ab", for example,
            // matches "TRUCK AB" and "cab" but not "bus".
            if (constraint != null) {
                // Each call fills a list of its own, the one handed to publishResults, so a later
                // call can't change a list while it is being published.
                ArrayList<String> suggestions = new ArrayList<>();
                for (String vehicle : tempItems) {
                    if (vehicle.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(vehicle);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                FilterResults filterResults = new FilterResults();
                filterResults.values = tempItems;
                filterResults.count = tempItems.size();
                return filterResults;
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filterList = (ArrayList<String>) results.values;
            // With zero matches the previous suggestions stay in place. Otherwise the adapter is
            // cleared and refilled in filtered order, with a change notice after each add.
            if (results != null && results.count > 0) {
                clear();
                for (int i = 0; i < filterList.size(); i++) {
                    add(filterList.get(i));
                    notifyDataSetChanged();
                }
            }
        }
    };

}
