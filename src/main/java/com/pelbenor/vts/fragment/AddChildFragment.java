/*
 * Form for one child account. It works in add or edit mode, depending on whether a "childAccount"
 * argument is present. In edit mode the fields are filled from that account, the id is locked and
 * the button reads UPDATE. onClick requires all five trimmed fields, then sends a GET to
 * EDIT_CHILD_LIST or ADD_CHILD_LIST. The URL path carries the parent's id and password followed by
 * the five values. On success it asks the target ChildAccountListFragment to reload and pops
 * itself off the back stack. The target's menu is hidden while this form is resumed and shown
 * again when it is destroyed.
 */
package com.pelbenor.vts.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelbenor.vts.R;
import com.pelbenor.vts.api.response.Response;
import com.pelbenor.vts.pojo.ChildAccountsDetails;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.IOUtils;
import com.pelbenor.vts.utils.WebApis;

/**
 * Adds a child account, or edits the one handed in as the "childAccount" argument.
 */
public class AddChildFragment extends Fragment implements View.OnClickListener {
    private EditText edtAccountId, edtAccountName, edtPassword, edtMobile, edtEmail;
    /**
     * Set in onCreateView and used later by the click and the response callbacks.
     */
    private Context mContext;
    /**
     * The signed-in parent account, read once when the view is created; its id and password come
     * first in every request.
     */
    private UserData mUserData;
    private ChildAccountsDetails childAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_child, container, false);
        mContext = getActivity();
        mUserData = new AppSettings(mContext).getUser();

        edtAccountId = view.findViewById(R.id.edtChildId);
        edtAccountName = view.findViewById(R.id.edtChildName);
        edtPassword = view.findViewById(R.id.edtChildPassword);
        edtMobile = view.findViewById(R.id.edtChildMobile);
        edtEmail = view.findViewById(R.id.edtChildEmail);
        Button btnSave = view.findViewById(R.id.btnChildSave);
        btnSave.setOnClickListener(this);

        // Without arguments or the key, childAccount stays null and the form is in add mode.
        if (getArguments() != null) {
            childAccount = (ChildAccountsDetails) getArguments().getSerializable("childAccount");
        }
        if (childAccount != null) {
            edtAccountId.setText(childAccount.getAccountId());
            // In edit mode the id cannot be changed; it is still sent as the third path segment.
            edtAccountId.setEnabled(false);
            edtAccountName.setText(childAccount.getAccountName());
            edtPassword.setText(childAccount.getPassword());
            edtMobile.setText(childAccount.getMobile());
            edtEmail.setText(childAccount.getEmail());
            btnSave.setText("UPDATE");
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getTargetFragment() is null when no target was set; the empty catch absorbs the
        // resulting NullPointerException so the form still opens.
        try {
            getTargetFragment().setMenuVisibility(false);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Restores the menu hidden in onResume, under the same catch.
            getTargetFragment().setMenuVisibility(true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        String accountId = edtAccountId.getText().toString().trim();
        String accountName = edtAccountName.getText().toString().trim();
        String password = edtPassword.getText().toString().trim();
        String mobile = edtMobile.getText().toString().trim();
        String email = edtEmail.getText().toString().trim();
        // All five values are required; trimming makes whitespace-only fields count as empty.
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(accountName) || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(email)) {
            IOUtils.showToast(mContext, "Please enter all details of child account");
            return;
        }
        String url = (childAccount != null ? Constants.EDIT_CHILD_LIST : Constants.ADD_CHILD_LIST)
                + mUserData.getAccountId() + "/" + mUserData.getPassword() + "/" + accountId + "/"
                + accountName + "/" + password + "/" + mobile + "/" + email;
        // The URL carries passwords, so only the child account is logged
        Log.d("child account url", accountId);
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        progressDialog.show();
        WebApis.ApiCall(mContext, url, null, null, Request.Method.GET, response -> {
            progressDialog.dismiss();
            // The message is shown for both success and failure.
            Response resp = new Gson().fromJson(response.toString(), Response.class);
            IOUtils.showToast(mContext, resp.getMessage());
            // Back to the list it was opened from, which shows the change
            if (Constants.API_KEY_SUCCESS.equalsIgnoreCase(resp.getApiResult()) && getTargetFragment() instanceof ChildAccountListFragment) {
                ((ChildAccountListFragment) getTargetFragment()).loadChildList();
                // The list is asked to reload before this form leaves. If the target is not a
                // ChildAccountListFragment, the form stays open even after a success.
                getParentFragmentManager().popBackStack();
            }
        }, error -> {
            // The form stays filled, so the user can send again.
            progressDialog.dismiss();
            IOUtils.showToast(mContext, error.getMessage());
        });
    }
}
