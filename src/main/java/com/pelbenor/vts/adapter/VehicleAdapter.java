/*
 * Binds each VehicleData in a list to a row showing odometer, status, address and sensor icons,
 * and reacts to row taps. getView fills or recycles a row through ViewHolder, and its click
 * listeners open LiveTrackingFragment or OneVehicleDetailsFragment on DashboardActivity, show a
 * speedometer dialog, open a renewal URL or ask to lock or unlock the vehicle. setVehicleLock
 * sends the lock request and updates the lock icon and the VehicleData once the reply arrives.
 * filter rebuilds the displayed list from the full copy taken in the constructor, so it depends on
 * that copy being complete when the adapter is built.
 */
package com.pelbenor.vts.adapter;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.anastr.speedviewlib.SpeedView;
import com.pelbenor.vts.R;
import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.fragment.AllVehicleDetailsFragment;
import com.pelbenor.vts.fragment.LiveTrackingFragment;
import com.pelbenor.vts.fragment.OneVehicleDetailsFragment;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.pojo.VehicleData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.IOUtils;
import com.pelbenor.vts.utils.Localehelper;
import com.pelbenor.vts.utils.WebApis;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/* *******************************************************************
 *
 *     Class :   VehicleAdapter
 *
 *     Description: Shows the data in vehicle items list.
 *
 *********************************************************************
 * */
public class VehicleAdapter extends BaseAdapter {
    /**
     * Default preferences, reloaded on every getView call to read the saved "Language" value.
     */
    SharedPreferences preferences;
    /**
     * Resources from the localized context, used only for the button labels set when a row is
     * first inflated.
     */
    Resources resources;
    private Context context;
    private final LayoutInflater inflater;
    /**
     * The caller's list object itself, kept by reference; filter clears and refills it, so the
     * caller's list changes too.
     */
    private final ArrayList<VehicleData> vehicleArrayList;
    private final AllVehicleDetailsFragment allVehicleDetailsFragment;
    /**
     * Full unfiltered copy of the vehicles, taken once at construction; filter rebuilds the shown
     * list from this, so vehicles added to the caller's list later are not in it.
     */
    private ArrayList<VehicleData> arraylist = null;
    /**
     * Logged-in user, loaded in getView; setVehicleLock reads its account id and password, and it
     * is set before any row exists to be clicked.
     */
    private UserData userData;
    /**
     * Context returned by Localehelper.setLocale for the saved language, used only to get
     * localized label strings.
     */
    private Context mcontext;

    public VehicleAdapter(Context context, ArrayList<VehicleData> vehicleArrayList, AllVehicleDetailsFragment allVehicleDetailsFragment) {
        this.allVehicleDetailsFragment = allVehicleDetailsFragment;
        this.vehicleArrayList=vehicleArrayList;
        arraylist = new ArrayList<VehicleData>();
        arraylist.addAll(vehicleArrayList);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.d("childAccountArrayList: " ,String.valueOf(vehicleArrayList));

    }

