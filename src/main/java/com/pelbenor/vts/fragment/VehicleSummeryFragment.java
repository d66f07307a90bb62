/*
 * Shows how many cached vehicles fall into each status group and opens a detail list for the group
 * the user taps. onCreateView builds a localized Resources object from the saved language code and
 * binds the views. It then calls setData, which filters the vehicle list stored in AppSettings
 * into per-status lists and writes each count, and setLastScan, which shows the time since the
 * last scan. Tapping a row hands the matching list to a new AllVehicleDetailsFragment pushed onto
 * the back stack. The refresh button fetches vehicle data over the network with Volley, stores it
 * in AppSettings and reruns setData and setLastScan, so the lists read by onClick always reflect
 * the last successful setData.
 */
package com.pelbenor.vts.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.pelbenor.vts.R;
import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.api.response.VehicleResponse;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.pojo.VehicleData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.IOUtils;
import com.pelbenor.vts.utils.Localehelper;
import com.pelbenor.vts.utils.WebApis;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleSummeryFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private LinearLayout linAllVehicle;
    private LinearLayout linRunningVehicle;
    private LinearLayout linIdleVehicle;
    private LinearLayout linWaitingVehicle;
    private LinearLayout linInactiveVehicle;
    private LinearLayout linNoGps;
    private LinearLayout linUnlock;
    private TextView txtAll;
    private TextView txt_All;
    private TextView txtRunning;
    private TextView txt_Running;
    private TextView txtIdle;
    private TextView txt_Idle;
    private TextView txtWaiting;
    private TextView txt_Waiting;
    private TextView txtInactive;
    private TextView txt_Inactive;
    private TextView txt_renew;
    private TextView txtNoGps;
    private TextView txt_NoGps;
    private TextView txtLastScan;
    private TextView txtUnlock;
    private TextView txtName;
    private ImageView mImgWhatsApp;

    /**
     * These per-group lists stay null until setData runs with a non-null vehicle list, and are
     * replaced wholesale on every refresh.
     */
    private ArrayList<VehicleData> mListVehicleAll;
    private ArrayList<VehicleData> mListVehicleRunning;
    private ArrayList<VehicleData> mListVehicleIdel;
    private ArrayList<VehicleData> mListVehicleWaiting;
    private ArrayList<VehicleData> mListVehicleInactive;
    private ArrayList<VehicleData> mListVehicleNoGps;
    private ArrayList<VehicleData> mListVehicleUnlock;
    public FloatingActionButton btnrefresh;
    private Context mcontext;
    private AppSettings appSettings;
    private UserData mUserData;
    public static String RUNNING = "running";

    SharedPreferences preferences;
    Resources resources;

    public VehicleSummeryFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the two strings into the arguments bundle under ARG_PARAM1 and ARG_PARAM2.
     */
    public static VehicleSummeryFragment newInstance(String param1, String param2) {
        VehicleSummeryFragment fragment = new VehicleSummeryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called and the notification item does not
        // appear.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mcontext=getActivity();
        // AppSettings is built from the activity context; mcontext is replaced further down by the
        // localized context, and later toasts and the network call use that one.
        appSettings=new AppSettings(mcontext);
        mUserData=appSettings.getUser();

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // An empty string is the default when no language has been saved, and it is passed to
        // Localehelper unchanged.
        String code = preferences.getString("Language", "");
        Log.d("onCreateView: ",code);
        mcontext = Localehelper.setLocale(getContext(),code);
        // Labels are read from this Resources object so they follow the locale Localehelper
        // applied, not the activity's own configuration.
        resources=mcontext.getResources();

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_vehicle_summery, container, false);
        linAllVehicle=(LinearLayout)view.findViewById(R.id.linAll);
        linAllVehicle.setOnClickListener(this);

        linRunningVehicle=(LinearLayout)view.findViewById(R.id.linRunning);
        linRunningVehicle.setOnClickListener(this);

        linIdleVehicle=(LinearLayout)view.findViewById(R.id.linIdle);
        linIdleVehicle.setOnClickListener(this);

        linWaitingVehicle=(LinearLayout)view.findViewById(R.id.linWaiting);
        linWaitingVehicle.setOnClickListener(this);

        linInactiveVehicle=(LinearLayout)view.findViewById(R.id.linInactive);
        linInactiveVehicle.setOnClickListener(this);
        linNoGps=(LinearLayout)view.findViewById(R.id.linNoGps);
        linNoGps.setOnClickListener(this);
        linUnlock=(LinearLayout)view.findViewById(R.id.linUnlock);
        linUnlock.setOnClickListener(this);
        txtAll=(TextView)view.findViewById(R.id.txtAll);
        txt_All=(TextView)view.findViewById(R.id.all_txt);
        // Each label is set in code from the localized resources, overriding whatever text the
        // layout declares.
        txt_All.setText(resources.getString(R.string.all_txt));
        Log.d("onCreateView: ",resources.getString(R.string.all_txt));
        txtRunning=(TextView)view.findViewById(R.id.txtRunning);
        txt_Running=(TextView)view.findViewById(R.id.running_txt);
        txt_Running.setText(resources.getString(R.string.running_txt));
        txtIdle=(TextView)view.findViewById(R.id.txtIdle);
        txt_Idle=(TextView)view.findViewById(R.id.idle_txt);
        txt_Idle.setText(resources.getString(R.string.idle_txt));
        txtWaiting=(TextView)view.findViewById(R.id.txtWaiting);
        txt_Waiting=(TextView)view.findViewById(R.id.waiting_txt);
        txt_Waiting.setText(resources.getString(R.string.waiting_txt));
        txtInactive=(TextView)view.findViewById(R.id.txtInactive);
        txt_Inactive=(TextView)view.findViewById(R.id.inactive_txt);
        txt_Inactive.setText(resources.getString(R.string.inactive_txt));
        txt_renew=(TextView)view.findViewById(R.id.renew_txt);
        txt_renew.setText(resources.getString(R.string.renew_txt));
        txtNoGps=(TextView)view.findViewById(R.id.txtNoGPS);
        txt_NoGps=(TextView)view.findViewById(R.id.nogps_txt);
        txt_NoGps.setText(resources.getString(R.string.nogps_txt));
        txtLastScan=(TextView)view.findViewById(R.id.txtLastScan);
        txtUnlock=(TextView)view.findViewById(R.id.txtUnlock);
        btnrefresh=(FloatingActionButton) view.findViewById(R.id.btnrefresh);
        btnrefresh.setOnClickListener(this);
        mImgWhatsApp=(ImageView)view.findViewById(R.id.imgWhatsapp);
        mImgWhatsApp.setOnClickListener(this);
        // Both calls read from the text views bound above, so they must come after the
        // findViewById calls.
        setData();
        setLastScan();
        return view;
    }
    public void setLastScan()
    {
        // The stored last-scan time is formatted by IOUtils.getTimeAgo into a relative string.
        txtLastScan.setText(IOUtils.getTimeAgo(appSettings.getLastScan()));
        Log.d("test","setLastScan called");
    }
    public void setData() {
        // When the stored list is null, nothing is updated: counts keep their layout text and the
        // group lists stay null, which startVehicleDetailsList reports as no vehicles.
        if (appSettings.getVehicles().getVehicles() != null) {

            mListVehicleAll = appSettings.getVehicles().getVehicles();
            // The int is concatenated to a String because TextView.setText(int) would treat the
            // number as a string resource id.
            txtAll.setText("" + mListVehicleAll.size());

             // Each group is filtered separately from the full list; running, idle, inactive and
             // no-GPS use a status constant, while waiting and expired use dedicated filters.
             mListVehicleRunning= IOUtils.doFilterVehicleDataAsPerStatus(mListVehicleAll, Constants.VEHICLE_STATUS_RUNNING);
            txtRunning.setText("" +  mListVehicleRunning.size());

             mListVehicleIdel=IOUtils.doFilterVehicleDataAsPerStatus(mListVehicleAll, Constants.VEHICLE_STATUS_IDLE);
            txtIdle.setText("" +  mListVehicleIdel.size());

             mListVehicleWaiting=IOUtils.doFilterVehicleDataAsPerWaitingStatus(mListVehicleAll);
            txtWaiting.setText("" +  mListVehicleWaiting.size());

             mListVehicleInactive=IOUtils.doFilterVehicleDataAsPerStatus(mListVehicleAll, Constants.VEHICLE_STATUS_IN_ACTIVE);
            txtInactive.setText("" +  mListVehicleInactive.size());

             mListVehicleNoGps=IOUtils.doFilterVehicleDataAsPerStatus(mListVehicleAll, Constants.VEHICLE_STATUS_NO_GPS);
            txtNoGps.setText("" +  mListVehicleNoGps.size());

            // The expired-vehicle filter feeds the unlock row and its count.
            mListVehicleUnlock=IOUtils.doFilterVehicleDataAsPerExpired(mListVehicleAll);

            txtUnlock.setText("" +  mListVehicleUnlock.size());

        }

    }



    @Override
    public void onClick(View v) {
        // Each row passes its group list and records a label in the static
        // DashboardActivity.vtype, which the activity can read after the detail fragment is added.
        if (v.getId() == R.id.linAll) {
           startVehicleDetailsList(mListVehicleAll);
            DashboardActivity.vtype = "All";

        }
        else if (v.getId() == R.id.linRunning) {
            startVehicleDetailsList(mListVehicleRunning);
            DashboardActivity.vtype = "Running";

        }
        else if (v.getId() == R.id.linIdle) {
            startVehicleDetailsList(mListVehicleIdel);
            DashboardActivity.vtype = "Idle";

        }
        else if (v.getId() == R.id.linWaiting) {
            startVehicleDetailsList(mListVehicleWaiting);
            DashboardActivity.vtype = "Waiting";

        }
        else if (v.getId() == R.id.linInactive) {
            startVehicleDetailsList(mListVehicleInactive);
            DashboardActivity.vtype = "Inactive";

        }
        else if (v.getId() == R.id.linNoGps) {
            startVehicleDetailsList(mListVehicleNoGps);
            DashboardActivity.vtype = "No GPS";

        }
        else if (v.getId() == R.id.linUnlock) {
            startVehicleDetailsList( mListVehicleUnlock);
            DashboardActivity.vtype = "Expired";

        }
        else if(v.getId()==R.id.btnrefresh)
        {
            // Refresh reloads the data in place; this fragment stays on screen and its counts are
            // rewritten when the response arrives.
            refresh();
        }
        else if(v.getId()==R.id.imgWhatsapp)
        {
            // The help number comes from a string resource with a fixed prefix and is opened
            // through IOUtils using the application context.
            IOUtils.openWhatsAppConversationUsingUri(getActivity().getApplicationContext(),"+91"+getString(R.string.pelbenor_help_number));
        }
    }
    private void startVehicleDetailsList(ArrayList<VehicleData> vehicles) {
        // Lists stay null until vehicle data has been loaded
        if (vehicles == null || vehicles.size() == 0) {
            // An empty group shows a toast instead of opening an empty detail list.
            IOUtils.showToast(getActivity(), "Vehicle not available");
        } else {
            AllVehicleDetailsFragment allVehicleDetailsFragment = new AllVehicleDetailsFragment();
            // This fragment is registered as the detail fragment's target with request code 101.
            allVehicleDetailsFragment.setTargetFragment(this, 101);
            Bundle bundle = new Bundle();
            // The whole list goes into the bundle as a Serializable, so VehicleData must be
            // serializable for the bundle to be saved and restored.
            bundle.putSerializable(Constants.intent_VehicleData, vehicles);
            allVehicleDetailsFragment.setArguments(bundle);
            addFragment(allVehicleDetailsFragment);
        }
    }
    private void refresh() {
        // Path segments are the base URL, the account id, the password and a trailing "/0"; for
        // account id "A12" the path ends in "A12/", then the password, then "/0".
        String url = Constants.VEHICLE_SUMMARY_URL + mUserData.getAccountId() + "/" + mUserData.getPassword() + "/0";
        // The request URL carries the password, so only the account is logged
        Log.d("url:", "vehicles/" + mUserData.getAccountId());
        // No body or headers are sent; Volley delivers the callbacks on the main thread, so they
        // can update the views directly.
        WebApis.ApiCall(mcontext, url, null, null, Request.Method.GET, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The cast assumes WebApis hands back a JSONObject for this call.
                JSONObject jobj = (JSONObject) response;
                Log.d("Response:", "Got vehicle data...");
                Gson gson = new Gson();
                try {
                    // A "vehicles" key marks success; otherwise the server's "message" is shown,
                    // and if that is also missing getString throws JSONException, which is only
                    // printed.
                    if (jobj.has("vehicles")) {
                        // The response is stored before setData runs, because setData reads the
                        // vehicle list from AppSettings rather than from this object.
                        VehicleResponse vehicleResponse = gson.fromJson(response.toString(), VehicleResponse.class);
                        appSettings.setVehicles(vehicleResponse);
                        setData();
                        setLastScan();
                        IOUtils.showToast(mcontext, "Updated successfully");
                    } else {
                        IOUtils.showToast(mcontext, jobj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP failure is shown only as a toast with the error's message;
                // stored data and counts are left as they were.
                IOUtils.showToast(mcontext, error.getMessage());
            }
        });
    }

    /**
     * add rather than replace keeps this fragment alive beneath the new one, and the back-stack
     * entry lets Back remove the detail view.
     */
    private void addFragment(Fragment fragment) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, fragment, fragment.getClass().getName());
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The vsummery menu holds the notification item handled below.
        inflater.inflate(R.menu.vsummery,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The notification item opens PushNotificationFragment through the activity's own
        // addFragment under the tag "NOTIFICATION".
        if(item.getItemId()==R.id.notification)
        {
            PushNotificationFragment pushFrag=new PushNotificationFragment();
            pushFrag.setTargetFragment(this, 101);
            ((DashboardActivity)getActivity()).addFragment(pushFrag,"NOTIFICATION");

        }
        // The superclass result is returned even after the notification item is handled, so the
        // selection is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }
}
