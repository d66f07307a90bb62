/*
 * Shows the stored account's drivers in a list and lets the user edit a driver's name and mobile
 * number. onCreateView reads the saved user and sets up the RecyclerView, then getDriverDetils
 * fetches the list and installs a DriverListAdapter with this fragment as its row-click handler. A
 * row tap goes through onIemClick to showDriverDialog, whose Save button calls setDriverDetils; a
 * successful save calls getDriverDetils again so the list shows the server's data. onResume and
 * onDestroy hide and then restore the target fragment's options menu, so the creator must set a
 * target fragment before this one resumes.
 */
package com.pelbenor.vts.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.pelbenor.vts.R;
import com.pelbenor.vts.adapter.DriverListAdapter;
import com.pelbenor.vts.api.response.DriverDetailsResponse;
import com.pelbenor.vts.listener.OnCardItemClick;
import com.pelbenor.vts.pojo.DriverDetail;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.WebApis;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the adapter's row-click callback so that taps on loaded rows come back here and open
 * the edit dialog.
 */
public class DriverDetailsFragment extends Fragment implements DriverListAdapter.OnDriverItemClick{

    private RecyclerView mRecyclerView;
    private DriverListAdapter mAdapter;
    private Context mContext;
    /**
     * Replaced on each load whose response contains "success" by the list parsed from that
     * response.
     */
    private List<DriverDetail> driverArray;
    private View view;
    /**
     * Read once in onCreateView; its account id and password form the path of every request, so
     * the network methods rely on onCreateView having run first.
     */
    private UserData mUserData;

    public static DriverDetailsFragment newInstance() {
        Bundle arguments = new Bundle();
        DriverDetailsFragment fragment = new DriverDetailsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts into options-menu callbacks, though both menu overrides below only defer to super.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_driver_details, container, false);
        mContext = getActivity();
        mUserData = new AppSettings(mContext).getUser();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        // Passes this fragment as the click handler, so rows loaded here route taps to onIemClick.
        getDriverDetils(this);

