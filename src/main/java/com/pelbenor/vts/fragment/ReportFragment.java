/*
 * The autocomplete is filled with the stored vehicles' device IDs and the spinner with the
 * Constants.TYPE values. The date button opens a range picker, and its callback resolves the typed
 * device ID to a vehicle and starts loadReport. loadReport resets the five result lists and runs a
 * chain of at most two GET requests that share one progress dialog. Each request goes through
 * call(), which passes on only the responses that contain the expected key. The final step,
 * showReport, gives every list and the type to ReportAdapter, and marker taps read driveSummaries
 * by position.
 */
package com.pelbenor.vts.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelbenor.vts.R;
import com.pelbenor.vts.adapter.ReportAdapter;
import com.pelbenor.vts.adapter.SearchAutocompleteAdapter;
import com.pelbenor.vts.pojo.DeviceDailyFuelData;
import com.pelbenor.vts.pojo.DeviceFuelData;
import com.pelbenor.vts.pojo.DeviceHistoryData;
import com.pelbenor.vts.pojo.DriveSummary;
import com.pelbenor.vts.pojo.Temperature;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.pojo.VehicleData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.DateRangePickerFragment;
import com.pelbenor.vts.utils.IOUtils;
import com.pelbenor.vts.utils.WebApis;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Day-by-day reports of one vehicle over a date range. The history rows are loaded for every
 * type (ReportAdapter takes each row's date from them), then the type's own rows when it has any.
 */
public class ReportFragment extends Fragment implements View.OnClickListener,
        DateRangePickerFragment.OnDateRangeSelectedListener, ReportAdapter.OnMarkerButtonClick {
    private UserData mUserData;
    private ArrayList<VehicleData> vehicleDataArrayList;
    private AutoCompleteTextView autoCompleteTextView;
    private Spinner spinnerType;
    private ListView lvReport;
    /**
     * One dialog is shared by the whole request chain. Whichever step ends the chain dismisses it:
     * empty history, a missing key, a Volley error or showReport.
     */
    private ProgressDialog progressDialog;
    /**
     * A single Gson instance is reused for every parse call.
     */
    private final Gson gson = new Gson();

    /**
     * The type is captured when a load starts, so changing the spinner during a load doesn't
     * change how its results are shown.
     */
    private Constants.TYPE mType;
    /**
     * The five lists are replaced on each load; apart from history, only the selected type's list
     * gets rows.
     */
    private ArrayList<DeviceHistoryData> history;
    private ArrayList<DeviceFuelData> fuel;
    private ArrayList<DriveSummary> driveSummaries;
    private ArrayList<DeviceDailyFuelData> dailyFuel;
    private ArrayList<Temperature> temperatures;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        AppSettings appSettings = new AppSettings(getActivity());
        mUserData = appSettings.getUser();

        autoCompleteTextView = view.findViewById(R.id.txtautocomplete);
        spinnerType = view.findViewById(R.id.spinnerType);
        lvReport = view.findViewById(R.id.lvReport);
        view.findViewById(R.id.btnDate).setOnClickListener(this);

        vehicleDataArrayList = appSettings.getVehicles().getVehicles();
        ArrayList<String> vehicleNames = new ArrayList<>();
        for (VehicleData data : vehicleDataArrayList) {
            vehicleNames.add(data.getDeviceId());
        }
        autoCompleteTextView.setAdapter(new SearchAutocompleteAdapter(getActivity(),
                R.layout.autocomplete_custom_textview, vehicleNames));
        // Passing false to setText fills in the first vehicle without running the filter or
        // opening the dropdown. With no vehicles, the field stays empty.
        if (!vehicleNames.isEmpty()) {
            autoCompleteTextView.setText(vehicleNames.get(0), false);
        }

        // The spinner shows each enum constant's toString().
        spinnerType.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, Constants.TYPE.values()));
        return view;
    }

    @Override
    public void onClick(View v) {
        // The picker is shown on the child fragment manager, so it belongs to this fragment; its
        // result comes back through onDateRangeSelected.
        DateRangePickerFragment.newInstance(this, false).show(getChildFragmentManager(), "DATE_RANGE");
    }

    @Override
    public void onDateRangeSelected(int startDateDay, int startDateMonth, int startDateYear,
                                    int endDateDay, int endDateMonth, int endDateYear) {
        VehicleData vehicleData = null;
        String name = autoCompleteTextView.getText().toString();
        // The match is exact and case-sensitive. The loop doesn't break, so if two vehicles share
        // a device ID, the last one wins.
        for (VehicleData data : vehicleDataArrayList) {
            if (data.getDeviceId().equals(name)) {
                vehicleData = data;
            }
        }
        if (vehicleData == null) {
            IOUtils.showToast(getActivity(), "Select vehicle");
            return;
        }
        // DatePicker months are 0-based
        String startDate = String.format(Locale.US, "%d-%02d-%02d", startDateYear, startDateMonth + 1, startDateDay);
        // %02d pads to two digits, so month index 0 and day 5 become "...-01-05".
        String endDate = String.format(Locale.US, "%d-%02d-%02d", endDateYear, endDateMonth + 1, endDateDay);
        loadReport(vehicleData.getImei(), startDate, endDate);
    }

    private void loadReport(final String imei, final String startDate, final String endDate) {
        mType = (Constants.TYPE) spinnerType.getSelectedItem();
        history = new ArrayList<>();
        fuel = new ArrayList<>();
        driveSummaries = new ArrayList<>();
        dailyFuel = new ArrayList<>();
        temperatures = new ArrayList<>();
        // The old report is cleared at once, so it isn't shown next to the new range while
        // loading.
        lvReport.setAdapter(null);

        ContentValues values = new ContentValues();
        values.put("accountid", mUserData.getAccountId());
        values.put("password", mUserData.getPassword());
        values.put("imei", imei);
        values.put("startdate", startDate);
        values.put("enddate", endDate);
        // History, fuel and drive summary take these values as a query string. Fuel-line and
        // temperature take the path built below.
        final String query = IOUtils.getQuery(values);
        // For example, account 42 and password p give "42/p/" + IMEI + "/" + start + "/" + end.
        final String path = mUserData.getAccountId() + "/" + mUserData.getPassword() + "/" + imei + "/"
                + startDate + "/" + endDate;

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        progressDialog.show();

        // History is always requested first, because every report type needs its rows.
        call(Constants.REPORT_HISTORY_URL + query, "reportHistory", new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                history = parse((JSONObject) response, "reportHistory", DeviceHistoryData.class);
                // Empty history ends the chain here for every type, with a toast and no adapter
                // set.
                if (history.isEmpty()) {
                    progressDialog.dismiss();
                    IOUtils.showToast(getActivity(), "No data found");
                } else if (mType == Constants.TYPE.FUEL) {
                    call(Constants.REPORT_FUEL + query, "reportFuelDaily", new Response.Listener<Object>() {
                        @Override
                        public void onResponse(Object response) {
                            fuel = parse((JSONObject) response, "reportFuelDaily", DeviceFuelData.class);
                            showReport();
                        }
                    });
                } else if (mType == Constants.TYPE.FUELLINE) {
                    // Fuel-line uses the path form of the parameters, not the query string.
                    call(Constants.DAILY_FUEL + path, "fuelDetailsData", new Response.Listener<Object>() {
                        @Override
                        public void onResponse(Object response) {
                            dailyFuel = parse((JSONObject) response, "fuelDetailsData", DeviceDailyFuelData.class);
                            showReport();
                        }
                    });
                } else if (mType == Constants.TYPE.DAILY_SUMMARY) {
                    call(Constants.DRIVE_SUMMARY + query, "getDriveDetails", new Response.Listener<Object>() {
                        @Override
                        public void onResponse(Object response) {
                            driveSummaries = parse((JSONObject) response, "getDriveDetails", DriveSummary.class);
                            showReport();
                        }
                    });
                } else if (mType == Constants.TYPE.TEMPERATURE) {
                    // Temperature also uses the path form.
                    call(Constants.TEMPERATURE_URL + path, "getTempReport", new Response.Listener<Object>() {
                        @Override
                        public void onResponse(Object response) {
                            temperatures = parse((JSONObject) response, "getTempReport", Temperature.class);
                            showReport();
                        }
                    });
                } else {
                    // The other types need only the history rows, so the report is shown right
                    // away.
                    showReport();
                }
            }
        });
    }

    // Calls the url; an answer without the key (an error) or a Volley error shows its message
    private void call(String url, final String key, final Response.Listener<Object> listener) {
        // A response without the key counts as a failure: the dialog is dismissed, the server's
        // "message" is shown, and the listener isn't called, so the chain stops. If the key is
        // present but isn't an array, the response still goes through, and parse returns an empty
        // list.
        WebApis.ApiCall(getActivity(), url, null, null, Request.Method.GET, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                if (jsonObject.has(key)) {
                    listener.onResponse(response);
                } else {
                    progressDialog.dismiss();
                    IOUtils.showToast(getActivity(), jsonObject.optString("message"));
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

    private <T> ArrayList<T> parse(JSONObject jsonObject, String key, Class<T> type) {
        ArrayList<T> list = new ArrayList<>();
        JSONArray array = jsonObject.optJSONArray(key);
        // A missing or non-array value gives an empty list, because the null check is part of the
        // loop condition.
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each element is turned back into a string and read by Gson, so the target class's
            // field names must match the JSON keys.
            list.add(gson.fromJson(array.optJSONObject(i).toString(), type));
        }
        return list;
    }

    private void showReport() {
        progressDialog.dismiss();
        ReportAdapter adapter = new ReportAdapter(getActivity(), history, fuel, driveSummaries, dailyFuel, temperatures, mType);
        // The adapter is still set when it is empty, so the list shows nothing after the toast.
        if (adapter.getCount() == 0) {
            IOUtils.showToast(getActivity(), "No data found");
        }
        adapter.setOnMarkerButtonClickListener(this);
        lvReport.setAdapter(adapter);
    }

    @Override
    public void onMarkerButtonClick(int position) {
        // The position is used directly as an index into driveSummaries, so ReportAdapter must
        // report positions that match this list.
        DriveSummary summary = driveSummaries.get(position);
        new AlertDialog.Builder(getActivity())
                .setTitle("Drive")
                .setMessage("Start: " + summary.getStartTime() + "\nEnd: " + summary.getEndTime()
                        + "\nDistance: " + summary.getOdo() + " km\nDuration: " + summary.getDuration())
                .setPositiveButton("OK", null)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // getTargetFragment() is not null-checked, so a target must be set before this fragment is
        // added.
        getTargetFragment().setMenuVisibility(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The target's menu comes back only when this fragment is destroyed.
        getTargetFragment().setMenuVisibility(true);
    }
}
