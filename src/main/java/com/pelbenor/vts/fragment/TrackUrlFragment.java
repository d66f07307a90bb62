/*
 * Lists the user's vehicles by device id with a search box, and for a tapped vehicle opens a
 * dialog that sends a tracking-URL request. onCreateView loads the stored user and vehicles,
 * builds the name list in the same order as the vehicle list, and passes the search text to
 * SearchAdapter.filter. onItemClick maps the tapped name back to its VehicleData and passes its
 * IMEI to showTrackUrlDialog. That dialog collects date, start time, duration, email, mobile and
 * asset info, validates them and sends them as a GET query. The notify menu item opens
 * PushNotificationFragment with this fragment as its target, so that fragment can hide and restore
 * this one's menu.
 */
package com.pelbenor.vts.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.pelbenor.vts.R;
import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.adapter.SearchAdapter;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.pojo.VehicleData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.IOUtils;
import com.pelbenor.vts.utils.WebApis;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackUrlFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String LOG_APP = "TrackURL";
    private UserData mUserData;
    /**
     * Holds the stored vehicles; vehicleNamesArrayList keeps one device id per entry at the same
     * index, and onItemClick relies on that alignment.
     */
    private ArrayList<VehicleData> vehicleDataArrayList = new ArrayList<>();
    private ArrayList<String> vehicleNamesArrayList = new ArrayList<>();
    private ArrayAdapter adapter;

    /**
     * Date and time fields are set from the current clock each time a dialog opens; they give the
     * initial labels and the pickers' starting values.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;

    private SearchAdapter searchAdapter;
    private EditText edtsearch;
    private ListView lv;
    SearchView mSearchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trackurl, container, false);

        AppSettings settings = new AppSettings(getActivity());
        mUserData = settings.getUser();


        edtsearch = (EditText) rootView.findViewById(R.id.inputSearch);
        edtsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // The text is lower-cased with the default locale before SearchAdapter.filter sees
                // it, and the list is redrawn on every keystroke.
                String text = edtsearch.getText().toString().toLowerCase(Locale.getDefault());
                searchAdapter.filter(text);
                searchAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {


            }
        });
        lv = (ListView) rootView.findViewById(R.id.list_view);
        // The vehicle list must be loaded before getVehicleNames runs, since that method reads
        // vehicleDataArrayList.
        vehicleDataArrayList = settings.getVehicles().getVehicles();
        vehicleNamesArrayList = getVehicleNames();
        // The adapter gets the same list object that onItemClick later searches with indexOf.
        searchAdapter = new SearchAdapter(getActivity(), vehicleNamesArrayList);

        lv.setAdapter(searchAdapter);

        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(this);


        return rootView;
    }


    private void filterNames(CharSequence searchString) {
        vehicleNamesArrayList.clear();
        if (searchString.length() == 0) {
            vehicleNamesArrayList.addAll(vehicleNamesArrayList);
        }
        for (String s : vehicleNamesArrayList) {
            if (s.contains(searchString))
                vehicleNamesArrayList.add(s);
        }
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_list, R.id.product_name, vehicleNamesArrayList);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /*
     * Handling menu item click
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the notify item is handled: it opens the notification list with request code 101
        // and this fragment as target, which that fragment uses to hide this menu.
        if (item.getItemId() == R.id.notify) {
            PushNotificationFragment fragment = new PushNotificationFragment();
            fragment.setTargetFragment(this, 101);
            ((DashboardActivity) getActivity()).addFragment(fragment, "NOTIFICATION");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends each vehicle's device id to the existing field and returns that same list, not a
     * copy.
     */
    private ArrayList<String> getVehicleNames() {
        for (VehicleData vehicle : vehicleDataArrayList)
            vehicleNamesArrayList.add(vehicle.getDeviceId());

        return vehicleNamesArrayList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter may be filtered, so the clicked position need not match the full list; the
        // name is looked up there instead. With duplicate device ids, indexOf returns the first
        // match.
        String name = (String) parent.getItemAtPosition(position);
        int pos = vehicleNamesArrayList.indexOf(name);
        VehicleData vehicleData = vehicleDataArrayList.get(pos);
        Log.d(LOG_APP, "pos" + position + " name" + name + vehicleData.getImei());
        showTrackUrlDialog(vehicleData.getImei(), name);

    }



    @Override
    public void onResume() {
        super.onResume();
        // Hides the target fragment's menu while this one is shown, mirrored in onDestroy; no
        // exception is caught here, so a target fragment must have been set.
        getTargetFragment().setMenuVisibility(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getTargetFragment().setMenuVisibility(true);

    }

    /**
     * Adds the fragment over R.id.container, tagged with its class name, and puts the transaction
     * on the back stack so Back removes it.
     */
    private void addFragment(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, fragment, fragment.getClass().getName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /*tracking url dialog*/
    private void showTrackUrlDialog(final String imei, final String vehicleName) {
        // A title-less dialog whose layout supplies every field and button looked up below; the
        // buttons are wired after show.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.trackurl_dialog);

        TextView dialogName = (TextView) dialog.findViewById(R.id.urlDialogTitle);
        dialogName.setText(vehicleName);

        Log.d("test", "show dailog");
        dialog.show();

        Button dialogSave = (Button) dialog.findViewById(R.id.btnSave);
        Button dialogCancel = (Button) dialog.findViewById(R.id.btnCancel);
        Button date = (Button) dialog.findViewById(R.id.setDate);
        Button time = (Button) dialog.findViewById(R.id.setTime);
        Spinner spinner = (Spinner) dialog.findViewById(R.id.days);

        TextView txtDate = (TextView) dialog.findViewById(R.id.date);
        TextView txtTime = (TextView) dialog.findViewById(R.id.starttime);
        TextView txtMobile = (TextView) dialog.findViewById(R.id.mobile);
        TextView txtEmail = (TextView) dialog.findViewById(R.id.email);
        TextView txtAssetInfo = (TextView) dialog.findViewById(R.id.asset);

        // Get Current Date
        final Calendar c = Calendar.getInstance();
        // These fields are overwritten on each open, so the pickers always start at the moment the
        // dialog was opened.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);


        // Builds dd-MM-yyyy with zero padding; mMonth is zero-based, so day 5 of the third month
        // gives 05-03 followed by the year. The year branch pads only years below 10.
        String strDate = (mDay < 10) ? "0" + mDay : mDay + "";
        strDate += (mMonth + 1 < 10) ? "-0" + (mMonth + 1) : "-" + (mMonth + 1);
        strDate += (mYear < 10) ? "-0" + mYear : "-" + mYear;
        txtDate.setText(strDate);

        final DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Log.d(LOG_APP, "DATE SELECTED " + dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);

                // Picked dates use the same dd-MM-yyyy layout with US digits; only the label
                // changes, the date fields stay at the opening values.
                txtDate.setText(String.format(Locale.US, "%02d-%02d-%d", dayOfMonth, monthOfYear + 1, year));


            }
        }, mYear, mMonth, mDay);


        // Get Current Time
        final TimePickerDialog tpd = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                Log.d(LOG_APP, "TIME SELECTED " + hourOfDay + "-" + minute + "-");
                txtTime.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
            }
        }, mHour, mMinute, false);
        // Starting label, e.g. 9:05 gives 09:05 and 14:30 stays 14:30.
        String strTime = (mHour < 10) ? "0" + mHour : mHour + "";
        strTime += (mMinute < 10) ? ":0" + mMinute : ":" + mMinute;
        txtTime.setText(strTime);

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dpd.show();
            }
        });

        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tpd.show();
            }
        });

        final String urlDate = strDate;
        final String urlTime = strTime;


        dialogSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: a non-empty invalid email, then a non-empty invalid mobile,
                // then both empty. At least one valid contact is needed before anything is sent.
                if (!txtEmail.getText().toString().isEmpty() && !isValidMail(txtEmail.getText().toString())) {
                    Toast.makeText(getActivity(), "Invalid Email ID!", Toast.LENGTH_SHORT).show();
                } else if (!txtMobile.getText().toString().isEmpty() && !isValidMobile(txtMobile.getText().toString())) {
                    Toast.makeText(getActivity(), "Invalid Mobile Number!", Toast.LENGTH_SHORT).show();
                } else if (txtMobile.getText().toString().isEmpty() && txtEmail.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Mobile/Email Id required!", Toast.LENGTH_SHORT).show();
                } else {

                    // Stays 1 when the spinner text contains neither " Hour" nor "Day".
                    int hours = 1;

                    String durationText = spinner.getSelectedItem().toString().trim();
                    Log.d(LOG_APP, "days:" + durationText);
                    // Strips the spinner text to its number: "2 Hours" loses " Hour" to give "2s",
                    // then the s, leaving 2. Integer.parseInt throws if anything non-numeric
                    // remains.
                    if (durationText.contains(" Hour")) {
                        durationText = durationText.replace(" Hour", "").trim();
                        durationText = durationText.replace(" Hours", "").trim();
                        durationText = durationText.replace("s", "").trim();
                        durationText = durationText.replace(" ", "").trim();
                        Log.d(LOG_APP, "HOURS Str:" + durationText);
                        hours = Integer.parseInt(durationText.trim());
                        Log.d(LOG_APP, "hours int:" + hours);
                    }

                    // Converts days to hours: "3 Days" becomes "3s", then "3", giving 72. After
                    // the Hour branch only digits remain, so both branches never apply to one
                    // value.
                    if (durationText.contains("Day")) {
                        durationText = durationText.replace(" Day", "").trim();
                        durationText = durationText.replace(" Days", "").trim();
                        durationText = durationText.replace("s", "").trim();
                        durationText = durationText.replace(" ", "").trim();
                        Log.d(LOG_APP, "DAYS STR:" + durationText);
                        hours = Integer.parseInt(durationText.trim()) * 24;
                        Log.d(LOG_APP, "DAYS INT HOURS:" + hours);
                    }

                    String url = "";
                    url += mUserData.getAccountId() + "/";
                    url += mUserData.getPassword() + "/";
                    if (!txtEmail.getText().toString().isEmpty())
                        url += txtEmail.getText().toString() + "/";
                    else
                        url += 0 + "/";

                    if (!txtMobile.getText().toString().isEmpty())
                        url += txtMobile.getText().toString() + "/";
                    else
                        url += 0 + "/";
                    url += imei + "/";
                    url += urlDate + "/";
                    url += urlTime + "/";
                    if (!txtAssetInfo.getText().toString().isEmpty())
                        url += txtAssetInfo.getText().toString() + "/";
                    else
                        url += 0 + "/";
                    url += hours;

                    // Every key is always sent; a blank email, mobile or asset info is sent as the
                    // string "0".
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("accountid", mUserData.getAccountId());
                    contentValues.put("password", mUserData.getPassword());
                    if (!txtEmail.getText().toString().isEmpty()) {
                        contentValues.put("email", txtEmail.getText().toString());
                    } else {
                        contentValues.put("email", "0");
                    }
                    if (!txtMobile.getText().toString().isEmpty()) {
                        contentValues.put("mobile", txtMobile.getText().toString());
                    } else {
                        contentValues.put("mobile", "0");
                    }
                    contentValues.put("imei", imei);
                    // Date and time are read from the labels when Save is pressed, so values
                    // chosen in the pickers are what gets sent.
                    contentValues.put("traveldate", txtDate.getText().toString());
                    contentValues.put("starttime", txtTime.getText().toString());

                    if (!txtAssetInfo.getText().toString().isEmpty()) {
                        contentValues.put("assetInfo", txtAssetInfo.getText().toString());
                    } else {
                        contentValues.put("assetInfo", "0");
                    }
                    contentValues.put("hours", hours);

                    // The request is the tracking endpoint followed by the query that
                    // IOUtils.getQuery builds from these values.
                    url = Constants.REPORT_TRACKING_URL + IOUtils.getQuery(contentValues);
                    WebApis.ApiCall(getActivity(), url, null, null, Request.Method.GET, response -> {
                        // The dialog closes on any reply; a reply without a message key only skips
                        // the toast.
                        dialog.dismiss();
                        JSONObject object = (JSONObject) response;
                        try {
                            IOUtils.showToast(getActivity(), object.getString("message"));
                            dialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }

                    }, error -> {
                        // On a network or server error the dialog also closes and the error
                        // message is toasted.
                        dialog.dismiss();
                        IOUtils.showToast(getActivity(), error.getMessage());
                    });

                }
            }
        });

        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    private boolean isValidMail(String email) {
        boolean check;
        Pattern p;
        Matcher m;

        // Accepts a local part of letters, digits, underscore, hyphen and plus, optionally
        // dot-separated, then @, domain labels, and a last label of at least two letters.
        String EMAIL_STRING = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        p = Pattern.compile(EMAIL_STRING);

        m = p.matcher(email);
        check = m.matches();
        Log.d(LOG_APP, "Email:" + email);
        return check;
    }

    private boolean isValidMobile(String phone) {
        boolean check;
        // Valid only as exactly ten ASCII digits: 9876543210 passes, while 98765 43210 and 12345
        // fail.
        if (!Pattern.matches("[0-9]+", phone) || (phone.length() != 10)) {
            check = false;

        } else {
            check = true;
        }
        return check;
    }
}
