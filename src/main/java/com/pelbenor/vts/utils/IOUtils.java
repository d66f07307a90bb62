/*
 * Static helpers for toasts, network and keyboard checks, a URL-encoded query built from
 * ContentValues, duration and timestamp text, vehicle-list filters, a WhatsApp chat link and the
 * brand logo URL. The methods keep no state of their own. getBrandImage reads the signed-in user
 * from AppSettings and passes the URL through WebApis.serverUrl, so a vts.server override and
 * percent-encoding apply to it as to any other call.
 */
package com.pelbenor.vts.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.pojo.VehicleData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class IOUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // before isConnected.
        return info != null && info.isConnected();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // "key=value&..." with each value URL-encoded; a missing value is sent empty
    public static String getQuery(ContentValues values) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                // An '&' goes before every pair but the first, so there is no leading or trailing
                // separator; an empty ContentValues gives an empty string.
                if (query.length() > 0) {
                    query.append('&');
                }
                Object value = entry.getValue();
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this cannot occur; it is
            // rethrown unchecked to keep the signature free of it.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    // Seconds as hours and minutes, e.g. "2 Hrs 05 Min"
    public static String calculateTime(long seconds) {
        // Minutes are what is left after whole hours: 7500 s gives 7500/3600 = 2 and (7500 %
        // 3600)/60 = 300/60 = 5, shown as "2 Hrs 05 Min". Spans over a day are not rolled into
        // days.
        return String.format(Locale.US, "%d Hrs %02d Min", seconds / 3600, (seconds % 3600) / 60);
    }

    // A time in milliseconds as "16 Dec 2026 10:15 AM"
    public static String getDate(long milliSeconds) {
        // A new formatter is built on each call, in the device's default time zone; Locale.US
        // keeps month names and AM/PM in English.
        return new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US).format(new Date(milliSeconds));
    }

    // How long ago a time in milliseconds was, e.g. "Last scan: 5 min ago"
    public static String getTimeAgo(long milliSeconds) {
        // Zero or negative marks a vehicle that was never scanned.
        if (milliSeconds <= 0) {
            return "Last scan: never";
        }
        // Whole minutes, rounded down: 90 s ago gives 1, "1 min ago"; 150 minutes gives 150/60 =
        // 2, "2 hours ago". A future time gives a negative count and reads "just now".
        long minutes = (System.currentTimeMillis() - milliSeconds) / 60000;
        if (minutes < 1) {
            return "Last scan: just now";
        } else if (minutes < 60) {
            return "Last scan: " + minutes + " min ago";
        } else if (minutes < 24 * 60) {
            return "Last scan: " + minutes / 60 + " hours ago";
        }
        // From a full day on, the absolute date replaces the relative text.
        return "Last scan: " + getDate(milliSeconds);
    }

    public static ArrayList<VehicleData> doFilterVehicleDataAsPerStatus(ArrayList<VehicleData> vehicles, String status) {
        ArrayList<VehicleData> list = new ArrayList<>();
        for (VehicleData vehicle : vehicles) {
            // Calling equalsIgnoreCase on status lets a vehicle with a null status simply not
            // match; status itself must be non-null.
            if (status.equalsIgnoreCase(vehicle.getStatus())) {
                list.add(vehicle);
            }
        }
        return list;
    }

    // Vehicles waiting with the ignition on: the server gives them a waiting message
    public static ArrayList<VehicleData> doFilterVehicleDataAsPerWaitingStatus(ArrayList<VehicleData> vehicles) {
        ArrayList<VehicleData> list = new ArrayList<>();
        for (VehicleData vehicle : vehicles) {
            // TextUtils.isEmpty treats null and "" alike, so only a non-empty message counts.
            if (!TextUtils.isEmpty(vehicle.getWaitingStatusMessage())) {
                list.add(vehicle);
            }
        }
        return list;
    }

    // Vehicles whose subscription expired: the server gives them a renewal link
    public static ArrayList<VehicleData> doFilterVehicleDataAsPerExpired(ArrayList<VehicleData> vehicles) {
        ArrayList<VehicleData> list = new ArrayList<>();
        for (VehicleData vehicle : vehicles) {
            if (!TextUtils.isEmpty(vehicle.getUrlMsg())) {
                list.add(vehicle);
            }
        }
        return list;
    }

    public static void openWhatsAppConversationUsingUri(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + number));
        // NEW_TASK lets the view intent start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // The brand logo of the signed-in account, as the server serves it
    public static String getBrandImage(Context context) {
        // Needs a stored user: its account id ends the logo path.
        UserData user = new AppSettings(context).getUser();
        return WebApis.serverUrl(Constants.DOWNLOAD_LOGO_URL + user.getAccountId());
    }
}
