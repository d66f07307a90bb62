/*
 * Signs a user in and stores the session. onClick checks that both fields are non-empty, then
 * login sends a GET request with the user name and password in the URL path. On a success
 * apiResult, the JSON body is mapped to UserData by Gson, the typed password is put back into it,
 * and it is saved through AppSettings. The isAdmin flag goes into the default shared preferences.
 * Then WelcomeActivity starts and this screen finishes. Any other answer or a Volley error only
 * closes the progress dialog and shows a message, so the form stays open for another try.
 */
package com.pelbenor.vts.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelbenor.vts.R;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.IOUtils;
import com.pelbenor.vts.utils.WebApis;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText edtUserName;
    private EditText edtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        edtUserName = findViewById(R.id.edtUserName);
        edtPassword = findViewById(R.id.edtPassword);
        findViewById(R.id.btnLogin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String user = edtUserName.getText().toString();
        String password = edtPassword.getText().toString();
        // The name is checked before the password, so with both empty only "Enter user name"
        // shows. Nothing is trimmed, so a field holding a single space passes.
        if (TextUtils.isEmpty(user)) {
            IOUtils.showToast(this, "Enter user name");
        } else if (TextUtils.isEmpty(password)) {
            IOUtils.showToast(this, "Enter password");
        } else {
            login(user, password);
        }
    }

    /**
     * password is final because the anonymous response listener reads it after the call returns.
     */
    private void login(String user, final String password) {
        // Both listeners dismiss this dialog, so it closes on every outcome.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");
        progressDialog.show();

        // The credentials become two path segments: user "ab" and password "xy" give LOGIN_URL +
        // "ab/xy".
        WebApis.ApiCall(this, Constants.LOGIN_URL + user + "/" + password, null, null, Request.Method.GET, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                progressDialog.dismiss();
                // The listener treats the response as a JSONObject; any other type would throw
                // ClassCastException here.
                JSONObject jsonObject = (JSONObject) response;
                if (Constants.API_KEY_SUCCESS.equals(jsonObject.optString("apiResult"))) {
                    UserData userData = new Gson().fromJson(jsonObject.toString(), UserData.class);
                    // The password comes from the form, not the response. WelcomeActivity puts the
                    // stored password into its vehicle URL, so it must be saved here.
                    userData.setPassword(password);
                    new AppSettings(LoginActivity.this).setUser(userData);
                    // commit() writes synchronously, so the flag is on disk before WelcomeActivity
                    // starts; a missing key is stored as "".
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                            .putString("isAdmin", jsonObject.optString("isAdmin")).commit();
                    startActivity(new Intent(LoginActivity.this, WelcomeActivity.class));
                    // Finishing removes the login screen from the back stack, so Back from the
                    // next screen does not return here.
                    finish();
                } else {
                    // invalidAcc, accountDisabled or any other error: the server says why
                    IOUtils.showToast(LoginActivity.this, jsonObject.optString("message"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                IOUtils.showToast(LoginActivity.this, error.getMessage());
            }
        });
    }
}
