/*
 * Shows the alerts for one vehicle and lets the user open each alert's details. onCreateView reads
 * the VehicleData argument, registers a reload receiver and calls getAllAlerts. getAllAlerts sends
 * a GET with the stored account credentials and the vehicle's IMEI, parses the "alert_details"
 * array into mListAlertTypeResponses and binds an AlertsAdapter to it. A tap passes the chosen
 * alert and the vehicle to AlertDetailsFragment, and the notify menu item opens
 * PushNotificationFragment. While this fragment is resumed the target fragment's options menu is
 * turned off; onDestroy turns it back on and unregisters the receiver.
 */
package com.pelbenor.vts.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelbenor.vts.R;
import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.adapter.AlertsAdapter;
import com.pelbenor.vts.pojo.AlertsDetails;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.pojo.VehicleData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.IOUtils;
import com.pelbenor.vts.utils.WebApis;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllAlertsListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private AppSettings mAppSettings;
    private ListView mListAlert;
    /**
     * Filled by the network callback and read by onItemClick. The adapter is built from this same
     * list, so a tapped position indexes the alert that was shown.
     */
    private ArrayList<AlertsDetails> mListAlertTypeResponses;
    private VehicleData mVehicleData;
    /**
     * Registered in onCreateView and unregistered in onDestroy, so a reload broadcast can refetch
     * for as long as the fragment exists.
     */
    private RefreshReceiver mRefreshReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_alerts_list, container, false);
        IntentFilter reloadFilter =
                new IntentFilter(Constants.INTENT_ACTION_RELOAD);
        mRefreshReceiver = new RefreshReceiver();
        getActivity().registerReceiver(mRefreshReceiver, reloadFilter);
        mAppSettings = new AppSettings(getActivity());
        mListAlert = (ListView) view.findViewById(R.id.allAlertsListView);
        mListAlert.setOnItemClickListener(this);
        // The arguments must carry the vehicle under this key; a missing Bundle or vehicle leads
        // to a NullPointerException in getAllAlerts at getImei.
        mVehicleData = (VehicleData) getArguments().get(Constants.intent_VehicleData);
        // The request runs asynchronously, so the list view starts empty and is filled when the
        // response arrives.
        getAllAlerts();
        return view;
    }

    private void getAllAlerts() {
        UserData userData = mAppSettings.getUser();
        ContentValues values = new ContentValues();
        values.put("accountid", userData.getAccountId());
        values.put("password", userData.getPassword());
        values.put("imei", mVehicleData.getImei());

        // Each call creates and shows its own spinner, and both callbacks dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
        // The background is set on the window before show() so the dialog appears white from the
        // start.
        progressDialog.getWindow().setBackgroundDrawable(colorDrawable);
        progressDialog.setMessage("Loading Alerts ...");
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        // A fresh list on every call means a reload replaces the earlier alerts instead of adding
        // to them.
        mListAlertTypeResponses = new ArrayList<>();
        String URL = Constants.GET_ALERTS_DETAILS_URL + IOUtils.getQuery(values);
        WebApis.ApiCall(getActivity(), URL, null, null, Request.Method.GET, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                progressDialog.dismiss();
                JSONObject jsonObject = (JSONObject) response;
                Gson gson = new Gson();
                try {
                    // A response without "alert_details" is treated as a server message and shown
                    // as a toast; if "message" is also missing, getString throws and the stack
                    // trace is only printed.
                    if (jsonObject.has("alert_details")) {
                        JSONArray alerts = jsonObject.getJSONArray("alert_details");
                        for (int i = 0; i < alerts.length(); i++) {
                            // Each element is turned back into JSON text and parsed by Gson,
                            // keeping server order; an array of three objects gives three list
                            // entries, indexes 0 to 2.
                            mListAlertTypeResponses.add(gson.fromJson(alerts.getJSONObject(i) + "", AlertsDetails.class));
                        }

                        // A new adapter is set on every successful load. An empty array leaves the
                        // list view blank.
                        mListAlert.setAdapter(new AlertsAdapter(getActivity(), mListAlertTypeResponses));
                    } else {
                        IOUtils.showToast(getActivity(), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                IOUtils.showToast(getActivity(), error.getMessage());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Fragment fragment = new AlertDetailsFragment();
        // The vehicle goes along with the alert so the details screen has both.
        fragment.setTargetFragment(AllAlertsListFragment.this, 101);
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.intent_alertresponse, mListAlertTypeResponses.get(position));
        bundle.putSerializable(Constants.intent_VehicleData, mVehicleData);
        fragment.setArguments(bundle);
        ((DashboardActivity) getActivity()).addFragment(fragment, "ALERTDETAILS");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the notify item opens a screen; every item, this one included, is still passed to
        // the superclass.
        if (item.getItemId() == R.id.notify) {
            Fragment fragment = new PushNotificationFragment();
            fragment.setTargetFragment(AllAlertsListFragment.this, 101);
            ((DashboardActivity) getActivity()).addFragment(fragment, "NOTIFICATION");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs a target fragment; with none set, getTargetFragment() returns null and this line
        // throws.
        getTargetFragment().setHasOptionsMenu(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the target's menu before unregistering the receiver; a null target would throw
        // here and skip the unregister.
        getTargetFragment().setHasOptionsMenu(true);
        getActivity().unregisterReceiver(mRefreshReceiver);
    }

    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refetches only after the vehicle has been read from the arguments.
            if (mVehicleData != null) {
                getAllAlerts();
            }
        }
    }
}
