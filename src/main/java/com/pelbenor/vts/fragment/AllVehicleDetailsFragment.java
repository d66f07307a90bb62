/*
 * Lists vehicles, refreshes them from the server and opens one vehicle's details. onCreate copies
 * the vehicle list from the arguments, and onCreateView binds it to a VehicleAdapter, shows how
 * long ago the last scan was and wires pull-to-refresh to loadVehiclesRefresh. That method fetches
 * the vehicle summary, stores it in AppSettings and rebuilds the list for the current
 * DashboardActivity.vtype, either all vehicles or one filter. Tapping a row pushes
 * OneVehicleDetailsFragment onto the back stack and sets DashboardActivity.vtypename. The search
 * action filters the adapter, and onResume/onDestroy hide and then restore the target fragment's
 * menu.
 */
package com.pelbenor.vts.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelbenor.vts.R;
import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.adapter.VehicleAdapter;
import com.pelbenor.vts.api.response.VehicleResponse;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.pojo.VehicleData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.IOUtils;
import com.pelbenor.vts.utils.WebApis;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

public class AllVehicleDetailsFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Taken from the activity in onCreate and later used for the adapters and AppSettings.
     */
    private Context mcontext;
    private VehicleSummeryFragment vehicleSummeryFragment;
    private ListView lvVehicleDetails;
    private TextView txtLastScan;
    private VehicleAdapter vehicleAdapter;
    /**
     * The list behind the current adapter. Taps index it, and a refresh replaces it with the new,
     * filtered list.
     */
    private ArrayList<VehicleData> vehicleArrayList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppSettings appSettings;
    private UserData mUserData;
    /**
     * Set in onCreateOptionsMenu and used in onOptionsItemSelected, so the menu must be built
     * before the search item can be handled.
     */
    private SearchView searchView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mcontext = getActivity();
        ((DashboardActivity) getActivity()).setHeading("VEHICLE SUMMARY");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Copies the list passed in the arguments. With no arguments it stays null, and the
            // adapter is then given null.
            vehicleArrayList = new ArrayList<>((ArrayList<VehicleData>) getArguments().getSerializable(Constants.intent_VehicleData));
        }
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_all_vehicle_details, container, false);
        txtLastScan = v.findViewById(R.id.txtLastScan);
        lvVehicleDetails = (ListView) v.findViewById(R.id.allVehiclesListView);
        swipeRefreshLayout = v.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.green,
                R.color.colorAccent);
        // Does the same as this class's own onItemClick: it opens the tapped vehicle's details.
        lvVehicleDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d("onItemClick: ", "reached.....");
                OneVehicleDetailsFragment fragment = new OneVehicleDetailsFragment();
                fragment.setTargetFragment(AllVehicleDetailsFragment.this, 101);
                VehicleData data = vehicleArrayList.get(i);
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants.intent_VehicleData, data);
                fragment.setArguments(bundle);
                addFragment(fragment);
                // Underscores become spaces, so a device id of "Truck_01" is stored as "Truck 01".
                DashboardActivity.vtypename = data.getDeviceId().replace("_", " ");
            }
        });
        // Runs before appSettings is set, which is fine because loadVehicles only uses mcontext
        // and vehicleArrayList.
        loadVehicles();
        appSettings = new AppSettings(mcontext);
        mUserData = appSettings.getUser();
        // Must come after appSettings is assigned, because setLastScan reads the stored last-scan
        // time from it.
        setLastScan();
        vehicleSummeryFragment = new VehicleSummeryFragment();
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadVehiclesRefresh();
                    }
                }
        );
        return v;
    }

    public void setLastScan() {
        // Converts the stored last-scan value into relative text with IOUtils.getTimeAgo.
        txtLastScan.setText(IOUtils.getTimeAgo(appSettings.getLastScan()));
        Log.d("test", "setLastScan called");
    }

    private void loadVehicles() {
        // The fragment itself is handed to the adapter together with the list.
        vehicleAdapter = new VehicleAdapter(mcontext, vehicleArrayList, this);
        lvVehicleDetails.setAdapter(vehicleAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        OneVehicleDetailsFragment fragment = new OneVehicleDetailsFragment();
        fragment.setTargetFragment(AllVehicleDetailsFragment.this, 101);
        VehicleData data = vehicleArrayList.get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.intent_VehicleData, data);
        fragment.setArguments(bundle);
        addFragment(fragment);
        DashboardActivity.vtypename = data.getDeviceId().replace("_", " ");
    }


    private void addFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        // Adds the details screen over this one inside R.id.container instead of replacing it,
        // tagged with its class name. The back-stack entry lets Back return to this list.
        transaction.add(R.id.container, fragment, fragment.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu2, menu);
        MenuItem item1 = menu.findItem(R.id.search2);
        // Built with the action bar's themed context so it is styled like the action bar.
        SearchView searchView = new SearchView(((DashboardActivity) getActivity()).getSupportActionBar().getThemedContext());
        item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        item1.setActionView(searchView);
        this.searchView = (SearchView) item1.getActionView();
        // The superclass is called only after the search item has been given its action view.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.notify) {
            Fragment fragment = new PushNotificationFragment();
            fragment.setTargetFragment(AllVehicleDetailsFragment.this, 101);
            ((DashboardActivity) getActivity()).addFragment(fragment, "NOTIFICATION");
        }
        if (item.getItemId() == R.id.search2) {
            // The query listener is attached only when the search item is selected, and attached
            // again each time, so typing filters the list only after that tap.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Returning false leaves submit handling to the SearchView's default
                    // behaviour.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Filters on every keystroke, so clearing the text passes an empty string to
                    // the filter.
                    vehicleAdapter.filter(s);
                    return true;
                }
            });
            // Opens the search field right away instead of showing only the icon.
            searchView.setIconified(false);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // requireNonNull throws a NullPointerException when no target fragment is set.
        Objects.requireNonNull(getTargetFragment()).setMenuVisibility(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the target's menu while this list is showing; onDestroy shows it again.
        Objects.requireNonNull(getTargetFragment()).setMenuVisibility(false);

    }

    public void loadVehiclesRefresh() {
        // Account id and password are sent as path segments, followed by a fixed "/0".
        String URL = Constants.VEHICLE_SUMMARY_URL + mUserData.getAccountId() + "/" + mUserData.getPassword() + "/0";
        Log.d("WelcomeActivity", "Vehicle Summary Api requested");
        WebApis.ApiCall(getContext(), URL, null, null, Request.Method.GET, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                Log.d("WelomeActivity", "Vehicle Summary Response: " + jsonObject.toString());
                Gson gson = new Gson();
                // The refresh spinner stops before parsing, so it also stops when "vehicles" is
                // missing and nothing changes.
                swipeRefreshLayout.setRefreshing(false);
                if (jsonObject.has("vehicles")) {
                    VehicleResponse vehicleSummaryResponse = gson.fromJson(response.toString(), VehicleResponse.class);
                    if (vehicleSummaryResponse != null) {
                        // The summary is stored first, and the list is then rebuilt from
                        // AppSettings; setLastScan re-reads the last-scan value.
                        appSettings.setVehicles(vehicleSummaryResponse);
                        setLastScan();
                        // "All" is matched in any letter case; the filter names below are matched
                        // exactly.
                        if (DashboardActivity.vtype.equalsIgnoreCase("All")) {
                            vehicleArrayList = appSettings.getVehicles().getVehicles();
                            vehicleAdapter = new VehicleAdapter(mcontext, vehicleArrayList, AllVehicleDetailsFragment.this);
                            lvVehicleDetails.setAdapter(vehicleAdapter);
                        } else {
                            ArrayList<VehicleData> vehicles = appSettings.getVehicles().getVehicles();
                            // The tiles name Waiting and Expired after their own filters, and Inactive after the "In-Active" status
                            if (DashboardActivity.vtype.equals("Waiting"))
                                vehicleArrayList = IOUtils.doFilterVehicleDataAsPerWaitingStatus(vehicles);
                            else if (DashboardActivity.vtype.equals("Expired"))
                                vehicleArrayList = IOUtils.doFilterVehicleDataAsPerExpired(vehicles);
                            else
                                vehicleArrayList = IOUtils.doFilterVehicleDataAsPerStatus(vehicles, DashboardActivity.vtype.equals("Inactive") ? Constants.VEHICLE_STATUS_IN_ACTIVE : DashboardActivity.vtype);
                            // A new adapter is bound to each filtered result, so any earlier
                            // search filter is dropped.
                            vehicleAdapter = new VehicleAdapter(mcontext, vehicleArrayList, AllVehicleDetailsFragment.this);
                            lvVehicleDetails.setAdapter(vehicleAdapter);
                        }
                        Log.d("latest count:", "" + vehicleArrayList.size());
                        vehicleAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                // If vehicles are already stored, the error is only logged and the current list
                // stays; with nothing stored, the user also sees a toast.
                if (appSettings.getVehicles() != null) {
                    Log.d("VehicleAdaptor", "Json api Vehicle Summary Error : " + error.getMessage());

                } else {
                    IOUtils.showToast(getContext(), error.getMessage());
                    Log.d("VehicleAdaptor", "Json api Vehicle Summary Error : " + error.getMessage());
                }
            }
        });

    }
}
