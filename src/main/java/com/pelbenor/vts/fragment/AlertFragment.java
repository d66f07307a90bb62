/*
 * Loads the stored vehicles from AppSettings and builds a second list of their device IDs in the
 * same order, which backs the searchable list. Typing in the search box filters the adapter. A tap
 * maps the shown name back to its vehicle and opens AllAlertsListFragment through
 * DashboardActivity with that vehicle in its arguments. While this screen is resumed, the menu of
 * its target fragment is hidden, and it is shown again on destroy.
 */
package com.pelbenor.vts.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelbenor.vts.R;
import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.adapter.SearchAdapter;
import com.pelbenor.vts.pojo.VehicleData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;

import java.util.ArrayList;

/**
 * The account's vehicles, searchable; a tap opens that vehicle's alerts.
 */
public class AlertFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Parallel to vehicleNamesArrayList: entry i of the names is the device ID of vehicle i, and
     * onItemClick depends on that alignment.
     */
    private ArrayList<VehicleData> vehicleDataArrayList;
    private ArrayList<String> vehicleNamesArrayList;
    private SearchAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain list_view and inputSearch, because both are looked up
        // and used without null checks.
        View rootView = inflater.inflate(R.layout.fragment_trackurl, container, false);

        vehicleDataArrayList = new AppSettings(getActivity()).getVehicles().getVehicles();
        vehicleNamesArrayList = new ArrayList<>();
        for (VehicleData data : vehicleDataArrayList) {
            // Device IDs, not IMEIs, are what the user sees and searches.
            vehicleNamesArrayList.add(data.getDeviceId());
        }
        adapter = new SearchAdapter(getActivity(), vehicleNamesArrayList);

        ListView lv = rootView.findViewById(R.id.list_view);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        EditText edtSearch = rootView.findViewById(R.id.inputSearch);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change passes the whole current text to the adapter's filter, not only the
                // edited part.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter's current, possibly filtered, content, so position can't
        // index the vehicle list directly. The name is mapped back with indexOf, which returns the
        // first match, so two vehicles with the same device ID both open the first one.
        String name = (String) parent.getItemAtPosition(position);
        VehicleData vehicleData = vehicleDataArrayList.get(vehicleNamesArrayList.indexOf(name));
        AllAlertsListFragment fragment = new AllAlertsListFragment();
        // This fragment becomes the new fragment's target, so the alert list can reach it through
        // getTargetFragment().
        fragment.setTargetFragment(this, 101);
        Bundle bundle = new Bundle();
        // This works because VehicleData implements Serializable.
        bundle.putSerializable(Constants.intent_VehicleData, vehicleData);
        fragment.setArguments(bundle);
        ((DashboardActivity) getActivity()).addFragment(fragment, "ALERTLIST");
    }

    @Override
    public void onResume() {
        super.onResume();
        // getTargetFragment() is not null-checked here, so whoever adds this fragment must set a
        // target first.
        getTargetFragment().setMenuVisibility(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The menu is restored on destroy, not on pause, so it stays hidden while the alert list
        // is stacked above this screen.
        getTargetFragment().setMenuVisibility(true);
    }
}