        return view;
    }


    private final OnCardItemClick myClickListener = new OnCardItemClick() {
        @Override
        public void onItemClick(int position, View v) {

        }
    };


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onDestroy, which shows the same menu again; the result is used without a
        // check, so a target fragment must already be set.
        Fragment parentFrag = getTargetFragment();
        parentFrag.setMenuVisibility(false);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Fragment parentFrag = getTargetFragment();
        parentFrag.setMenuVisibility(true);
    }

    /**
     * Sends the edited driver as URL path segments: account id, password, IMEI, encoded name,
     * encoded mobile number, then a fixed tail. Uri.encode keeps spaces and slashes from splitting
     * the path, so "Ravi Kumar" goes out as "Ravi%20Kumar" and the single blank from the dialog
     * goes out as "%20". The click handler is carried through only so the reload after success can
     * reattach it.
     */
    private void setDriverDetils(DriverDetail detail, DriverListAdapter.OnDriverItemClick driverItemClick){

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        progressDialog.show();

        String apiUrl = Constants.SET_DRIVER_DETAILS + mUserData.getAccountId()+"/"+mUserData.getPassword()+"/"+detail.getImei()+"/"+Uri.encode(detail.getDriverName())+"/"+
                Uri.encode(detail.getMobilenumber()) + "/"+"adhar/10/12";
        // The URL carries the password, so only the account and IMEI are logged
        Log.d("driver url", "setDriverDetails/" + mUserData.getAccountId() + "/" + detail.getImei());

        WebApis.ApiCall(getActivity(),apiUrl , null, null, Request.Method.GET, new com.android.volley.Response.Listener<Object>() {
            @Override
            public void onResponse(Object resp) {

                progressDialog.dismiss();
                Log.d("driver update",resp.toString());
                // The raw text is checked for "success" before any parsing, and only then is
                // apiResult compared without regard to case; otherwise the response is read as a
                // JSONObject and its "message" field is shown.
                if (resp.toString().contains("success")) {
                    Gson gson = new Gson();
                    com.pelbenor.vts.api.response.Response response = gson.fromJson(resp.toString(), com.pelbenor.vts.api.response.Response.class);
                    if (response.getApiResult().equalsIgnoreCase("success")) {
                        // Reloads from the server so the list reflects what was actually saved.
                        getDriverDetils(driverItemClick);
                        Toast.makeText(getActivity(), ""+response.getApiResult(), Toast.LENGTH_SHORT).show();


                    }else {
                        Toast.makeText(getActivity(), ""+response.getApiResult(), Toast.LENGTH_SHORT).show();

                    }
                }else {
                    Toast.makeText(getActivity(), ""+((JSONObject) resp).optString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                VolleyLog.d("error", error);
                Toast.makeText(getActivity(), ""+error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the account's drivers with a GET and shows a progress dialog that both callbacks
     * dismiss. A new adapter is installed only when the response text contains "success" and the
     * parsed list is non-empty; an empty or failed result leaves the previous adapter and rows on
     * screen. Errors are only logged, with no toast.
     */
    private void getDriverDetils(DriverListAdapter.OnDriverItemClick driverItemClick) {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        progressDialog.show();
        final String GET_DRIVER_URL =    Constants.GET_DRIVER_DETAILS + mUserData.getAccountId() + "/" +mUserData.getPassword();
        // The URL carries the password, so only the account is logged
        Log.d("get driver url", "getDriverDetails/" + mUserData.getAccountId());


        WebApis.ApiCall(getActivity(), GET_DRIVER_URL, null, null, Request.Method.GET, new com.android.volley.Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {

                progressDialog.dismiss();
                Log.d("driver response",""+response.toString());
                if (response.toString().contains("success")) {
                    Gson gson = new Gson();
                    DriverDetailsResponse driverResponse = gson.fromJson(response.toString(), DriverDetailsResponse.class);
                    // The new empty list is replaced at once by Gson's list; the cast below works
                    // because Gson fills a List field with an ArrayList by default.
                    driverArray = new ArrayList<>();
                    driverArray = driverResponse.getDriverDetails();
                    if (driverArray != null && driverArray.size() > 0){
                        mAdapter = new DriverListAdapter(mContext, (ArrayList<DriverDetail>) driverArray,driverItemClick);
                        mRecyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                VolleyLog.d("error", error);
            }
        });
    }

    /**
     * Opens a dialog with no title bar, prefilled with the driver's current name and mobile
     * number. Save writes the edited text into the passed DriverDetail object before the request
     * is sent, so that object holds the new values even if the server rejects them. Cancel just
     * closes the dialog.
     */
    private void showDriverDialog(DriverDetail driverDetail,DriverListAdapter.OnDriverItemClick driverItemClick){

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.driver_dialog);
        TextView dialogTitle = (TextView)dialog.findViewById(R.id.driverDialogTitle);
        EditText edtDriverName = (EditText) dialog.findViewById(R.id.driverName);
        EditText edtDriverMobile = (EditText) dialog.findViewById(R.id.driverMobile);

        edtDriverName.setText(driverDetail.getDriverName());
        edtDriverMobile.setText(driverDetail.getMobilenumber());
        dialog.show();

        Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String  driverName = edtDriverName.getText().toString();
                String mobileNo = edtDriverMobile.getText().toString();
                driverDetail.setDriverName(driverName);
                driverDetail.setMobilenumber(mobileNo);

                // Empty values would leave an empty URL path segment, so a blank is sent instead
                if (TextUtils.isEmpty(driverName)){
                    driverDetail.setDriverName(" ");
                }
                if (TextUtils.isEmpty(mobileNo)){
                    driverDetail.setMobilenumber(" ");
                }
                // The request starts before the dialog closes; its progress dialog is attached to
                // the activity, not to this dialog.
                setDriverDetils(driverDetail,driverItemClick);

                dialog.dismiss();
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });



    }

    @Override
    public void onIemClick(int position, DriverDetail detail) {
            showDriverDialog(detail,this);
    }
}
