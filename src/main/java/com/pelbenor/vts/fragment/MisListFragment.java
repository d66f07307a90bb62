/*
 * Shows the stored account's MIS certificates in a ListView and lets the user clear notifications
 * from the options menu. onCreateView reads the saved user and calls loadMisList only when the
 * network is available, which fills the list through a MisListAdapter. The menu item with id clear
 * asks for confirmation, and YES calls deleteNotification when the network is available. Both
 * requests put the account id and password in the URL and show a progress dialog that each
 * response and error branch dismisses. onResume and onDestroy hide and restore the target
 * fragment's menu, and ignore any exception.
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
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelbenor.vts.R;
import com.pelbenor.vts.adapter.MisListAdapter;
import com.pelbenor.vts.api.response.MisResponse;
import com.pelbenor.vts.listener.OnCardItemClick;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.IOUtils;
import com.pelbenor.vts.utils.WebApis;

import java.util.ArrayList;

import org.json.JSONObject;

public class MisListFragment extends Fragment {


    private Context mContext;
    /**
     * Stays null until a non-empty list has loaded; deleteNotification checks for null before
     * refreshing it.
     */
    private MisListAdapter mAdapter;
    private ListView misListView;
    private View view;
    private UserData mUserData;

    public static MisListFragment newInstance() {
        Bundle arguments = new Bundle();
        MisListFragment fragment = new MisListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mis_list, container, false);
        mContext = getActivity();
        mUserData = new AppSettings(mContext).getUser();
        misListView = (ListView) view.findViewById(R.id.recycleViewMis);

        // With no network only a toast is shown, and the list stays empty until the view is
        // created again.
        if (IOUtils.isNetworkAvailable(mContext)){
            loadMisList();
        }else{
            IOUtils.showToast(mContext,getString(R.string.internet_not));
        }


        return view;
    }


    private final OnCardItemClick myClickListener = new OnCardItemClick() {
        @Override
        public void onItemClick(int position, View v) {
            Log.d("onItemClick: ",String.valueOf(position));

        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the clear item is handled. Every item, clear included, still returns super's
        // result, because the dialog answers later.
        if(item.getItemId() ==R.id.clear){
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.dialog);
            builder.setTitle("Notifications");
            builder.setMessage("Do you want to clear all MIS certificates?");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The network is checked again at the moment YES is pressed, since it may have
                    // dropped while the dialog was open.
                    if (IOUtils.isNetworkAvailable(mContext)){
                        deleteNotification();
                        dialog.dismiss();
                    }else{
                        IOUtils.showToast(mContext, getString(R.string.internet_not));

                    }

                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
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
        // Any exception is swallowed, including the one thrown when no target fragment was set, so
        // this fragment also runs without one.
        try {
            Fragment parentFrag = getTargetFragment();
            parentFrag.setMenuVisibility(false);
        }catch (Exception e){

        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            Fragment parentFrag = getTargetFragment();
            parentFrag.setMenuVisibility(true);
        }catch (Exception e){

        }
    }

    /**
     * Fetches the MIS certificates with a GET. The response is cast to a JSONObject, and the
     * presence of the getListMisCertificateAIS140 key counts as success rather than a result
     * string. Only a non-empty list builds a new adapter; otherwise the previous list stays on
     * screen. Errors show the Volley message as a toast.
     */
    public void loadMisList() {
        String loadMisCertificateURL = Constants.GET_MIS_LIST + mUserData.getAccountId() + "/" + mUserData.getPassword();

        // The URL carries the password, so only the account is logged
        Log.d("mis url :", "getListMisCertificateAIS140/" + mUserData.getAccountId());
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        progressDialog.show();
        WebApis.ApiCall(getContext(), loadMisCertificateURL, null, null, Request.Method.GET,
                new com.android.volley.Response.Listener<Object>() {

                    @Override
                    public void onResponse(Object response) {

                        JSONObject llResp = (JSONObject) response;
                        Gson gson = new Gson();
                        if (llResp.has("getListMisCertificateAIS140")) {
                            Log.d("mis res :",String.valueOf(response));
                            // Both branches dismiss the progress dialog, so it never outlives the
                            // response.
                            progressDialog.dismiss();
                            MisResponse misResponse = gson.fromJson(response.toString(), MisResponse.class);
                            if (misResponse.getMisList() != null && misResponse.getMisList().size() > 0){
                                mAdapter = new MisListAdapter(mContext, (ArrayList) misResponse.getMisList(),MisListFragment.this);
                                misListView.setAdapter(mAdapter);
                            }
                        }else
                            progressDialog.dismiss();
                    }

                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        IOUtils.showToast(getContext(),error.getMessage());
                    }
                });
    }

    /**
     * Asks the server to delete the account's notifications. Success is signalled by the
     * notificationDetails key, whose text is shown as a toast. The existing adapter is only
     * redrawn; no new list is fetched here.
     */
    public void deleteNotification() {
        String deleteNotificationURL = Constants.DELETENOTIFICATION + mUserData.getAccountId() + "/" + mUserData.getPassword();

        // The URL carries the password, so only the account is logged
        Log.d("notification url :", "delete:" + "deleteNotifications/" + mUserData.getAccountId());
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        progressDialog.show();
        WebApis.ApiCall(getContext(), deleteNotificationURL, null, null, Request.Method.GET,
                new com.android.volley.Response.Listener<Object>() {

                    @Override
                    public void onResponse(Object response) {

                        JSONObject llResp = (JSONObject) response;
                        Gson gson = new Gson();
                        if (llResp.has("notificationDetails")) {
                            progressDialog.dismiss();
                            // Parsed into the shared Response class, which also serves the driver
                            // update; here only getNotificationDetails is read.
                            com.pelbenor.vts.api.response.Response notificationResponse = gson.fromJson(response.toString(), com.pelbenor.vts.api.response.Response.class);
                            if (mAdapter != null){
                                mAdapter.notifyDataSetChanged();
                            }

                            IOUtils.showToast(mContext, notificationResponse.getNotificationDetails());
                        }else
                            progressDialog.dismiss();
                    }

                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        IOUtils.showToast(getContext(),error.getMessage());
                    }
                });
    }
}
