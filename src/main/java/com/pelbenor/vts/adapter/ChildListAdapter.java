/*
 * Adapter that lists ChildAccountsDetails rows as "id - name" over "mobile / email", reusing rows
 * through a tagged ViewHolder. A tap builds an AddChildFragment with the row's account under
 * "childAccount". It sets the list fragment as the target with request code 101 and asks
 * DashboardActivity to add it under "EDIT_CHILD_ACCOUNT". AddChildFragment uses that target to
 * hide the list's menu and to reload the list after a successful save.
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
import com.pelbenor.vts.fragment.AddChildFragment;
import com.pelbenor.vts.fragment.ChildAccountListFragment;
import com.pelbenor.vts.pojo.ChildAccountsDetails;

import java.util.ArrayList;

/**
 * The child accounts; a tap opens the account in AddChildFragment to edit it.
 */
public class ChildListAdapter extends BaseAdapter {
    /**
     * Must be a DashboardActivity: the click handler casts it, and any other Context throws
     * ClassCastException on a tap.
     */
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<ChildAccountsDetails> childAccountArrayList;
    private final ChildAccountListFragment childAccountListFragment;

    public ChildListAdapter(Context context, ArrayList<ChildAccountsDetails> childAccountArrayList, ChildAccountListFragment childAccountListFragment) {
        this.context = context;
        this.childAccountArrayList = childAccountArrayList;
        this.childAccountListFragment = childAccountListFragment;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return childAccountArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return childAccountArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_child_account, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.txtChildTitle);
            holder.contact = convertView.findViewById(R.id.txtChildContact);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ChildAccountsDetails child = childAccountArrayList.get(position);
        // Account "C7" named "North" shows "C7 - North".
        holder.title.setText(child.getAccountId() + " - " + child.getAccountName());
        holder.contact.setText(child.getMobile() + " / " + child.getEmail());
        // The listener is set on every bind and replaces the recycled row's old one, so a tap
        // always opens the child now shown in that row.
        convertView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("childAccount", child);
            AddChildFragment fragment = new AddChildFragment();
            fragment.setArguments(bundle);
            // The target lets AddChildFragment reach this list fragment later.
            fragment.setTargetFragment(childAccountListFragment, 101);
            ((DashboardActivity) context).addFragment(fragment, "EDIT_CHILD_ACCOUNT");
        });
        return convertView;
    }

    static class ViewHolder {
        TextView title, contact;
    }
}