    @Override
    public int getCount() {
        // An empty list yields 0 as well, so this is simply the list size.
        return vehicleArrayList.size() != 0 ? vehicleArrayList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // User data and the localized resources are fetched again on every row bind, not cached
        // per adapter.
        userData = new AppSettings(context).getUser();
        ViewHolder holder = null;
        holder=new ViewHolder();
        preferences= PreferenceManager.getDefaultSharedPreferences(context);
        String Language=preferences.getString("Language","");
        Log.d("onCreateView: ",Language);
        mcontext =  Localehelper.setLocale(context, Language);
        resources = mcontext.getResources();
        // New rows are inflated and their views looked up once, then stored as the tag; recycled
        // rows reuse that holder. Labels are set only here, so a recycled row keeps the labels it
        // was inflated with.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.allvehiclelistviewlayout, parent, false);
            holder.total = convertView.findViewById(R.id.totaltxt);
            holder.vehicleNo = convertView.findViewById(R.id.txtVehicleNo);
            holder.status = convertView.findViewById(R.id.status);
            holder.txtACStatus = convertView.findViewById(R.id.txtACstatus);
            holder.btnGPS = convertView.findViewById(R.id.gpsBtn);
            holder.btnGps = convertView.findViewById(R.id.gpsImgBtn);
            holder.btnGps.setText(resources.getString(R.string.gps));
            holder.imgVehicle = convertView.findViewById(R.id.imgVehicle);
            holder.btnBattery = convertView.findViewById(R.id.batteryImgBtn);
            holder.btnBattery.setText(resources.getString(R.string.battery));
            holder.btnPower = convertView.findViewById(R.id.powerBtn);
            holder.btnPower.setText(resources.getString(R.string.power));
            holder.btnIgnition = convertView.findViewById(R.id.ignitionBtn);
            holder.btnIgnition.setText(resources.getString(R.string.igintion));
            holder.today = convertView.findViewById(R.id.today);
            holder.today.setText(resources.getString(R.string.today));
            holder.imgLock = convertView.findViewById(R.id.imgLock);
            holder.imgRenew = convertView.findViewById(R.id.imgRenew);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VehicleData vehicleData = vehicleArrayList.get(position);

        // Today's odometer must parse as a double or getView throws; "00.00" pads and rounds, so
        // "5" shows "05.00 Km" and "12.345" shows "12.35 Km".
        holder.total.setText(new DecimalFormat("00.00").format(Double.parseDouble(vehicleData.getTodaysODO())) +" Km");

        holder.vehicleNo.setText(vehicleData.getDeviceId() + " - " + vehicleData.getEquipmentType());

        // Validates the packet timestamp (throws on malformed values)
        Long.parseLong(vehicleData.getValidPacketTimeStamp());

        final String status = vehicleData.getStatus();

        // An empty address shows "N/A"; the address text is also the tap target that opens live
        // tracking.
        if (vehicleData.getAddress().equals("")) {
            holder.btnGPS.setText("N/A");
        } else {
            holder.btnGPS.setText(vehicleData.getAddress());
        }

        // Any exception while building the status text or its listener is printed and the rest of
        // the row is still bound.
        try {
            String speed = vehicleData.getSpeed();
            // An empty speed or exactly "0.0" adds no speed text; otherwise "#.##" keeps at most
            // two decimals and Double.valueOf gives a trailing ".0" to whole numbers, so "45.678"
            // becomes "45.68 km/hr" and "45" becomes "45.0 km/hr".
            if (TextUtils.isEmpty(speed) || speed.equalsIgnoreCase("0.0")){
                speed = "";
            }else{
                double mSpeed=Double.parseDouble(speed);
                DecimalFormat df = new DecimalFormat("#.##");
                speed = String.valueOf(Double.valueOf(df.format(mSpeed)))+" km/hr";
            }
            // A waiting message, when present, replaces the status line; inactive and no-GPS
            // vehicles show the status message without speed.
            if (TextUtils.isEmpty(vehicleData.getWaitingStatusMessage())) {
                if (vehicleData.getStatus().equalsIgnoreCase(Constants.VEHICLE_STATUS_IN_ACTIVE) || vehicleData.getStatus().equalsIgnoreCase(Constants.VEHICLE_STATUS_NO_GPS)) {
                    holder.status.setText(vehicleData.getStatusMessage());
                } else {
                    holder.status.setText(vehicleData.getStatusMessage() + " " + speed);
                }

            } else {
                holder.status.setText(vehicleData.getWaitingStatusMessage());
            }
            // Only statuses containing the running value get underlined text and a speedometer
            // tap; other rows clear both, so a recycled row does not keep the previous vehicle's
            // listener.
            if (vehicleData.getStatus().contains(Constants.VEHICLE_STATUS_RUNNING)) {
                holder.status.setPaintFlags(holder.status.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                holder.status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            showSpeedometerDialog(vehicleData.getSpeed());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                holder.status.setPaintFlags(holder.status.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                holder.status.setOnClickListener(null);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(vehicleData.getD1Description())){
            holder.txtACStatus.setText(vehicleData.getD1Description());
        }else{
            holder.txtACStatus.setText("");
        }
        if (vehicleData.getUrlMsg() != null && !TextUtils.isEmpty(vehicleData.getUrlMsg())) {
            holder.imgRenew.setVisibility(View.VISIBLE);
            holder.imgRenew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String renew = vehicleData.getUrlMsg();
                    if(renew.startsWith("https://") || renew.startsWith("http://")) {
                        Uri webpage = Uri.parse(renew);
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the adapter
                        // context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        context.startActivity(intent);
                    }
                    else{
                        Toast.makeText(context, "Invalid Url", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        else{
            holder.imgRenew.setVisibility(View.GONE);
        }

        String url = vehicleData.getEquipmentIcon();
        // Icons are cached in memory and on disk and decoded as RGB_565, which uses half the
        // memory of ARGB_8888.
        DisplayImageOptions option = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(url, holder.imgVehicle, option);

        // The GPS icon is gray only for the no-GPS status; any other status shows green.
        if (status.equalsIgnoreCase(Constants.VEHICLE_STATUS_NO_GPS)){
            Drawable drawable = context.getResources().getDrawable(R.drawable.img_gps_gray);
            holder.btnGps.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
        else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.img_gps_green);
            holder.btnGps.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        }

        // Battery is gray when a low-battery time exists and the packet came less than 6*3600 =
        // 21600 timestamp units after it; e.g. packet 100000 and low battery 90000 give 10000, so
        // gray. Both fields must parse as numbers or getView throws.
        if (Double.parseDouble(vehicleData.getLastLowBatteryTime()) > 0 && Long.parseLong(vehicleData.getValidPacketTimeStamp()) - Long.parseLong(vehicleData.getLastLowBatteryTime()) < (6 * 3600)){
            Drawable drawable = context.getResources().getDrawable(R.drawable.img_battery_gray);
            holder.btnBattery.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
        else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.img_battery_green);
            holder.btnBattery.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }

        // Same rule for power cuts with a window of 240: packet 1000 and cut 900 give 100 < 240,
        // so gray; a cut time of 0 always shows green.
        if ((Long.parseLong(vehicleData.getLastPowerCutTime()) > 0) && (Long.parseLong(vehicleData.getValidPacketTimeStamp()) - Long.parseLong(vehicleData.getLastPowerCutTime()) < 240)){
            Drawable drawable = context.getResources().getDrawable(R.drawable.img_power_gray);
            holder.btnPower.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
        else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.img_power_green);
            holder.btnPower.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
        // Ignition is green only for "On", case-insensitive; any other value shows gray.
        if (vehicleData.getIgnitionStatus().equalsIgnoreCase("On")){
            Drawable drawable = context.getResources().getDrawable(R.drawable.img_ignition_green);
            holder.btnIgnition.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
        else{
            Drawable drawable = context.getResources().getDrawable(R.drawable.img_ignition_gray);
            holder.btnIgnition.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }

        // The lock badge shows only for "1"; INVISIBLE rather than GONE keeps the row layout
        // fixed.
        if (vehicleData.getIsLocked().equals("1")) {
            holder.imgLock.setVisibility(View.VISIBLE);
        } else {
            holder.imgLock.setVisibility(View.INVISIBLE);
        }


        // Opens live tracking for this vehicle, passing it in the arguments bundle with the list
        // fragment as target (request code 101). The transaction runs only when the context's
        // exact class is DashboardActivity, and add plus addToBackStack keeps the list underneath
        // for Back.
        holder.btnGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("onClick: ", String.valueOf(context.getClass()));
                Log.d("onClick: ", String.valueOf(context));
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants.intent_VehicleData, vehicleData);
                FragmentTransaction ft;
                LiveTrackingFragment liveTrackingFragment = new LiveTrackingFragment();
                liveTrackingFragment.setTargetFragment(allVehicleDetailsFragment,101);
                liveTrackingFragment.setArguments(bundle);
                if (context.getClass() == DashboardActivity.class) {
                    ft = ((DashboardActivity) context).getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.container, liveTrackingFragment, liveTrackingFragment.getClass().getName());
                    ft.addToBackStack(null);
                    ft.commit();
                }

            }
        });
        // Opens today's details for this vehicle the same way as the GPS tap.
        holder.today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("onClick: ", String.valueOf(context.getClass()));
                Log.d("onClick: ", String.valueOf(context));
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants.intent_VehicleData, vehicleData);
                FragmentTransaction ft;
                OneVehicleDetailsFragment oneVehicleDetailsFragment = new OneVehicleDetailsFragment();
                oneVehicleDetailsFragment.setTargetFragment(allVehicleDetailsFragment,101);
                oneVehicleDetailsFragment.setArguments(bundle);
                // Sets a static field on DashboardActivity with underscores turned to spaces, e.g.
                // "TRK_01" becomes "TRK 01"; this happens even when the context is not a
                // DashboardActivity.
                DashboardActivity.vtypename = vehicleData.getDeviceId().replace("_", " ");
                if (context.getClass() == DashboardActivity.class) {
                    ft = ((DashboardActivity) context).getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.container, oneVehicleDetailsFragment, oneVehicleDetailsFragment.getClass().getName());
                    ft.addToBackStack(null);
                    ft.commit();
                }

            }
        });
        // The anonymous listeners need an effectively final reference, and holder is reassigned
        // above.
        ViewHolder finalViewHolder = holder;
        holder.imgVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final boolean isUnlocked;

                // Only "0" counts as unlocked and offers Lock; any other value, "1" included,
                // offers UnLock.
                isUnlocked = vehicleData.getIsLocked().equalsIgnoreCase("0");

                // The dialog is built from the tapped view's root context so it attaches to the
                // window showing the list.
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getRootView().getContext());
                if (isUnlocked)
                   { builder.setMessage("Do you want to Lock?");}
                else { builder.setMessage("Do you want to UnLock?"); }

                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (isUnlocked)
                                setVehicleLock(true, vehicleData, finalViewHolder.imgLock);
                                else  setVehicleLock(false, vehicleData, finalViewHolder.imgLock);
                            }
                        });

                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

        });

        return convertView;
    }

    /**
     * Builds lock or unlock query parameters from the vehicle's position, address and IMEI plus
     * the user's account id and password, appends them to the lock or unlock URL, and sends a GET
     * through WebApis. On an apiResult of "success" it updates both the badge and the
     * VehicleData's lock flag, so the next dialog for that row offers the opposite action. The
     * server message is toasted whatever the result, JSON parse failures are only printed, and
     * network errors toast the Volley error message.
     */
    private void setVehicleLock(boolean isLock, VehicleData vehicleData, ImageView imgLock) {
        String url = "";
        ContentValues params = new ContentValues();
        params.put("lat", vehicleData.getLat());
        params.put("lng", vehicleData.getLng());
        params.put("address", vehicleData.getAddress());
        params.put("imei", vehicleData.getImei());
        params.put("accountid", userData.getAccountId());
        params.put("password", userData.getPassword());
        if (isLock) {
            url = Constants.VEHICLE_LOCK_URL + IOUtils.getQuery(params);
        } else {
            url = Constants.VEHICLE_UNLOCK_URL + IOUtils.getQuery(params);
        }
        WebApis.ApiCall(context, url, null, null, Request.Method.GET, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject json = (JSONObject) response;
                try {
                    if (json.getString("apiResult").equalsIgnoreCase("success")) {
                        if (isLock) {
                            imgLock.setVisibility(View.VISIBLE);
                            vehicleData.setIsLocked("1");
                        } else {
                            imgLock.setVisibility(View.INVISIBLE);
                            vehicleData.setIsLocked("0");
                        }
                    }
                    IOUtils.showToast(context, json.getString("message"));
                    Log.d("VehicleAdaptor", "Json lock/Unlock api Error : " + json.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                IOUtils.showToast(context, error.getMessage());
                Log.d("VehicleAdaptor", "JsonError : " + error.getMessage());
            }
        });
    }

    // Filters the list by device id
    public void filter(String charText) {
        // Lower-cases with the default locale so the match ignores case; an empty string restores
        // every vehicle from the full copy, otherwise device ids containing the text are kept in
        // original order, e.g. "ab" matches "TRK_AB12".
        charText = charText.toLowerCase(Locale.getDefault());
        vehicleArrayList.clear();
        if (charText.length() == 0) {
            vehicleArrayList.addAll(arraylist);
        } else {
            for (VehicleData vehicle : arraylist) {
                if (vehicle.getDeviceId().toLowerCase(Locale.getDefault()).contains(charText)) {
                    vehicleArrayList.add(vehicle);
                }
            }
        }
        // Tells the ListView to redraw from the rebuilt list.
        notifyDataSetChanged();
    }
    /**
     * Caches one row's child views in the row tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        Button btnBattery, btnPower, btnIgnition, btnGps, btnGPS, imgRenew;
        TextView equipmentType, vehicleNo, status, total, today, txtACStatus;
        ImageView imgVehicle, imgLock;
        TextView txtValidPacketTimeStamp;
    }

    /**
     * Shown only from the status tap on running vehicles; the speed string must parse as a float,
     * and the needle moves to that value. The dialog is inflated fresh each time and closes
     * through the close image as well as the dialog's own cancel handling.
     */
    private void showSpeedometerDialog(String speed) throws IOException {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.speed_dialog_card, null);
        alertDialog.setView(dialogLayout);

        SpeedView speedo;
        speedo = dialogLayout.findViewById(R.id.speedview);
        ImageView imgClose = dialogLayout.findViewById(R.id.imgclose);
        speedo.speedTo(Float.parseFloat(speed));
        alertDialog.show();

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
}
