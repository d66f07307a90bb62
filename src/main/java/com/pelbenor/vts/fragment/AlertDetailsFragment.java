/*
 * Edits one alert of one vehicle. Both are handed in as serializable arguments under Constants
 * keys. The switch and value field start from the alert, with status "1" meaning on. onClick packs
 * the stored user's id and password, the vehicle's imei, the alert id, the status "1" or "0" and
 * the typed value into a query. It appends the query to VEHICLE_ALERT_SAVE and sends a GET. On
 * success it broadcasts INTENT_ACTION_RELOAD and pops itself off the back stack. The target
 * fragment's menu is hidden while this screen is resumed and restored when it is destroyed.
 */
package com.pelbenor.vts.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelbenor.vts.R;
import com.pelbenor.vts.pojo.AlertsDetails;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.pojo.VehicleData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.IOUtils;
import com.pelbenor.vts.utils.WebApis;

import org.json.JSONObject;

/**
 * One alert of a vehicle: switch it on or off, set its value and save it.
 */
public class AlertDetailsFragment extends Fragment implements View.OnClickListener {
    private AlertsDetails mAlertsDetails;
    private VehicleData mVehicleData;
    private Switch switchStatus;
    private EditText edtAlertValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert_details, container, false);
        // Arguments must be present with both keys; a missing alert throws NullPointerException a
        // few lines below, and a missing vehicle throws on save.
        mAlertsDetails = (AlertsDetails) getArguments().getSerializable(Constants.intent_alertresponse);
        mVehicleData = (VehicleData) getArguments().getSerializable(Constants.intent_VehicleData);

        TextView txtAlertName = view.findViewById(R.id.txtAlertName);
        switchStatus = view.findViewById(R.id.switchStatus);
        edtAlertValue = view.findViewById(R.id.edtAlertValue);
        txtAlertName.setText(mAlertsDetails.getAlertName());
        // Only the exact string "1" starts the switch on.
        switchStatus.setChecked("1".equals(mAlertsDetails.getAlertStatus()));
        edtAlertValue.setText(mAlertsDetails.getAlertValue());
        view.findViewById(R.id.btnSave).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The user is read at click time, so the current stored credentials are sent.
        UserData userData = new AppSettings(getActivity()).getUser();
        ContentValues values = new ContentValues();
        values.put("accountid", userData.getAccountId());
        values.put("password", userData.getPassword());
        values.put("imei", mVehicleData.getImei());
        values.put("alertid", mAlertsDetails.getAlertId());
        // Switch on sends "1", off sends "0", the same encoding that is read above.
        values.put("status", switchStatus.isChecked() ? "1" : "0");
        // Sent as typed, untrimmed and possibly empty.
        values.put("value", edtAlertValue.getText().toString());

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        progressDialog.show();

        // IOUtils.getQuery turns the six pairs into the query part appended to the save URL.
        String URL = Constants.VEHICLE_ALERT_SAVE + IOUtils.getQuery(values);
        WebApis.ApiCall(getActivity(), URL, null, null, Request.Method.GET, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                progressDialog.dismiss();
                JSONObject jsonObject = (JSONObject) response;
                // The server's message is shown for both outcomes.
                IOUtils.showToast(getActivity(), jsonObject.optString("message"));
                if (Constants.API_KEY_SUCCESS.equals(jsonObject.optString("apiResult"))) {
                    // The broadcast goes out before the pop, so screens listening for the reload
                    // action can refresh the alert list.
                    getActivity().sendBroadcast(new Intent(Constants.INTENT_ACTION_RELOAD));
                    getActivity().getSupportFragmentManager().popBackStack();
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
    public void onResume() {
        super.onResume();
        // A target fragment must be set before this screen is shown; with none,
        // getTargetFragment() returns null and this line throws.
        getTargetFragment().setMenuVisibility(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Gives the target its menu back; it needs the same target as onResume.
        getTargetFragment().setMenuVisibility(true);
    }
}
