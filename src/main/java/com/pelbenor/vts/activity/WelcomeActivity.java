/*
 * Routes start-up from the stored session. onCreate reads the user from AppSettings and either
 * leaves for LoginActivity or calls loadVehicles. loadVehicles fetches the summary with the stored
 * account id and password, and saves the parsed VehicleResponse through AppSettings before
 * starting DashboardActivity. Every path ends in finish(), so this screen never stays on the back
 * stack. A network error closes it without opening another screen.
 */
package com.pelbenor.vts.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelbenor.vts.api.response.VehicleResponse;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.IOUtils;
import com.pelbenor.vts.utils.WebApis;

import org.json.JSONObject;

/**
 * The launcher: without a stored user it opens the sign-in, otherwise it loads the account's
 * vehicles and opens the dashboard; when the server refuses the stored user, it signs out and opens the sign-in.
 */
public class WelcomeActivity extends AppCompatActivity {
    /**
     * Shared by onCreate and the response listener, which saves vehicles or logs out through it.
     */
    private AppSettings appSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appSettings = new AppSettings(this);
        UserData userData = appSettings.getUser();
        // A null user means no stored session; finish() keeps this launcher off the back stack
        // behind the login screen.
        if (userData == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            loadVehicles(userData);
        }
    }

    private void loadVehicles(UserData userData) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");
        // This activity sets no layout, so the non-cancelable dialog is all it shows until the
        // request ends.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Account "A1" with password "p" gives VEHICLE_SUMMARY_URL + "A1/p/0".
        String URL = Constants.VEHICLE_SUMMARY_URL + userData.getAccountId() + "/" + userData.getPassword() + "/0";
        WebApis.ApiCall(this, URL, null, null, Request.Method.GET, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                progressDialog.dismiss();
                JSONObject jsonObject = (JSONObject) response;
                // Success is decided by the presence of the "vehicles" key, not by apiResult. Any
                // answer without it clears the stored user and goes to sign-in.
                if (jsonObject.has("vehicles")) {
                    appSettings.setVehicles(new Gson().fromJson(jsonObject.toString(), VehicleResponse.class));
                    startActivity(new Intent(WelcomeActivity.this, DashboardActivity.class));
                } else {
                    IOUtils.showToast(WelcomeActivity.this, jsonObject.optString("message"));
                    appSettings.logout();
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                }
                // Runs for both branches, so the next screen replaces this one.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                IOUtils.showToast(WelcomeActivity.this, error.getMessage());
                // The stored user is kept and no screen is opened; the app simply closes this
                // activity.
                finish();
            }
        });
    }
}
