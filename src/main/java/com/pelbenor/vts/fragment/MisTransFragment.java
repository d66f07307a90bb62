/*
 * On view creation, two independent GET requests go through loadList. One fills the device spinner
 * with device IDs as labels and IMEIs as ids; the other fills the child-account spinner with
 * account names as labels and account ids as ids. transfer() turns the two selected positions into
 * ids, sends them with the account id and password in the URL path, shows the server's message and
 * reloads only the device list. While resumed it hides the target fragment's menu and restores it
 * on destroy.
 */
package com.pelbenor.vts.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.android.volley.Request;

import com.pelbenor.vts.R;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.IOUtils;
import com.pelbenor.vts.utils.WebApis;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Moves one device of the account's tree to one of its immediate child accounts.
 */
public class MisTransFragment extends Fragment {
    private Context mContext;
    private UserData mUserData;
    private Spinner spnDevice, spnChildAccount;
    /**
     * Aligned with the device spinner: imeis.get(i) is the IMEI of the spinner's item i. Only
     * loadList writes to it.
     */
    private final ArrayList<String> imeis = new ArrayList<>();
    /**
     * Aligned with the child-account spinner in the same way as imeis.
     */
    private final ArrayList<String> accountIds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mis_trans, container, false);
        mContext = getActivity();
        mUserData = new AppSettings(mContext).getUser();
        spnDevice = view.findViewById(R.id.spnDevice);
        spnChildAccount = view.findViewById(R.id.spnChildAccount);
        view.findViewById(R.id.btnTransfer).setOnClickListener(v -> transfer());

        // Both loads run at the same time, each with its own progress dialog. The order they
        // finish in doesn't matter, because each writes only its own id list and spinner.
        loadDevices();
        loadList(Constants.GET_MIS_IMMIDIATE, "getImmediateChildAccounts", "accountId", "accountName", accountIds, spnChildAccount);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception, including a missing target fragment, is ignored, so the screen still
        // opens without a target.
        try {
            getTargetFragment().setMenuVisibility(false);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getTargetFragment().setMenuVisibility(true);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the "getChildAccountDevices" array, with "imei" as the id and "deviceId" as the label.
     * transfer() calls it again after a move.
     */
    private void loadDevices() {
        loadList(Constants.GET_CHILD_ACCOUNTS, "getChildAccountDevices", "imei", "deviceId", imeis, spnDevice);
    }

    // Fills the spinner with the rows' names and ids with their ids, in the same order
    private void loadList(String apiUrl, String key, String idKey, String nameKey, ArrayList<String> ids, Spinner spinner) {
        // The dialog is dismissed in both the success and the error callback, so every request
        // ends with it closed.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // The credentials are appended as path segments. For example, account id 42 and password p
        // give apiUrl + "42/p".
        WebApis.ApiCall(mContext, apiUrl + mUserData.getAccountId() + "/" + mUserData.getPassword(), null, null, Request.Method.GET, response -> {
            progressDialog.dismiss();
            JSONObject json = (JSONObject) response;
            JSONArray rows = json.optJSONArray(key);
            // When the array is missing, the server's "message" is shown, and the previous ids and
            // spinner contents stay as they were.
            if (rows == null) {
                IOUtils.showToast(mContext, json.optString("message"));
                return;
            }
            // The ids are cleared and refilled from the same rows as the new adapter's names, so
            // position i in the spinner still maps to ids.get(i).
            ids.clear();
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                // optString gives "" for a missing key, so every row still adds one id and one
                // name and the two lists stay aligned.
                ids.add(row.optString(idKey));
                names.add(row.optString(nameKey));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, names);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        }, error -> {
            progressDialog.dismiss();
            IOUtils.showToast(mContext, error.getMessage());
        });
    }

    private void transfer() {
        // getSelectedItemPosition returns -1 (INVALID_POSITION) when a spinner is empty or has no
        // selection, and the check below catches that.
        int device = spnDevice.getSelectedItemPosition();
        int account = spnChildAccount.getSelectedItemPosition();
        if (device < 0 || account < 0) {
            IOUtils.showToast(mContext, "Please select a device and an account");
            return;
        }
        // For example: TRANSFER_MIS_ACCOUNT + "42/p/" + IMEI + "/" + child account id.
        String url = Constants.TRANSFER_MIS_ACCOUNT + mUserData.getAccountId() + "/" + mUserData.getPassword() + "/"
                + imeis.get(device) + "/" + accountIds.get(account);
        // The URL carries the password, so only the device and the account are logged
        Log.d("mis transfer", imeis.get(device) + " -> " + accountIds.get(account));
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        progressDialog.show();
        WebApis.ApiCall(mContext, url, null, null, Request.Method.GET, response -> {
            progressDialog.dismiss();
            // The dialog shows the response's "message" field, or an empty text if the field is
            // absent.
            new AlertDialog.Builder(mContext)
                    .setMessage(((JSONObject) response).optString("message"))
                    .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss())
                    .show();
            // Only the device list is refreshed after a move, so the spinner and imeis show the
            // server's current list; the account list is not reloaded.
            loadDevices();
        }, error -> {
            progressDialog.dismiss();
            IOUtils.showToast(mContext, error.getMessage());
        });
    }
}
