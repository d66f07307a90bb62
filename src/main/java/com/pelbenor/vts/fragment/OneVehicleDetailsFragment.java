/*
 * Shows one vehicle's details from the VehicleData passed in the arguments: a donut chart of
 * speed-band counters, the address, fuel and digital-input text, today's distance and timings, and
 * the odometer. onCreateView reads the vehicle, binds the views, uses the vehicle's feature
 * bitmask to decide whether the temperature line and the start/stop button are shown or usable,
 * then calls setGraph and setData. The live-tracking button pushes LiveTrackingFragment onto the
 * back stack. The start/stop button asks for confirmation, sends a GET command through WebApis,
 * and on success flips the button text and the vehicle's isResume state. onResume hides the target
 * fragment's menu and onDestroy shows it again, so whoever adds this fragment must set a target.
 */
package com.pelbenor.vts.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.pelbenor.vts.R;
import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.pojo.VehicleData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.IOUtils;
import com.pelbenor.vts.utils.WebApis;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class OneVehicleDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Read once from the arguments; the chart, the text fields, the live-tracking bundle and the
     * start/stop flow all use it, and the start/stop flow updates its isResume value.
     */
    private VehicleData mVehicleData;
    private PieChart chart;
    private Button btnGPS, btnStatrtStop;
    private Context mContext;
    private UserData mUserData;
    private TextView mTxtFuelInfo, mTxtACStatus, txtTotal, txtIgnOn, txtIgnOff, txtLastDrive, txtTotalInKm, temperature;
    /**
     * Stays null when the features string is null or empty; is 0 when that string is not a decimal
     * long.
     */
    private Long deviceFeatures;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Nullable

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_vehicle_details, container, false);
        Bundle bundle = getArguments();
        Log.d("FFFFFFFFFF1", "Vehicle:");
        // The arguments must carry a serialized VehicleData under Constants.intent_VehicleData.
        mVehicleData = (VehicleData) bundle.getSerializable(Constants.intent_VehicleData);
        Log.d("FFFFFFFFFF2", "Vehicle:");

        txtTotal = (TextView) view.findViewById(R.id.txtTotal);
        txtIgnOn = (TextView) view.findViewById(R.id.ignOntxt);
        txtIgnOff = (TextView) view.findViewById(R.id.ignOffTxt);
        mTxtFuelInfo = (TextView) view.findViewById(R.id.txtFuelInfo);
        mTxtACStatus = (TextView) view.findViewById(R.id.txtACstatus);
        txtLastDrive = (TextView) view.findViewById(R.id.lastDrivetxt);
        txtTotalInKm = (TextView) view.findViewById(R.id.TotalInKmTxt);
        btnGPS = (Button) view.findViewById(R.id.btnGPS);
        btnStatrtStop = (Button) view.findViewById(R.id.btnStartStop);
        temperature = view.findViewById(R.id.devTemperature);

        // When features is null or empty, both feature checks are skipped and the temperature view
        // and start/stop button keep their layout defaults.
        if (mVehicleData.getFeatures() != null && !mVehicleData.getFeatures().isEmpty()) {
            Log.d("FFFFFFFFFF", "Vehicle:" + mVehicleData.getFeatures());
            try {
                // Trimming lets a padded value like " 16 " parse as 16.
                deviceFeatures = Long.parseLong(mVehicleData.getFeatures().trim());
            } catch (NumberFormatException e) {
                // An unparseable value clears every bit, so the temperature line is hidden and the
                // start/stop button is disabled.
                deviceFeatures = 0L;
            }

            Log.d("DeviceFeatures", "Vehicle:" + mVehicleData.getDeviceId() + ", features:" + deviceFeatures);
            // temperature feature bit
            if ((deviceFeatures & Constants.TEMPERATURE_ENABLED) == Constants.TEMPERATURE_ENABLED) {
                temperature.setVisibility(View.VISIBLE);
                temperature.setText("Temperature : " + mVehicleData.getTemperature());
            } else
                temperature.setVisibility(View.GONE);

            // engine start/stop feature bit
            if ((deviceFeatures & 0x10L) == 0x10L) {
                // The button shows the action that a tap will take: a vehicle in state "start"
                // shows STOP, any other non-null state shows START, and a null state leaves the
                // layout text.
                if (mVehicleData.getIsResume() != null) {
                    if (mVehicleData.getIsResume().equalsIgnoreCase("start"))
                        btnStatrtStop.setText("STOP");
                    else
                        btnStatrtStop.setText("START");
                }
            } else {
                btnStatrtStop.setText("");
                btnStatrtStop.setEnabled(false);
                Log.d("DeviceFeatures", "Start stop is diabled");
            }
        }

        // A disabled button delivers no clicks, so stopResume is reached only when the feature bit
        // was set.
        btnStatrtStop.setOnClickListener(this);

        Button btnLiveTracking = (Button) view.findViewById(R.id.btnLiveTracking);
        chart = (PieChart) view.findViewById(R.id.chart);
        btnLiveTracking.setOnClickListener(this);
        mContext = getActivity();
        // The stored user supplies the account id and password that stopResume puts into the
        // command URL.
        mUserData = new AppSettings(mContext).getUser();
        // Both calls need mVehicleData and the bound views, so they must run after the assignments
        // above.
        setGraph();
        setData();
        return view;
    }

    /**
     * Builds a non-rotating donut chart that shows each speed band's share of the six counters as
     * a percentage.
     */
    private void setGraph() {

        chart.setDrawHoleEnabled(true);
        chart.setRotationEnabled(false);
        chart.setHoleRadius(65.0f);
        chart.setCenterText("Vehicle\nSpeed(%)");
        chart.setCenterTextSize(20);
        chart.setUsePercentValues(true);
        chart.setDrawSliceText(false);
        chart.getDescription().setEnabled(false);
        List<PieEntry> pieentries = new ArrayList<>();

        int s1 = mVehicleData.getSpeed0To20Counter();
        int s2 = mVehicleData.getSpeed20To40Counter();
        int s3 = mVehicleData.getSpeed40To60Counter();
        int s4 = mVehicleData.getSpeed60To80Counter();
        int s5 = mVehicleData.getSpeed80To100Counter();
        int s6 = mVehicleData.getSpeed100plusCounter();

        // The 0-20 band is always added once the total is positive, even when it is zero; the
        // other bands are added only when positive. For example, counters 0,5,5,0,0,0 give the
        // slices 0-20, 20-40 and 40-60 at 0%, 50% and 50%.
        if ((s1 + s2 + s3 + s4 + s5 + s6) > 0) {
            pieentries.add(new PieEntry(s1, "0-20"));
            if (s2 > 0)
                pieentries.add(new PieEntry(s2, "20-40"));
            if (s3 > 0)
                pieentries.add(new PieEntry(s3, "40-60"));
            if (s4 > 0)
                pieentries.add(new PieEntry(s4, "60-80"));
            if (s5 > 0)
                pieentries.add(new PieEntry(s5, "80-100"));
            if (s6 > 0)
                pieentries.add(new PieEntry(s6, "100+"));
        } else
            chart.setCenterText("Speed \ndata N/A");

        PieDataSet dataSet = new PieDataSet(pieentries, "");
        // Colours follow the entry's position in the list, not its band, so when 20-40 is skipped
        // the 40-60 slice takes the second colour.
        dataSet.setColors(Color.rgb(179, 100, 53), Color.rgb(179, 100, 153), Color.rgb(245, 199, 0), Color.rgb(106, 150, 31), Color.rgb(193, 37, 82), Color.rgb(255, 102, 0));
        dataSet.setValueTextSize(12);
        dataSet.setValueTextColor(Color.WHITE);

        Legend legend = chart.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        legend.setFormSize(12);
        legend.setTextSize(12);
        legend.setXEntrySpace(10);//This for space in X axis of each legend

        PieData pieData = new PieData(dataSet);
        chart.setData(pieData);
        chart.getLegend().setEnabled(true);
        chart.invalidate();

    }

    /**
     * Fills the text views from mVehicleData, hiding the fuel and digital-input lines when their
     * text is empty.
     */
    private void setData() {
        // A null or empty address shows "N/A" on the GPS button.
        if (TextUtils.isEmpty(mVehicleData.getAddress())) {
            btnGPS.setText("N/A");
        } else {
            btnGPS.setText(mVehicleData.getAddress());
        }
        if (TextUtils.isEmpty(mVehicleData.getFuelInfo())) {
            mTxtFuelInfo.setVisibility(View.GONE);
        } else {
            mTxtFuelInfo.setText("Fuel info:" + mVehicleData.getFuelInfo());
        }
        if (TextUtils.isEmpty(mVehicleData.getD1Description())) {
            mTxtACStatus.setVisibility(View.GONE);
        } else {
            mTxtACStatus.setText(mVehicleData.getD1Description());
        }

        // There is one catch for the whole block, so the first value that fails to parse stops the
        // later lines; for example, a non-numeric today's ODO leaves the ignition times and
        // odometer at their layout text.
        try {

            // Formats with two decimals; for example "12.3" is shown as "12.30 km".
            txtTotal.setText(String.format("%.2f", Double.parseDouble(mVehicleData.getTodaysODO())) + " km");
            // Each value arrives as a string of seconds and is parsed to a long before
            // IOUtils.calculateTime formats it.
            txtIgnOn.setText(IOUtils.calculateTime(Long.parseLong(mVehicleData.getTodaysIgnitionOnTimeSeconds())));
            txtIgnOff.setText(IOUtils.calculateTime(Long.parseLong(mVehicleData.getTodaysIdleTimeSeconds())));
            txtLastDrive.setText(IOUtils.calculateTime(Long.parseLong(mVehicleData.getLastDriveTimeSeconds())));


            // The odometer offset string is added to the reading; for example 1500.5 + "20" gives
            // 1520.5, which is shown as "1520.50", and 5.2 is shown as "05.20" because of the
            // pattern's two integer digits.
            double finalOdometer = (mVehicleData.getOdometer() + Double.parseDouble(mVehicleData.getOdometerOffset()));
            String odometerHtml = "<b>" + new DecimalFormat("00.00").format(finalOdometer) + "</b> Km";
            // Html.fromHtml renders the number in bold, followed by the unit.
            txtTotalInKm.setText(Html.fromHtml(odometerHtml));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Adds the fragment over R.id.container without removing this one, tags it with its class
     * name, and puts it on the back stack so that Back returns here.
     */
    private void addFragment(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, fragment, fragment.getClass().getName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLiveTracking) {
            Bundle b = new Bundle();
            b.putSerializable(Constants.intent_VehicleData, mVehicleData);
            Fragment mLiveTrackingFragment = new LiveTrackingFragment();
            // Makes this fragment the target, with request code 101.
            mLiveTrackingFragment.setTargetFragment(this, 101);
            mLiveTrackingFragment.setArguments(b);
            addFragment(mLiveTrackingFragment);
        } else if (v.getId() == R.id.btnStartStop) {
            stopResume();
        }
    }

    /**
     * Builds the start/stop command for the vehicle's current state, shows a confirmation dialog,
     * and sends the command only when Yes is tapped.
     */
    private void stopResume() {

        String url;
        // "1" asks to stop a vehicle in state "start"; "0" asks to start it in every other case,
        // including a null state.
        String isResume = "0";
        if (mVehicleData.getIsResume() != null && mVehicleData.getIsResume().equalsIgnoreCase("start")) {
            isResume = "1";
        }
        Log.d("DeviceFeature", "StartStop: " + ("start".equalsIgnoreCase(mVehicleData.getIsResume())) + ", isResume:" + isResume);

        // The path segments after Constants.STOP_VEHICLE_URL are the account id, password, IMEI,
        // the 0/1 flag and the device type.
        url = Constants.STOP_VEHICLE_URL + mUserData.getAccountId() + "/" + mUserData.getPassword() + "/" + mVehicleData.getImei() + "/" + isResume + "/" + mVehicleData.getDeviceType();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        if (isResume.equalsIgnoreCase("0")) {
            alertDialogBuilder.setMessage("Do you want to Start Engine?");
        } else {
            alertDialogBuilder.setMessage("Do you want to Stop Engine?");
        }
        // Not cancelable, so the user must tap Yes or No to close it.
        alertDialogBuilder.setCancelable(false);
        /** for yes butten click set the particular functionality **/
        String finalIsResume = isResume;
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                WebApis.ApiCall(mContext, url, null, null, Request.Method.GET, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        try {
                            // The response is expected to be a JSONObject with "apiResult" and
                            // "message"; a missing key throws a JSONException, which is only
                            // printed, and no dialog appears.
                            JSONObject jsonObject = (JSONObject) response;
                            if (jsonObject.getString("apiResult").equalsIgnoreCase("success")) {
                                showDialog("Success: " + jsonObject.getString("message"));

                                // Updating the local state lets the next tap send the opposite
                                // flag without reloading the vehicle.
                                if (finalIsResume.equalsIgnoreCase("0")) {
                                    btnStatrtStop.setText("STOP");
                                    mVehicleData.setIsResume("start");
                                    Log.d("DeviceFeature", "vehicle resumed successfully");
                                } else {
                                    btnStatrtStop.setText("START");
                                    mVehicleData.setIsResume("stop");
                                    Log.d("DeviceFeature", "vehicle stopped successfully");
                                }
                            } else {
                                showDialog("Error:" + jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server failure, Volley's error message is shown as a
                        // toast.
                        IOUtils.showToast(mContext, error.getMessage());
                    }
                });
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Inflates the shared menu resource that provides the notify item handled below.
        inflater.inflate(R.menu.menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The notify item opens PushNotificationFragment through DashboardActivity, with this
        // fragment as its target; all other items go to the superclass.
        if (item.getItemId() == R.id.notify) {
            Fragment mPushNotificationFragment = new PushNotificationFragment();
            mPushNotificationFragment.setTargetFragment(this, 101);
            ((DashboardActivity) getActivity()).addFragment(mPushNotificationFragment, "NOTIFICATION");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shows the target fragment's menu again once this fragment is gone.
        getTargetFragment().setMenuVisibility(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the target fragment's menu items while this fragment is showing.
        getTargetFragment().setMenuVisibility(false);

    }

    /**
     * Shows a cancelable message whose OK button only closes the dialog.
     */
    public void showDialog(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Returns true when any ASCII digit appears anywhere in s; for example "KA01" gives true and
     * "" gives false.
     */
    public boolean stringContainsNumber(String s) {
        Pattern p = Pattern.compile("[0-9]");
        Matcher m = p.matcher(s);
        return m.find();
    }
}
