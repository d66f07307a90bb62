/*
 * Wraps one private SharedPreferences file, "uniqueGPS", that holds the signed-in user, the
 * vehicle list, a last-scan time, the alert types and a GCM id. User and vehicle objects are
 * stored as Gson JSON strings and rebuilt on read. Every write uses the shared editor and commits
 * synchronously. logout clears every key at once.
 */
package com.pelbenor.vts.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.pelbenor.vts.api.response.VehicleResponse;
import com.pelbenor.vts.pojo.UserData;

import java.util.Calendar;

public class AppSettings {

	private String TAG = "AppSettings";

	private final SharedPreferences preferences;
	/**
	 * One editor is created in the constructor and reused for every write.
	 */
	private final SharedPreferences.Editor editor;
	private final Gson mGson;

	// Shared Preference Key
	final private String USER = "USER";
	final private String VEHICLES = "VEHICLES";
	final private String LASTSCAN = "LASTSCAN";
	final private String ALERTS = "ALERTS";
	final private String GCM_INSERTED_ID="gcm_inserted_id";
	// ---------------------------------------------------

	public AppSettings(Context context) {

		// Persistent
		preferences = context.getSharedPreferences("uniqueGPS",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		mGson = new Gson();

	}

	/**
	 * User Data Start
	 */

	private void setUser(String userString) {

		// The public setUser(UserData) serialises its argument and then calls this overload, which
		// stores the raw JSON.
		editor.putString(USER, userString).commit();
	}

	public UserData getUser() {

		// A null stored value means no user has been saved yet, or logout has cleared it; callers
		// get null in that case.
		String userString = preferences.getString(USER, null);
		if (userString == null)
			return null;

		UserData userData = mGson.fromJson(userString, UserData.class);
		return userData;
	}

	public void setUser(UserData userData) {
		String jsonString = mGson.toJson(userData);
		setUser(jsonString);
	}

	/**
	 * User Data END
	 */

	private void lastScan() {
		Calendar nowCal = Calendar.getInstance();
		long milliSeconds = nowCal.getTimeInMillis();

		// Saves wall-clock milliseconds; it is called only from setVehicles.
		editor.putLong(LASTSCAN, milliSeconds).commit();
	}

	/**
	 * get last scan time
	 * */
	public long getLastScan() { 
		// Returns 0 when vehicles were never saved or after logout.
		return preferences.getLong(LASTSCAN, 0);
	}

	
	public VehicleResponse getVehicles() {
		String vehicleDataString = preferences.getString(VEHICLES, null);
		if (vehicleDataString == null)
			return null;

		VehicleResponse vehicleData = mGson.fromJson(vehicleDataString,
				VehicleResponse.class);
		return vehicleData;

	}
	
	
	public void setVehicles(VehicleResponse vehicleResponse) {
		Log.d("setVehicles: ",String.valueOf(vehicleResponse));
		// The scan time is recorded first, so getLastScan reflects the latest vehicle save.
		lastScan();
		String jsonString = mGson.toJson(vehicleResponse);
		editor.putString(VEHICLES, jsonString).commit();
	}
	public void logout() {
		// Clears every key in this file, including the GCM inserted id and the alert types, not
		// just the user.
		editor.clear().commit();
	}
	public void saveAllAlertTypes(String alertsString) {

		editor.putString(ALERTS, alertsString).commit();
	}

	public String getAllAlertTypes() {
		String alertsString = preferences.getString(ALERTS, null);
		if (alertsString == null) {
			return null;
		}
		return alertsString;

	}
	public String getGCMInsertedId() {

		// Unlike the other getters, this one falls back to an empty string instead of null.
		return preferences.getString(GCM_INSERTED_ID, "");
	}

	public void setGCMInsertedId(String gcmInsertedId){

		editor.putString(GCM_INSERTED_ID, gcmInsertedId).commit();
	}
}
