/*
 * Manages a local SQLite database, "details.db", with one table mapping an account and vehicle id
 * to a driver name and mobile number. The account/vehicle pair is unique, so insertDetails adds
 * new pairs and upDateDetails changes the name and mobile of existing ones. getDrivername looks up
 * one pair. getDriverList returns every row across all accounts. A schema version change drops and
 * rebuilds the table, discarding stored drivers.
 */
package com.pelbenor.vts.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelbenor.vts.pojo.DriverData;

import java.util.ArrayList;

public class DataHelper extends SQLiteOpenHelper {
	
    /**
     * Raising this number runs onUpgrade on existing installs, which deletes all saved driver
     * rows.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "details.db";
    private static final String TABLE_NAME = "driver_details";
    private final static String VEHICLEID = "_id";
    private final static String DRIVER_ACCOUNT = "accountid";
    private final static String DRIVER_MOBILE = "mobile";
    private final static String DRIVERNAME = "name";
	   private final static String TAG = "DataHelper";

	    public DataHelper(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }

	    @Override
	    public void onCreate(SQLiteDatabase db) {

	        // The unique constraint allows only one row per account and vehicle pair.
	        db.execSQL("CREATE TABLE " + TABLE_NAME +
	                "("
	                + VEHICLEID + " INTEGER, "
					+ DRIVER_ACCOUNT +" TEXT, "
					+ DRIVER_MOBILE +" TEXT, "
	                + DRIVERNAME + " TEXT, "
					+ "unique(" + DRIVER_ACCOUNT + "," + VEHICLEID +") "
	                +")");
	        Log.d(TAG, "Create table xecuted");
	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        // Drop-and-recreate keeps no data from the old version, whatever oldVersion is.
	        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	        onCreate(db);
	        Log.d(TAG, "Upgrade executed");
	    }

		public void insertDetails(DriverData driver, String accountId){
			SQLiteDatabase db  = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(DRIVER_ACCOUNT,accountId);
	        cv.put(VEHICLEID, driver.getImei());
			cv.put(DRIVERNAME, driver.getDrivername());
			cv.put(DRIVER_MOBILE, driver.getDriverMobile());
			// SQLiteDatabase.insert returns -1 instead of throwing when the account/vehicle pair
			// already exists, so a repeated pair keeps its old values; upDateDetails is what
			// changes them.
			db.insert(TABLE_NAME,null,cv);
			db.close();
		}

	/**
	 * Update vehicle data
	 * @param accountId account id
	 * @param imei vehicle Id
	 * @param name driver name
	 * @param mobile driver mobile number
	 * @return update row
	 */
		public int upDateDetails( String accountId, String imei, String name, String mobile){
			SQLiteDatabase db  = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(DRIVERNAME, name);
			cv.put(DRIVER_MOBILE, mobile);
			String selections = DRIVER_ACCOUNT + "=? AND " + VEHICLEID + "=?";
			String [] selectionArgs = {accountId,imei};
			// Returns the count of rows changed: 0 when the pair is not stored, and at most 1
			// because of the unique constraint.
			return db.update(TABLE_NAME,cv,selections,selectionArgs);
		}

	public DriverData getDrivername( String accountId,String imei){
		SQLiteDatabase db = getReadableDatabase();
		String selections = DRIVER_ACCOUNT + "=? AND " + VEHICLEID + "=?";
		String [] selectionArgs = {accountId,imei};
		// The column order fixes the cursor indexes used below: 0 is the vehicle id, 1 the name
		// and 2 the mobile.
		Cursor c = db.query(TABLE_NAME, new String[]{VEHICLEID, DRIVERNAME, DRIVER_MOBILE},selections,selectionArgs, null, null, null, null);
		// No matching row returns null to the caller.
		if(c.getCount() == 0) {
			c.close();
			return  null;
		}
		if (c != null) {
			c.moveToFirst();
		}
		Log.d(TAG, c.getString(0)+"/"+c.getString(1)+"/"+c.getString(2));
		DriverData driver = new DriverData(c.getString(0),c.getString(1), c.getString(2));
		c.close();
		return driver;
	}

	public ArrayList<DriverData> getDriverList(){
		ArrayList<DriverData> driverList = new ArrayList<>();
		SQLiteDatabase db  = getReadableDatabase();
		// No selection is given, so rows from every account are returned.
		Cursor c  = db.query(TABLE_NAME, new String[]{VEHICLEID, DRIVERNAME, DRIVER_MOBILE},null,null, null, null, null, null);
		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				final String id   = c.getString(c.getColumnIndex(VEHICLEID));
				final String name = c.getString(c.getColumnIndex(DRIVERNAME));
				final String mobile = c.getString(c.getColumnIndex(DRIVER_MOBILE));
				DriverData driver = new DriverData(id,name, mobile);
				Log.d("DriverHeleler", id+"/"+name+"/"+mobile);
				// Adding driver to list
				driverList.add(driver);
			} while (c.moveToNext());
		}
		// closing connection
		c.close();
		db.close();
		return driverList;
	}
}
