/*
 * Loads the signed-in user's child accounts from the server and shows them in a list. The list is
 * fetched in onCreateView and again in each onResume, in both cases only when the network is
 * available and otherwise with a toast. The clear menu item asks for confirmation and then calls
 * deleteNotification, which sends a GET to the DELETENOTIFICATION URL and shows the server's
 * "notificationDetails" text. While resumed, the target fragment's menu is hidden; on destroy it
 * is shown again, and any exception from either step is swallowed.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelbenor.vts.R;
import com.pelbenor.vts.adapter.ChildListAdapter;
import com.pelbenor.vts.api.response.ChildAccountResponse;
import com.pelbenor.vts.listener.OnCardItemClick;
import com.pelbenor.vts.pojo.ChildAccountsDetails;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.IOUtils;
import com.pelbenor.vts.utils.WebApis;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChildAccountListFragment extends Fragment {
    private View view;
    private Context mContext;
    private ListView childAccountListView;
    private ChildListAdapter mAdapter;
    private static ArrayList<ChildAccountsDetails> mChildAccount;
    private UserData mUserData;

    private final OnCardItemClick myClickListener = new OnCardItemClick() {

        @Override
        public void onItemClick(int position, View v) {
            Log.d("onItemClick: ", String.valueOf(position));
            Fragment fragment = new AddChildFragment();
        }
    };

    /**
     * Returns a fragment with an empty arguments Bundle.
     */
    public static ChildAccountListFragment newInstance() {
        ChildAccountListFragment fragment = new ChildAccountListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment receive onOptionsItemSelected, where the clear item is handled.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_child_account_list, container, false);
        mContext = getActivity();
        AppSettings appSettings = new AppSettings(mContext);
        // Both request URLs are built from this stored user, so it is set here before the first
        // load.
        mUserData = appSettings.getUser();
        childAccountListView = (ListView) view.findViewById(R.id.recycleViewChild);
        // Offline, no request is sent and only a toast is shown. Online, this load and the one in
        // onResume both run when the screen first appears.
        if (IOUtils.isNetworkAvailable(mContext)) {
            loadChildList();
        } else {
            IOUtils.showToast(mContext, getString(R.string.internet_not));
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds no menu items of its own.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the clear item opens the dialog; every item is still passed to the superclass.
        if (item.getItemId() == R.id.clear) {

            AlertDialog.Builder builder
                    = new AlertDialog.Builder(mContext, R.style.dialog);
            builder.setTitle("Notifications");
            builder.setMessage("Do you want to clear all child accounts?");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // When offline, a toast is shown and the dialog stays open; it closes only
                    // after the request has been sent.
                    if (IOUtils.isNetworkAvailable(mContext)) {
                        deleteNotification();
                        dialog.dismiss();
                    } else {
                        IOUtils.showToast(mContext, getString(R.string.internet_not));
                    }
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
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
        // A failure here, such as a missing target fragment, is caught and also skips the reload
        // below, because the reload is inside the same try block.
        try {
            getTargetFragment().setMenuVisibility(false);
            if (IOUtils.isNetworkAvailable(mContext)) {
                loadChildList();
            } else {
                IOUtils.showToast(mContext, getString(R.string.internet_not));
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from restoring the target's menu is ignored, so onDestroy always
            // finishes.
            getTargetFragment().setMenuVisibility(true);
        } catch (Exception e) {
        }
    }

    public void loadChildList() {
        // Account id and password are appended as path segments.
        String URL = Constants.GET_CHILD_LIST + mUserData.getAccountId() + "/" + mUserData.getPassword();
        Log.d("childaccount url :", "requested");
        // Each call shows its own dialog, and every response path dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        progressDialog.show();

        WebApis.ApiCall(getContext(), URL, null, null, Request.Method.GET, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                Gson gson = new Gson();
                // Both branches dismiss the dialog. Only a response with "childAccountsDetails"
                // can change the list.
                if (jsonObject.has("childAccountsDetails")) {
                    progressDialog.dismiss();

                    ChildAccountResponse childAccountResponse = gson.fromJson(response.toString(), ChildAccountResponse.class);
                    // A null or empty result keeps the current adapter, so the previous list stays
                    // on screen.
                    if (childAccountResponse.getChildAccountDetails() != null && childAccountResponse.getChildAccountDetails().size() > 0) {
                        // The parsed list is cast to a raw ArrayList for the adapter, and the
                        // adapter also receives this fragment.
                        mAdapter = new ChildListAdapter(mContext, (ArrayList) childAccountResponse.getChildAccountDetails(), ChildAccountListFragment.this);
                        childAccountListView.setAdapter(mAdapter);
                    }
                } else {
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                IOUtils.showToast(getContext(), error.getMessage());
            }
        });
    }

    public void deleteNotification() {
        String URL = Constants.DELETENOTIFICATION + mUserData.getAccountId() + "/" + mUserData.getPassword();
        Log.d("notification url :", "delete requested");
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        progressDialog.show();
        WebApis.ApiCall(getContext(), URL, null, null, Request.Method.GET, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                Gson gson = new Gson();
                // Only a response with "notificationDetails" shows a message; any other reply just
                // closes the dialog.
                if (jsonObject.has("notificationDetails")) {
                    progressDialog.dismiss();
                    com.pelbenor.vts.api.response.Response msgResp = gson.fromJson(response.toString(), com.pelbenor.vts.api.response.Response.class);
                    // Redraws the current adapter if one exists; its data is not fetched again
                    // here.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // Shows the "notificationDetails" value as the toast text.
                    IOUtils.showToast(mContext, msgResp.getNotificationDetails());
                } else {
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure dismisses the dialog and shows Volley's error message.
                progressDialog.dismiss();
                IOUtils.showToast(getContext(), error.getMessage());
            }
        });
    }
}
