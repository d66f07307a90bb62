/*
 * Shows the signed-in user's notifications in a vertical list and lets them clear all
 * notifications from an options-menu item. onCreateView reads the stored user and sets up the
 * RecyclerView. When a network is present it calls loadNotification, which fetches by account id
 * and password and fills a NotificationAdapter. The clear item asks for confirmation and then
 * calls deleteNotification, which hides the list and toasts the server's reply. While shown, the
 * fragment hides the options menu of its target fragment and shows it again when destroyed.
 */
package com.pelbenor.vts.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelbenor.vts.R;
import com.pelbenor.vts.adapter.NotificationAdapter;
import com.pelbenor.vts.api.response.NotificationResponse;
import com.pelbenor.vts.api.response.Response;
import com.pelbenor.vts.listener.OnCardItemClick;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.IOUtils;
import com.pelbenor.vts.utils.WebApis;

import java.util.ArrayList;

import org.json.JSONObject;

public class PushNotificationFragment extends Fragment {
    /**
     * Read once in onCreateView; its account id and password form the last two path segments of
     * both request URLs.
     */
    private UserData mUserData;
    private RecyclerView mRecyclerView;
    private Context mContext;
    /**
     * Stays null until a non-empty list has loaded, which is why deleteNotification checks it
     * before notifying.
     */
    private NotificationAdapter mAdapter;
    private View view;

    /**
     * Builds the fragment with an empty argument bundle; nothing in this class reads arguments
     * back.
     */
    public static PushNotificationFragment newInstance() {
        PushNotificationFragment fragment = new PushNotificationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the clear item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_push_notification, container, false);

        // The hosting activity serves as the context for settings, the layout manager, toasts and
        // the confirmation dialog.
        mContext = getActivity();

        AppSettings settings = new AppSettings(mContext);
        mUserData = settings.getUser();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(llm);

        // Without a network no request is made and only a toast is shown, so the list stays empty.
        if (IOUtils.isNetworkAvailable(mContext)) {
            loadNotification();
        } else {
            IOUtils.showToast(mContext, getString(R.string.internet_not));
        }


        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.notificationmenu, menu);
    }

    /*
     * Handling menu item click
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the clear item opens the dialog; every item, this one included, still returns the
        // superclass result.
        if (item.getItemId() == R.id.clear) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.dialog);
            builder.setTitle("Notifications");
            builder.setMessage("Do you want to clear all notifications?");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Without a network the dialog is left open, so the user can try YES again or
                    // press NO.
                    if (IOUtils.isNetworkAvailable(mContext)) {
                        deleteNotification();
                        dialog.dismiss();
                    } else {
                        IOUtils.showToast(mContext, getString(R.string.internet_not));
                    }

                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Hides the opening fragment's menu items while this list is on top; if no target
            // fragment was set, the resulting exception is swallowed.
            getTargetFragment().setMenuVisibility(false);
        } catch (Exception ex) {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Gives the target fragment its menu back; a missing target is swallowed the same way.
            getTargetFragment().setMenuVisibility(true);
        } catch (Exception ex) {
        }
    }

    //call webservice
    public void loadNotification() {
        // The path is the notification endpoint followed by accountId/password, so account 42 with
        // password p ends in 42/p.
        String url = Constants.GETNOTIFICATION + mUserData.getAccountId() + "/" + mUserData.getPassword();
        // the password is the last path segment and is kept out of the log
        Log.d("notification url :", "" + url.substring(0, url.lastIndexOf('/') + 1) + "****");
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        // The progress dialog is dismissed on every outcome: success with or without the details
        // key, and error.
        progressDialog.show();
        WebApis.ApiCall(getContext(), url, null, null, Request.Method.GET, response -> {
            JSONObject object = (JSONObject) response;
            Log.d("onResponse: ", String.valueOf(object));
            Gson gson = new Gson();
            // Only a reply carrying notificationDetails is parsed; any other JSON object just
            // closes the progress dialog and leaves the list as it was.
            if (object.has("notificationDetails")) {
                progressDialog.dismiss();
                NotificationResponse resp = gson.fromJson(response.toString(), NotificationResponse.class);
                // A null or empty list hides the RecyclerView instead of attaching an adapter;
                // each successful non-empty load builds a new adapter.
                if (resp.getNotificationDetails() != null && resp.getNotificationDetails().size() > 0) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mAdapter = new NotificationAdapter(getContext(), (ArrayList) resp.getNotificationDetails());
                    mRecyclerView.setAdapter(mAdapter);
                    mAdapter.setOnItemClickListener(myClickListener);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                }
            } else {
                progressDialog.dismiss();
            }
        }, error -> {
            progressDialog.dismiss();
            IOUtils.showToast(getContext(), error.getMessage());
        });
    }

    //call webservice
    public void deleteNotification() {
        // Same accountId/password path layout as loadNotification, with the delete endpoint as
        // prefix.
        String url = Constants.DELETENOTIFICATION + mUserData.getAccountId() + "/" + mUserData.getPassword();
        // the password is the last path segment and is kept out of the log
        Log.d("notification url :", "delete:" + url.substring(0, url.lastIndexOf('/') + 1) + "****");
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        progressDialog.show();
        WebApis.ApiCall(getContext(), url, null, null, Request.Method.GET, response -> {
            JSONObject object = (JSONObject) response;
            Gson gson = new Gson();
            // As when loading, the reply must carry notificationDetails; here it is parsed as a
            // plain Response whose notificationDetails value becomes the toast text.
            if (object.has("notificationDetails")) {
                progressDialog.dismiss();
                Response resp = gson.fromJson(response.toString(), Response.class);
                // mAdapter is null if no list had loaded; the RecyclerView is hidden in both
                // cases.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mRecyclerView.setVisibility(View.GONE);
                IOUtils.showToast(mContext, resp.getNotificationDetails());
            } else {
                progressDialog.dismiss();
            }
        }, error -> {
            progressDialog.dismiss();
            IOUtils.showToast(getContext(), error.getMessage());
        });
    }

    /**
     * Attached to every adapter built in loadNotification; its handler is empty, so item taps have
     * no effect.
     */
    private final OnCardItemClick myClickListener = new OnCardItemClick() {
        @Override
        public void onItemClick(int position, View v) {

        }
    };
}
