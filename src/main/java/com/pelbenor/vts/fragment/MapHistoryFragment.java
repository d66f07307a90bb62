/*
 * Shows a chosen vehicle's travel history on a map and can replay it. The user picks a vehicle
 * from an autocomplete list, then a start and an end date-time through four chained picker
 * dialogs. getMapHistory then fetches the events over HTTP, and drawEventsOnMap draws them as a
 * red route line with start and end flags, per-event direction markers and hidden parking markers.
 * The replay button drives the inner Animator, which moves a car marker along markerArrayList
 * every 16 ms, grows a second line behind it and moves the camera after it. Marker tags hold event
 * indexes that the info window uses to look up and cache addresses. The map must be ready (mMap
 * set) before any drawing.
 */
package com.pelbenor.vts.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.pelbenor.vts.R;
import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.adapter.SearchAutocompleteAdapter;
import com.pelbenor.vts.api.response.HistoryMapResponse;
import com.pelbenor.vts.api.response.VehicleResponse;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.pojo.VehicleData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.IOUtils;
import com.pelbenor.vts.utils.WebApis;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener for the map-type button and the touch listener for the vehicle
 * search field, both registered in onCreateView.
 */
public class MapHistoryFragment extends Fragment implements View.OnClickListener, View.OnTouchListener
{
    private static final String TAG = "history";


    private MapView mapView;
    private RelativeLayout relMapHistory;
    private LinearLayout linReplay, historyInfo;
    /**
     * mapTypePreferences is the "HISTORY" file, which keeps the chosen map type under "type".
     * preferences is the "SHOW_MARKERS" file, which keeps the "hideMarker" switch and the "status"
     * flag set by the traffic item.
     */
    private SharedPreferences mapTypePreferences,preferences;
    private SharedPreferences.Editor mapTypeEditor,editor;
    /**
     * Set to gStartDate only after a full start and end selection. While it is empty, picking a
     * vehicle in the search field updates vehicleData but fetches nothing.
     */
    private String date;
    private String vname;
    private GoogleMap mMap;
    private AppSettings appSettings;
    private HistoryMapResponse.EventHistory evHistory;
    /**
     * Events parsed from the last history response. Direction and flag markers carry their event's
     * position in this list as a decimal string tag, and the info window and address lookup parse
     * that tag back into an index.
     */
    private ArrayList<HistoryMapResponse.EventHistory> eventHistoryArrayList;
    private ListView lv;

    private Thread thread1, thread2;

    /**
     * Device ids kept in the same order as vehicleDataArrayList, so an index into one matches the
     * other.
     */
    private String[] vnames;
    private ImageView mImgSatellite;
    private final Handler mHandler = new Handler();
    private MenuItem parkItem;
    private Marker mMarker;
    /**
     * markerArrayList holds, in order, the start flag, the direction markers and the end flag, and
     * replay walks it pair by pair. parkingArrayList holds one hidden marker per parking gap.
     * parkList holds the visible copies made by showParking(true).
     */
    private ArrayList<Marker> markerArrayList, parkingArrayList, parkList;
    private int index, currentPt, waitingTime[];
    /**
     * Odometer readings of the first and last events. Their difference is shown as the total
     * distance.
     */
    private double firtodometer = 0, lastodometer = 0;
    private VehicleData vehicleData = null;
    private ArrayList<VehicleData> vehicleDataArrayList;
    private boolean isReplayOn = false;

    /**
     * These are static, so every instance of this fragment shares the last chosen start and end
     * date and time strings.
     */
    private static String gStartDate,gStartTime;
    private static String gEndDate, gEndTime;

    private ArrayList<String> vehicleNamesList = new ArrayList<>();

    private List<LatLng> replayPoints;
    /**
     * polyline is the full route drawn by drawEventsOnMap and also serves as a "route loaded"
     * check for the replay button. replayPolyline is the line that grows behind the car during
     * replay.
     */
    private Polyline polyline, replayPolyline;

    private ArrayList<String> vehicleNamesArrayList = new ArrayList<>();
    private ArrayList<VehicleData> vehicleDataList = new ArrayList<>();
    private RelativeLayout searchRelativeLayout;
    private AutoCompleteTextView autoCompleteTextView;
    private ImageView replayImage;
    private TextView replayText,txtDateTime,txtEndTime,txtStartTime,txtTotalKm,replaySpeedVal;
    private LinearLayout replaySpeedLayout;

    /**
     * Every event position of the current route. The replay button refuses to start while this is
     * null.
     */
    private ArrayList<LatLng> points = null;
    /**
     * 1 while the parking overlay from showParking(true) is shown, 0 otherwise.
     */
    private int parkCount;

    private Marker trackingMarker;

    private String markerId;
    private final Animator animator = new Animator();
    private PolylineOptions rectOptions;
    private boolean isMarkerRotating = false;
    private final int MIN_SEC = 60 * 15; // Minimum seconds for parking (15 Minutes)
    /**
     * Packet timestamp of the previous event while drawEventsOnMap loops. It is 0 before the first
     * event, so the first event is never compared for a parking gap.
     */
    private int packTime = 0;
    /**
     * Addresses fetched for parking markers, keyed by the marker tag's string form.
     */
    private HashMap<String, String> parkAddress = new HashMap<>();
    private Menu menu;
    /**
     * Divisor applied to every replay duration: 1, 2, 4 or 8, set by the speed button.
     */
    private int replaySpeed = 1;
    /**
     * Click count for the speed button. It cycles through 1, 2, 3, 4 and then 0, which the click
     * handler maps to 1X, 2X, 4X, 8X and back to 1X.
     */
    private int speedCounter = 1;
    private Handler bounceHandler = new Handler();
    private Marker selectedMarker;
    private Runnable bounceRunnable;
    private boolean hideStatus = false;
    /**
     * Traffic layer toggle: 0 means off and 1 means on.
     */
    private int count = 0;

    // Moves the camera from marker to marker, showing each marker's info window
    private final GoogleMap.CancelableCallback MyCancelableCallback = new GoogleMap.CancelableCallback() {
        @Override
        public void onCancel() {
            System.out.println("onCancelled called");
        }

        @Override
        public void onFinish() {
            // Each finished camera move advances currentPt and starts a 3000 ms move to the next
            // marker. The camera faces that marker from the current target and tilts to 90, except
            // for the last marker, where the tilt is 0. The move passes this same callback, so the
            // chain continues until currentPt reaches the list size.
            if (++currentPt < markerArrayList.size()) {
                float bearing = bearingBetweenLatLngs(mMap.getCameraPosition().target, markerArrayList.get(currentPt).getPosition());
                LatLng target = markerArrayList.get(currentPt).getPosition();

                CameraPosition cameraPosition =
                        new CameraPosition.Builder()
                                .target(target)
                                .tilt(currentPt < markerArrayList.size() - 1 ? 90 : 0)
                                .bearing(bearing)
                                .zoom(mMap.getCameraPosition().zoom)
                                .build();

                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000, MapHistoryFragment.this.MyCancelableCallback);

                System.out.println("Animate to: " + markerArrayList.get(currentPt).getPosition() + "\nBearing: " + bearing);

                markerArrayList.get(currentPt).showInfoWindow();
            }
        }
    };


    public MapHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the host would not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map_history, menu);
        MenuItem item = menu.findItem(R.id.hide_markers);

        // Relies on preferences having been set in onCreateView. The icon and title always offer
        // the opposite of the current state.
        if (preferences.getBoolean("hideMarker", false)) {
            item.setIcon(R.drawable.ic_show_markers);
            item.setTitle("Show Markers");
        } else {
            item.setIcon(R.drawable.ic_donot_show_markers);
            item.setTitle("Hide Markers");
        }

        MenuItem menuItem = menu.findItem(R.id.park);
        // The parking item is shown only while end_time_flag is set. getTimeDailog also reveals it
        // through parkItem after an end time is picked.
        if(end_time_flag)
        {
            menuItem.setVisible(true);
        }
        else
        {
            menuItem.setVisible(false);
        }
        // The menu and the parking item are kept so that later dialog callbacks can change the
        // item's visibility.
        this.menu = menu;
        parkItem = menuItem;

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts the four-step range selection with a date picker opened on today's date.
        if (item.getItemId() == R.id.action_calender_start) {

            Toast.makeText(getActivity(), "Select Start DateTime", Toast.LENGTH_SHORT).show();

            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                     AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {

                    // DatePicker months are zero-based, hence the +1. No zero padding is added, so
                    // month index 0 and day 5 give "year-1-5".
                    gStartDate = year + "-" + (monthOfYear + 1) + "-"
                            + dayOfMonth;

                    // Marking the start date as chosen and clearing the later flags routes the
                    // coming onTimeSet into its start-time branch.
                    start_date_flag = true;
                    start_time_flag = end_date_flag = false;
                    // The start time picker opens at 00:00.
                    getTimeDailog(0, 0);
                }
            }, mYear, mMonth, mDay);
            datePickerDialog.show();
            datePickerDialog.setTitle("Start Date");

        }

        if (item.getItemId() == R.id.hide_markers) {
            if (preferences.getBoolean("hideMarker", false)) {

                // Flips the stored "hideMarker" switch and updates the item's icon and title so it
                // offers the opposite action.
                editor.putBoolean("hideMarker", false);

                item.setIcon(R.drawable.ic_donot_show_markers);
                item.setTitle("Hide Markers");
                Toast.makeText(getContext(), "Markers shown", Toast.LENGTH_LONG).show();
            } else {
                editor.putBoolean("hideMarker", true);
                item.setIcon(R.drawable.ic_show_markers);
                item.setTitle("Show Markers");
                Toast.makeText(getContext(), "Markers Hidden", Toast.LENGTH_LONG).show();
            }

            // commit writes synchronously, so the getBoolean below reads the new value.
            editor.commit();

            // A shown parking overlay is removed first, because showParking(true) had hidden the
            // route markers and hideMarkers below now decides their state.
            if (parkCount == 1) {
                showParking(false);
                parkCount = 0;
            }

            hideMarkers(preferences.getBoolean("hideMarker", false));
        }

        // Toggles the parking overlay, using parkCount to remember which way it last went.
        if (item.getItemId() == R.id.park) {
            if (parkCount == 0) {
                showParking(true);
                parkCount = 1;
            } else {
                showParking(false);
                parkCount = 0;
            }
        }

        if (item.getItemId() == R.id.notify) {
            // Opens the notification screen with this fragment as its target under request code
            // 101. The cast below requires the host activity to be a DashboardActivity.
            PushNotificationFragment pushFrag = new PushNotificationFragment();
            pushFrag.setTargetFragment(this, 101);
            ((DashboardActivity) getActivity()).addFragment(pushFrag, "NOTIFICATION");
        }
        if (item.getItemId() == R.id.trafficinhistory) {

            // Toggles the map's traffic layer. count tracks the state instead of reading it from
            // the map.
            if (count == 0) {
                mMap.setTrafficEnabled(true);
                count = 1;
            } else {
                mMap.setTrafficEnabled(false);
                count = 0;
            }
            // Stores "status" as true in the SHOW_MARKERS file on every traffic toggle, whichever
            // way it went.
            editor.putBoolean("status", true);
            editor.commit();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final AppSettings settings = new AppSettings(getActivity());

        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_map_history, container, false);

        relMapHistory = view.findViewById(R.id.linBottom);
        searchRelativeLayout = view.findViewById(R.id.searchRelativeLayout);
        autoCompleteTextView = view.findViewById(R.id.txtautocomplete);
        // Opens the vehicle suggestions at once. onTouch opens them again on every touch.
        autoCompleteTextView.showDropDown();
        autoCompleteTextView.setOnTouchListener(this);
        replayImage = view.findViewById(R.id.replayImage);
        replayText = view.findViewById(R.id.replayText);
        txtDateTime = view.findViewById(R.id.txtDateTime);
        txtEndTime = view.findViewById(R.id.txtEndTime);
        txtStartTime = view.findViewById(R.id.txtStartTime);
        txtTotalKm = view.findViewById(R.id.txtTotalKm);
        replaySpeedLayout = view.findViewById(R.id.replaySpeedLayout);
        replaySpeedVal = (TextView) view.findViewById(R.id.replaySpeed);
        replaySpeedVal.setText("1X");

        // Opening the "HISTORY" file here lets onMapReady restore the saved map type and onClick
        // save a new one.
        mapTypePreferences = getActivity().getSharedPreferences("HISTORY", Context.MODE_PRIVATE);
        mapTypeEditor = mapTypePreferences.edit();
        historyInfo = (LinearLayout) view.findViewById(R.id.history_info);
        historyInfo.setVisibility(View.GONE);

        mImgSatellite = (ImageView) view.findViewById(R.id.imgSatellite);
        mImgSatellite.setOnClickListener(this);

        replaySpeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Worked cycle from the start value 1: clicks give 2 (2X), 3 (4X) and 4 (8X,
                // counter reset to 0), and the next click gives 1, which falls to the else branch
                // (1X).
                speedCounter += 1;

                if (speedCounter == 2) {
                    replaySpeedVal.setText("2X");
                    replaySpeed = 2;
                } else if (speedCounter == 3) {
                    replaySpeedVal.setText("4X");
                    replaySpeed = 4;
                } else if (speedCounter == 4) {
                    replaySpeedVal.setText("8X");
                    replaySpeed = 8;
                    speedCounter = 0;
                } else {
                    replaySpeed = 1;
                    replaySpeedVal.setText("1X");
                }
            }
        });

        points = new ArrayList<>();

        vehicleDataArrayList = new ArrayList<>();
        markerArrayList = new ArrayList<>();

        appSettings = new AppSettings(getActivity());

        // Both the menu and drawEventsOnMap read "hideMarker" from this file, so it must be opened
        // before either runs.
        preferences = getContext().getSharedPreferences("SHOW_MARKERS", Context.MODE_PRIVATE);
        editor = preferences.edit();

        VehicleResponse vehicleResponse = appSettings.getVehicles();

        // Vehicles come from AppSettings. With no saved vehicles the search list stays empty and
        // no default vehicle is chosen.
        if (vehicleResponse != null) {
            vehicleDataArrayList = vehicleResponse.getVehicles();

            vehicleDataList = settings.getVehicles().getVehicles();

            vehicleNamesArrayList = getVehicleNames();

            if (vehicleDataArrayList != null) {
                // vnames is filled from the same list it parallels, one device id per vehicle.
                vnames = new String[vehicleDataArrayList.size()];

                for (int i = 0; i < vehicleDataArrayList.size(); i++) {
                    vnames[i] = vehicleDataArrayList.get(i).getDeviceId();

                    Log.v("vname", vnames[i]);
                }

                // The first vehicle becomes the default selection, so a range can be fetched
                // without touching the search field.
                if (vnames.length != 0) {
                    SearchAutocompleteAdapter searchAutocompleteAdapter = new SearchAutocompleteAdapter(getActivity(),
                            R.layout.autocomplete_custom_textview, vehicleNamesArrayList);
                    autoCompleteTextView.setAdapter(searchAutocompleteAdapter);

                    vname = vehicleDataArrayList.get(0).getDeviceId();
                    Log.v("defult vname", vname);
                    autoCompleteTextView.setText(vname);
                    vehicleData = vehicleDataArrayList.get(0);
                }
            }
        }

        mapView = (MapView) view.findViewById(R.id.map);
        linReplay = (LinearLayout) view.findViewById(R.id.linReplay);
        linReplay.setVisibility(View.GONE);

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // vname takes the device id at the clicked position. vehicleData is then looked up
                // by the text now in the field, and keeps its old value if no device id matches.
                String vehiName = autoCompleteTextView.getText().toString();

                IOUtils.hideSoftKeyboard(getActivity());

                vname = vnames[i];

                for (VehicleData data : vehicleDataArrayList) {
                    if (data.getDeviceId().equals(vehiName)) {
                        vehicleData = data;
                        break;
                    }
                }

                // A history fetch happens only if a date range was already completed, the map is
                // ready and the network is up. Otherwise the selection just waits for the next
                // range.
                if (!TextUtils.isEmpty(vehicleData.getDeviceId()) && !TextUtils.isEmpty(date) && mMap != null) {

                    if (IOUtils.isNetworkAvailable(getActivity()) && vehicleData != null) {
                        if (!TextUtils.isEmpty(date)) {
                            if (eventHistoryArrayList != null) {
                                eventHistoryArrayList = null;
                            }

                            if (markerArrayList.size() > 0) {
                                // removeAll with the list itself empties it. getMapHistory clears
                                // it again before redrawing.
                                markerArrayList.removeAll(markerArrayList);
                            }
                            getMapHistory(vehicleData.getImei(), date);
                        } else {
                            Toast.makeText(getActivity(), "Select date", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // MapView needs its lifecycle calls forwarded, starting with onCreate before getMapAsync.
        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // mMap stays null until this callback runs. Most other methods check for that or
                // run only after a fetch that needs the map.
                mMap = googleMap;

                mMap.getUiSettings().setZoomControlsEnabled(true);

                // Restores the map type saved by onClick, with normal as the default.
                mMap.setMapType(mapTypePreferences.getInt("type", GoogleMap.MAP_TYPE_NORMAL));

                mMap.setBuildingsEnabled(false);

                mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());

                // Returning false keeps the map's default tap behaviour, which centres the marker
                // and opens its info window.
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        return false;
                    }
                });

                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(final Marker marker) {
                        // Tapping an info window looks up the street address for the marker's
                        // position and caches it, so the info window can show it.
                        UserData user = appSettings.getUser();

                        // The request path carries the account id, the password, the latitude and
                        // the longitude, separated by slashes.
                        String url = Constants.ADDRESS_URL + user.getAccountId() + "/" + user.getPassword() + "/"
                                + marker.getPosition().latitude + "/" + marker.getPosition().longitude;

                        WebApis.ApiCall(getContext(), url, null, null, Request.Method.GET, new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {

                                String vehicleAddress = null;

                                JSONObject jsonObject = (JSONObject) response;

                                try {
                                    vehicleAddress = jsonObject.getString("vehicleAddress");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Parking markers cache the address in parkAddress under their
                                // tag. Other markers, except the replay car, write it into their
                                // event. A failed JSON read leaves the address null.
                                if (marker.getSnippet().equalsIgnoreCase("Park")) {
                                    parkAddress.put(marker.getTag().toString(), vehicleAddress);
                                    Log.d("marker TAG ", "" + Integer.parseInt(marker.getTag().toString()));
                                } else if (!marker.getSnippet().equalsIgnoreCase("Traking Car")) {
                                    eventHistoryArrayList.get(Integer.parseInt(marker.getTag().toString())).setAddress(vehicleAddress);
                                    Log.d("marker TAG ", "" + Integer.parseInt(marker.getTag().toString()));
                                }

                                // Hiding and showing the window again makes the map call
                                // getInfoContents anew, because a shown info window is a snapshot
                                // that does not update by itself.
                                marker.hideInfoWindow();
                                marker.showInfoWindow();

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("Location Error", error.toString());
                            }
                        });
                    }
                });
            }
        });

        // One button both starts and stops replay, choosing by isReplayOn. It needs a drawn route,
        // meaning both points and polyline are set.
        linReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null) {
                    if (points != null && polyline != null) {
                        if (!isReplayOn) {
                            // Parking markers are taken off before replay so only the route
                            // markers and the car remain.
                            showParking(false);
                            historyInfo.setVisibility(View.VISIBLE);
                            replayImage.setImageResource(R.mipmap.stop);
                            replayText.setText("Stop");
                            // Keeps the display awake while the car moves. No code in this class
                            // clears the flag.
                            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            // A fresh PolylineOptions is required here, because
                            // Animator.initializePolyLine adds the first point to rectOptions.
                            rectOptions = new PolylineOptions();
                            animator.startAnimation(true);
                            isReplayOn = true;

                        } else {

                            if (replayPolyline != null)
                                replayPolyline.remove();

                            historyInfo.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Replay already on.", Toast.LENGTH_SHORT).show();
                            replayImage.setImageResource(R.mipmap.ic_share_white);
                            replayText.setText("Replay");
                            // stopAnimation calls stop, which also sets isReplayOn false and
                            // resets the button, so the next tap starts a new replay.
                            animator.stopAnimation();

                        }
                    } else {
                        Toast.makeText(getActivity(), "Select vehicle and date.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        // Hides the target fragment's menu while this screen is up, and onDestroy shows it again.
        // The caller must set a target fragment, or both calls fail.
        mapView.onResume();
        getTargetFragment().setMenuVisibility(false);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();

        // Stopping the animator removes the car marker and the pending frame callbacks, so no
        // frame runs against a destroyed map.
        if(animator!=null) {
            animator.stop();
        }
        getTargetFragment().setMenuVisibility(true);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Fetches the event history for one vehicle and the chosen range, then draws it. The progress
     * dialog is dismissed on success and on a network error. Any previous route, markers, parking
     * lists and replay are cleared first, so two fetches never mix.
     */
    private void getMapHistory(String imei, String date)
    {
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        pDialog.setMessage("Getting Map data...");
        pDialog.setIndeterminate(false);
        pDialog.show();

        if (mMap != null) {
            mMap.clear();

            if (points != null) {
                points.clear();
            }

            if (markerArrayList != null) {
                markerArrayList.clear();
            }

            if (parkingArrayList != null) {
                parkingArrayList.clear();
            }

            if (parkList != null) {
                parkList.clear();
            }

            if (replayPoints != null) {
                replayPoints.clear();
            }

            if (animator != null) {
                animator.stopAnimation();
            }

            // rectOptions is dropped together with the old replay. The replay button creates a new
            // one before the next start.
            rectOptions = null;
        }

        UserData user = appSettings.getUser();

        if(user!=null) {
            String accountId = user.getAccountId();
            String password = user.getPassword();

            // Joins each date and time with a space, for example "year-1-5 00:00" and "year-1-5
            // 23:59", from the strings set by the dialogs.
            String startDate = gStartDate + " " + gStartTime;
            String endDate = gEndDate+ " " + gEndTime;


            ContentValues apiParams = new ContentValues();

            apiParams.put("accountid", accountId);
            apiParams.put("password", password);
            apiParams.put("imei", imei);
            apiParams.put("startdate", startDate);
            apiParams.put("enddate", endDate);
            // The plain start date is also sent as "date".
            apiParams.put("date", date);

            String url = Constants.MAP_HISTORY_URL + IOUtils.getQuery(apiParams);

            // The query holds the account password, so only its non-secret parts are logged
            Log.d(TAG, "History request: imei=" + imei + ", startdate=" + startDate + ", enddate=" + endDate);

            WebApis.ApiCall(getActivity(), url, null, null, Request.Method.GET, new Response.Listener() {
                @Override
                public void onResponse(final Object response) {
                    JSONObject jsonObject = (JSONObject) response;
                    Log.d("History Response", response.toString());

                    Gson gson = new Gson();
                    // Gson maps the JSON text onto HistoryMapResponse. An empty event list only
                    // shows a toast and leaves the cleared map as it is.
                    HistoryMapResponse data = gson.fromJson(response.toString(), HistoryMapResponse.class);

                    if (data != null) {
                        eventHistoryArrayList = (ArrayList<HistoryMapResponse.EventHistory>) data.getEventHistory();
                        if (eventHistoryArrayList != null) {
                            if (eventHistoryArrayList.size() != 0) {
                                try {


                                    drawEventsOnMap(eventHistoryArrayList);

                                } catch (ParseException e) {
                                    // A parse failure is only logged. The dialog is still
                                    // dismissed below.
                                    Log.d("History parse", e.toString());
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getActivity(), "No event found", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    pDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("error", error);
                    pDialog.dismiss();
                }
            });
        }
    }

    /**
     * Builds the whole route in one pass over the events. It adds a start flag for the first event
     * and an end flag for the last one, a direction marker per event, an invisible parking marker
     * for each gap longer than MIN_SEC, and one red polyline. Bounds from every point frame the
     * camera at the end.
     */
    private void drawEventsOnMap(final ArrayList<HistoryMapResponse.EventHistory> eventHistoryArrayList) throws ParseException {
        Marker marker = null;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        PolylineOptions options = new PolylineOptions()
                .width(5)
                .color(Color.RED)
                .geodesic(true);

        // Fresh lists replace the old ones, so references held elsewhere still point at the
        // previous route.
        markerArrayList = new ArrayList<>();
        parkingArrayList = new ArrayList<>();
        parkList = new ArrayList<>();

        points = new ArrayList<>();

        lastodometer = 0;
        firtodometer = 0;

        for (int i = 0; i < eventHistoryArrayList.size(); i++) {
            HistoryMapResponse.EventHistory tempEvent = eventHistoryArrayList.get(i);
            // Latitude and longitude arrive as strings. A malformed value throws
            // NumberFormatException out of this method.
            LatLng latLng = new LatLng(Double.parseDouble(tempEvent.getLat()), Double.parseDouble(tempEvent.getLng()));
            points.add(latLng);
            builder.include(latLng);
            if (i == 0) {
                options.add(latLng);

                // Flag and direction markers share the snippet "dir". The info window uses that
                // snippet to read the address from the event named by the tag.
                MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_start_flag)).position(latLng).snippet("dir");
                marker = mMap.addMarker(markerOption);
                marker.setTag(String.valueOf(i));

                // Removes "th" and "rd" from the stamp so the rest fits "EEE dd MMM yyyy
                // HH:mm:ss". If parsing fails, the title shows "null" for the time.
                String flagStamp = tempEvent.getTimeStamp().replace("th", "").replace("rd", "");
                SimpleDateFormat flagFormat = new SimpleDateFormat("EEE dd MMM yyyy HH:mm:ss");
                Date flagDate = null;
                String flagDateTime = null;
                try {
                    flagDate = flagFormat.parse(flagStamp);
                    flagDateTime = new SimpleDateFormat("dd MMM yyyy hh:mm a").format(flagDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String titleStr = "Start Point\n" + flagDateTime + "\n";
                titleStr += "Ignition: " + tempEvent.getIgnition() + "\n";
                titleStr += "Speed: " + tempEvent.getSpeed() + "\n";
                titleStr += "Odometer: " + tempEvent.getOdometer();

                if (marker != null)
                    marker.setTitle(titleStr);
                markerArrayList.add(marker);

                String timeStamp = tempEvent.getTimeStamp().replace("th", "").replace("rd", "");
                SimpleDateFormat parseFormat = new SimpleDateFormat("EEE dd MMM yyyy HH:mm:ss");
                Date date;

                try {
                    date = parseFormat.parse(timeStamp);
                    // Start time in 12-hour form, for example 14:05:00 shown as "02:05 PM".
                    String stime = new SimpleDateFormat("hh:mm a").format(date);
                    txtStartTime.setText(stime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                firtodometer = Double.parseDouble(tempEvent.getOdometer());
            }

            // The last event gets the end flag. With a single event it is both start and end, and
            // both flags are added.
            if ((eventHistoryArrayList.size() - 1) == i) {
                options.add(latLng);

                MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_end_flag)).position(latLng).snippet("dir");
                marker = mMap.addMarker(markerOption);
                marker.setTag(String.valueOf(i));

                String flagStamp = tempEvent.getTimeStamp().replace("th", "").replace("rd", "");
                SimpleDateFormat flagFormat = new SimpleDateFormat("EEE dd MMM yyyy HH:mm:ss");
                Date flagDate = null;
                String flagDateTime = null;
                try {
                    flagDate = flagFormat.parse(flagStamp);
                    flagDateTime = new SimpleDateFormat("dd MMM yyyy hh:mm a").format(flagDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String titleStr = "End Point\n" + flagDateTime + "\n";
                titleStr += "Ignition: " + tempEvent.getIgnition() + "\n";
                titleStr += "Speed: " + tempEvent.getSpeed() + "\n";
                titleStr += "Odometer: " + tempEvent.getOdometer();

                if (marker != null)
                    marker.setTitle(titleStr);
                markerArrayList.add(marker);

                String timeStamp = tempEvent.getTimeStamp().replace("th", "").replace("rd", "");
                SimpleDateFormat parseFormat = new SimpleDateFormat("EEE dd MMM yyyy HH:mm:ss");
                Date date;

                try {
                    date = parseFormat.parse(timeStamp);
                    String stime = new SimpleDateFormat("hh:mm a").format(date);
                    txtEndTime.setText(stime);
                    // The date-time label shows the stripped timestamp text of the last event as
                    // it is.
                    txtDateTime.setText(timeStamp);
                    Log.v("stime", stime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                lastodometer = Double.parseDouble(tempEvent.getOdometer());
            }

            // A north event with speed above 0 gets the north arrow. A stopped north event gets
            // the red marker instead. Both add the point to the route.
            if (tempEvent.getDirection().equalsIgnoreCase("N")) {
                double speed = Double.parseDouble(tempEvent.getSpeed());

                if (speed > 0) {
                    options.add(latLng);
                    MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_north)).position(latLng).snippet("dir");
                    marker = mMap.addMarker(markerOptions);
                    marker.setTag(String.valueOf(i));
                    markerArrayList.add(marker);
                } else {
                    options.add(latLng);
                    MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.mapmarkerred)).position(latLng).snippet("dir");
                    marker = mMap.addMarker(markerOptions);
                    marker.setTag(String.valueOf(i));
                    markerArrayList.add(marker);
                }

            }
            // The remaining direction codes are matched ignoring case, one icon each. A code
            // matching none of the eight adds no direction marker and no route point for that
            // event.
            if (tempEvent.getDirection().equalsIgnoreCase("S")) {
                options.add(latLng);
                MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_south)).position(latLng).snippet("dir");
                marker = mMap.addMarker(markerOptions);
                marker.setTag(String.valueOf(i));
                markerArrayList.add(marker);
            }
            if (tempEvent.getDirection().equalsIgnoreCase("SW")) {
                options.add(latLng);
                MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_sw)).position(latLng).snippet("dir");
                marker = mMap.addMarker(markerOptions);
                marker.setTag(String.valueOf(i));
                markerArrayList.add(marker);
            }
            if (tempEvent.getDirection().equalsIgnoreCase("W")) {
                options.add(latLng);
                MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_west)).position(latLng).snippet("dir");
                marker = mMap.addMarker(markerOptions);
                marker.setTag(String.valueOf(i));
                markerArrayList.add(marker);
            }
            if (tempEvent.getDirection().equalsIgnoreCase("NE")) {
                options.add(latLng);
                MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_ne)).position(latLng).snippet("dir");
                marker = mMap.addMarker(markerOptions);
                marker.setTag(String.valueOf(i));
                markerArrayList.add(marker);
            }
            if (tempEvent.getDirection().equalsIgnoreCase("E")) {
                options.add(latLng);
                MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_east)).position(latLng).snippet("dir");
                marker = mMap.addMarker(markerOptions);
                marker.setTag(String.valueOf(i));
                markerArrayList.add(marker);
            }
            if (tempEvent.getDirection().equalsIgnoreCase("NW")) {
                options.add(latLng);
                MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_nw)).position(latLng).snippet("dir");
                marker = mMap.addMarker(markerOptions);
                marker.setTag(String.valueOf(i));
                markerArrayList.add(marker);
            }
            if (tempEvent.getDirection().equalsIgnoreCase("SE")) {
                options.add(latLng);
                MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_se)).position(latLng).snippet("dir");
                marker = mMap.addMarker(markerOptions);
                marker.setTag(String.valueOf(i));
                markerArrayList.add(marker);
            }

            if (i == eventHistoryArrayList.size() - 1) // the end flag last, after its event's direction marker
                markerArrayList.add(markerArrayList.remove(markerArrayList.size() - 2));
            // Builds the info title for this event's marker in "dd MMM yyyy hh:mm a" form,
            // followed by ignition, speed and odometer lines.
            String timeS = tempEvent.getTimeStamp().replace("th", "").replace("rd", "");
            SimpleDateFormat parseFormat1 = new SimpleDateFormat("EEE dd MMM yyyy HH:mm:ss");
            Date date = null;
            String datetime = null;
            try {
                date = parseFormat1.parse(timeS);
                datetime = new SimpleDateFormat("dd MMM yyyy hh:mm a").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String titleStr = datetime + "\n";
            titleStr += "Ignition: " + tempEvent.getIgnition() + "\n";
            titleStr += "Speed: " + tempEvent.getSpeed() + "\n";
            titleStr += "Odometer: " + tempEvent.getOdometer();

            // marker is the last marker added, which is this event's direction marker when its
            // code matched, or otherwise the marker added before it.
            if (marker != null)
                marker.setTitle(titleStr);
            markerArrayList.get(i);

            // Applied on every pass, so markers added so far follow the saved "hideMarker" switch.
            // The flags at the list ends are never hidden.
            hideMarkers(preferences.getBoolean("hideMarker", false));

            // Packet timestamps are whole seconds parsed as int. The gap to the previous event
            // decides whether a parking marker is added.
            int packTimeStamp = Integer.parseInt(tempEvent.getPacketTimeStamp());

            if (packTime != 0) {
                int parkSeconds = packTimeStamp - packTime;

                // A gap above 900 seconds counts as parking. For example, previous 1000 and
                // current 6400 give 5400 s, so a marker is placed at the current event titled with
                // both times and "1 Hours 30 Minutes".
                if (parkSeconds > MIN_SEC) {
                    // packTime is non-zero only after an earlier pass, so index i - 1 is always a
                    // valid previous event here.
                    HistoryMapResponse.EventHistory previousEvent = eventHistoryArrayList.get(i - 1);

                    Date parkEndDate = null;
                    String parkEndTime = null;

                    String parkEndStamp = tempEvent.getTimeStamp().replace("th", "").replace("rd", "");
                    SimpleDateFormat parkEndFormat = new SimpleDateFormat("EEE dd MMM yyyy HH:mm:ss");

                    try {
                        parkEndDate = parkEndFormat.parse(parkEndStamp);
                        parkEndTime = new SimpleDateFormat("hh:mm a").format(parkEndDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Date parkStartDate = null;
                    String parkStartTime = null;

                    String parkStartStamp = previousEvent.getTimeStamp().replace("th", "").replace("rd", "");
                    SimpleDateFormat parkStartFormat = new SimpleDateFormat("EEE dd MMM yyyy HH:mm:ss");

                    try {
                        parkStartDate = parkStartFormat.parse(parkStartStamp);
                        parkStartTime = new SimpleDateFormat("hh:mm a").format(parkStartDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Whole hours, then leftover whole minutes. 3600 s gives "1 Hours " and no
                    // minutes part, and leftover seconds are dropped.
                    int hours = parkSeconds / 3600;
                    int min = (parkSeconds % 3600) / 60;
                    String idleTime = "";
                    String parkTimeTitle = "From " + parkStartTime + " To " + parkEndTime + "\n Idle Time : ";

                    if (hours > 0) {
                        idleTime += hours + " Hours ";
                    }
                    if (min > 0) {
                        idleTime += min + " Minutes ";
                    }

                    parkTimeTitle += idleTime;

                    // Parking markers start invisible and are only shown through copies made by
                    // showParking(true). Their "Park" snippet routes the address cache to
                    // parkAddress.
                    MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_park)).position(latLng)
                            .title(parkTimeTitle).visible(false).snippet("Park");

                    Marker parkMarker = mMap.addMarker(markerOptions);

                    // The tag is the Integer index here, not a String. Lookups use toString, so
                    // both forms give the same key.
                    parkMarker.setTag(i);
                    parkingArrayList.add(parkMarker);
                }
            }

            packTime = packTimeStamp;
        }

        // options holds every point added above: both flags plus each matched direction event.
        // Points of unmatched events are still in the bounds.
        polyline = mMap.addPolyline(options);

        // Frames all event positions with 10 px padding.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 10);

        mMap.animateCamera(cu);


        // For example, odometers 1200.0 and 1234.5 give 34.5, shown as "34.50 Km". With a "00.00"
        // pattern, 5.25 shows as "05.25 Km".
        double diffOdo = lastodometer - firtodometer;

        DecimalFormat df = new DecimalFormat("00.00");

        txtTotalKm.setText(df.format(diffOdo) + " Km");

        // Resetting packTime keeps the next fetch's first event from being compared with this
        // route's last one.
        packTime = 0;
    }

    /**
     * true hides the route markers and shows a visible copy of each hidden parking marker, with
     * the same title and tag and the lowercase "park" snippet. false removes those copies and
     * restores the route markers from the saved switch. It expects drawEventsOnMap to have created
     * both parking lists.
     */
    private void showParking(boolean isChecked) {
        if (isChecked) {
            if (parkingArrayList.size() > 0) {
                hideMarkers(true); //Hiding all other markers

                for (int i = 0; i < parkingArrayList.size(); i++)
                {
                    Log.d("Park Tag", "Tag = " + parkingArrayList.get(i).getTag().toString());

                    LatLng latLng = new LatLng(parkingArrayList.get(i).getPosition().latitude, parkingArrayList.get(i).getPosition().longitude);
                    MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_park)).position(latLng)
                            .snippet("park")
                            .title(parkingArrayList.get(i).getTitle());

                    Marker marker = mMap.addMarker(markerOptions);
                    marker.setTag(parkingArrayList.get(i).getTag());
                    parkList.add(marker);
                }
            }
        } else {
            if (parkList.size() > 0) {
                for (int i = 0; i < parkList.size(); i++) {
                    parkList.get(i).remove();
                }
                hideMarkers(preferences.getBoolean("hideMarker", false));
            }
        }
    }

    /**
     * Only the markers between the first and last entries change, so the start and end flags stay
     * visible. With two or fewer markers nothing changes.
     */
    private void hideMarkers(boolean isChecked) {
        if (markerArrayList.size() > 0) {
            if (isChecked) {
                for (int i = 1; i < markerArrayList.size() - 1; i++) {
                    markerArrayList.get(i).setVisible(false);
                }
            } else {
                for (int i = 1; i < markerArrayList.size() - 1; i++) {
                    markerArrayList.get(i).setVisible(true);
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Each tap moves to the next type: normal, satellite, terrain, hybrid and back to normal.
        // Any other type resets to normal. The saved type is reapplied in onMapReady.
        if (v.getId() == R.id.imgSatellite)
        {
            // Any exception here, for example mMap still null before the map is ready, is caught
            // and ignored, so the tap does nothing.
            try
            {
                if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL)
                {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    mImgSatellite.setImageResource(R.drawable.ic_map_satellite);
                }
                else if (mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE)
                {
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    mImgSatellite.setImageResource(R.drawable.ic_map_treasure);
                }
                else if (mMap.getMapType() == GoogleMap.MAP_TYPE_TERRAIN)
                {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    mImgSatellite.setImageResource(R.drawable.ic_map_hybrid);
                }
                else
                {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    mImgSatellite.setImageResource(R.drawable.ic_map_normal);
                }
                mapTypeEditor.putInt("type",mMap.getMapType());
                mapTypeEditor.commit();
            }
            catch (Exception e)
            {

            }
        }
    }


    private void removeMarkerArray()
    {
        for(int i = 0; i< markerArrayList.size(); i++)
        {
            markerArrayList.remove(i);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        autoCompleteTextView.showDropDown();
        return false;
    }

    /**
     * Moves the camera to a point with an explicit tilt, bearing and zoom, animated or instant.
     */
    public void navigateToPoint(LatLng latLng, float tilt, float bearing, float zoom, boolean animate) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(zoom)
                .bearing(bearing)
                .tilt(tilt)
                .build();
        changeCameraPosition(cameraPosition, animate);
    }

    /**
     * Only the target is set, so the builder's defaults apply to zoom, tilt and bearing.
     */
    public void navigateToPoint(LatLng latLng, boolean animate) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .build();
        changeCameraPosition(cameraPosition, animate);
    }


    private void changeCameraPosition(CameraPosition cameraPosition, boolean animate) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);

        if (animate)
            mMap.animateCamera(cameraUpdate);
        else
            mMap.moveCamera(cameraUpdate);

    }

    /**
     * The provider name only labels the Location. Only latitude and longitude are used.
     */
    private Location convertLatLngToLocation(LatLng latLng) {
        Location location = new Location("someLoc");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    /**
     * Location.bearingTo gives degrees east of true north, from -180 to 180. For example, a point
     * due east returns about 90.
     */
    private float bearingBetweenLatLngs(LatLng begin, LatLng end) {
        Location beginL = convertLatLngToLocation(begin);
        Location endL = convertLatLngToLocation(end);

        return beginL.bearingTo(endL);
    }

    /**
     * Clears everything on the map, including parking and replay items, but empties only
     * markerArrayList.
     */
    public void clearMarkers() {
        mMap.clear();
        markerArrayList.clear();
    }

    /**
     * Needs a marker selected through highLightMarker first, because selectedMarker starts null.
     */
    public void removeSelectedMarker() {
        markerArrayList.remove(selectedMarker);
        selectedMarker.remove();
    }

    private void highLightMarker(int index) {
        highLightMarker(markerArrayList.get(index));
    }

    /**
     * Only records the selection. No icon or look changes.
     */
    private void highLightMarker(Marker marker) {
        selectedMarker = marker;
    }

    /**
     * Gives every route marker the default red pin instead of its direction icon.
     */
    private void resetMarkers() {
        for (Marker marker : markerArrayList) {
            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        }
    }

    /**
     * Appends to the existing name list and returns the same instance, so calling it twice repeats
     * every name.
     */
    private ArrayList<String> getVehicleNames() {
        for (VehicleData data : vehicleDataList) {
            vehicleNamesArrayList.add(data.getDeviceId());
        }
        return vehicleNamesArrayList;
    }

    /**
     * Sets the car's rotation to the target at once, then keeps reposting every 16 ms until the
     * duration ends. At 2X that is 1000 / 2 = 500 ms. isMarkerRotating makes calls during that
     * time do nothing.
     */
    private void rotateMarker(final Marker marker, final float toRotation) {
        if (!isMarkerRotating) {
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            final float startRotation = marker.getRotation();
            final long duration = 1000 / replaySpeed;

            final Interpolator interpolator = new LinearInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    isMarkerRotating = true;

                    long elapsed = SystemClock.uptimeMillis() - start;
                    // t only decides when the loop ends. The rotation is not interpolated between
                    // startRotation and toRotation.
                    float t = interpolator.getInterpolation((float) elapsed / duration);

                    marker.setRotation(toRotation);

                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    } else {
                        isMarkerRotating = false;
                    }
                }
            });
        }
    }

    /**
     * Drops a marker back onto its point with a bounce. Each frame lifts the anchor by a height
     * that shrinks as the bounce curve reaches 1, then it stops reposting itself.
     */
    private static class BounceAnimation implements Runnable {
        private final long mStart;
        private final long mDuration;
        private final Marker mMarker;
        private final Interpolator mInterpolator;
        private final Handler mHandler;
        private final boolean hideStatus;

        private BounceAnimation(long start, long duration, Marker marker, Handler handler, boolean hideMarker) {
            mStart = start;
            mDuration = duration;
            mMarker = marker;
            mHandler = handler;
            hideStatus = hideMarker;
            mInterpolator = new BounceInterpolator();
        }

        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - mStart;
            float t = (float) elapsed / mDuration;
            // v runs from 1 at the start down to 0. It is clamped at 0 once the bounce curve
            // reaches or passes 1.
            float v = Math.max(1 - mInterpolator.getInterpolation(t), 0);

            // An anchor y of 1.0 puts the icon's bottom on the point. At v = 1 the y is 2.2, which
            // draws the icon 1.2 icon heights above its point.
            mMarker.setAnchor(0.5f, 1.0f + 1.2f * v);

            if (v > 0.0) {
                mHandler.postDelayed(this, 16);
            }
        }
    }

    /**
     * Builds info window contents from the marker title and the cached address, and prompts the
     * user to tap for an address when none is cached.
     */
    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View view;

        public CustomInfoWindowAdapter() {
            view = getActivity().getLayoutInflater().inflate(R.layout.info_window_map_history, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            Context context = getActivity();

            LinearLayout info = new LinearLayout(context);
            info.setOrientation(LinearLayout.VERTICAL);

            TextView title = new TextView(context);
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.CENTER);
            title.setTypeface(null, Typeface.BOLD);
            title.setText(marker.getTitle());

            TextView snippet = new TextView(context);
            snippet.setTextColor(Color.GRAY);

            TextView txtAddress = new TextView(context);
            txtAddress.setGravity(Gravity.CENTER_HORIZONTAL);

            info.addView(title);
            info.addView(snippet);
            info.addView(txtAddress);


            String address = "";

            // "dir" markers read their event's address by tag index. Parking copies use the "park"
            // snippet, matched ignoring case. The car marker's "Traking Car" snippet matches
            // neither, so it always gets the prompt.
            if (marker.getSnippet().equalsIgnoreCase("dir")) {

                address = eventHistoryArrayList.get(Integer.parseInt(marker.getTag().toString())).getAddress();

            } else if (marker.getSnippet().equalsIgnoreCase("park")) {
                address = parkAddress.get(marker.getTag().toString());
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.bottomMargin = 10;

            // An empty or null address shows the grey prompt. Otherwise the address is shown in
            // bold black.
            if (TextUtils.isEmpty(address)) {
                txtAddress.setTextColor(Color.GRAY);
                txtAddress.setTypeface(null, Typeface.NORMAL);
                txtAddress.setText("Click on info window to get address");
            } else {
                txtAddress.setTextColor(Color.BLACK);
                txtAddress.setTypeface(null, Typeface.BOLD);
                txtAddress.setText(address);
            }

            return info;
        }

    }

    /**
     * Replays the route by moving the car from markerArrayList[currentIndex] to
     * markerArrayList[currentIndex + 1] by linear interpolation on mHandler every 16 ms. Each
     * leg's length comes from getAnimationSpeedByDistance. Then it moves to the next pair, and
     * after the last pair it stops.
     */
    public class Animator implements Runnable {
        /**
         * Base leg duration in milliseconds, before the distance bands and replaySpeed are
         * applied.
         */
        private static final int ANIMATE_SPEEED = 2700;
        private static final int ANIMATE_SPEEED_TURN = 4000;
        private static final int BEARING_OFFSET = 20;

        private final Interpolator interpolator = new LinearInterpolator();

        LatLng markerPos;
        LatLng secondPos;

        /**
         * Index in markerArrayList of the current leg's start marker.
         */
        int currentIndex = 0;

        /**
         * Camera tilt and zoom stepped by adjustCameraPosition. upward says which way the tilt is
         * moving.
         */
        float tilt = 90;
        float zoom = 15.5f;
        boolean upward = true;

        /**
         * Uptime when the current leg began. Elapsed time since then, divided by the leg duration,
         * gives the progress.
         */
        long start = SystemClock.uptimeMillis();


        LatLng endLatLng = null;
        LatLng beginLatLng = null;

        boolean showPolyline = false;

        /**
         * Restarts at the first leg and reloads its two ends from markerArrayList.
         */
        public void reset() {
            start = SystemClock.uptimeMillis();
            currentIndex = 0;
            endLatLng = getEndLatLng();
            beginLatLng = getBeginLatLng();

        }

        /**
         * Removes the car and the replay line, cancels the frames queued on mHandler and resets
         * the replay button and info panel.
         */
        public void stop() {
            if (trackingMarker != null) {
                trackingMarker.remove();
            }

            if (replayPolyline != null) {
                replayPolyline.remove();
            }

            mHandler.removeCallbacks(animator);
            isReplayOn = false;
            historyInfo.setVisibility(View.GONE);
            replayImage.setImageResource(R.mipmap.ic_share_white);
            replayText.setText("Replay");

        }

        /**
         * Needs at least two markers. It selects the first marker, creates the replay line if
         * asked, and places the car at the start before the first camera move.
         */
        public void initialize(boolean showPolyLine) {
            reset();

            this.showPolyline = showPolyLine;

            highLightMarker(0);

            if (showPolyLine) {
                replayPolyline = initializePolyLine();
            }

            // We first need to put the camera in the correct position for the first run (we need 2 markers for this).....
            markerPos = markerArrayList.get(0).getPosition();
            secondPos = markerArrayList.get(1).getPosition();

            setupCameraPositionForMovement(markerPos, secondPos);

        }

        /**
         * Leg duration in milliseconds by straight-line distance, divided by replaySpeed with
         * integer division. Bands: up to 150 m gives 2800, up to 250 m gives 3800, up to 500 m
         * gives 4800, and anything longer gives 5800.
         */
        private int getAnimationSpeedByDistance(LatLng p1, LatLng p2) {
            double lat1 = p1.latitude;
            double lng1 = p1.longitude;
            double lat2 = p2.latitude;
            double lng2 = p2.longitude;

            Location loc1 = new Location("");
            loc1.setLatitude(lat1);
            loc1.setLongitude(lng1);

            Location loc2 = new Location("");
            loc2.setLatitude(lat2);
            loc2.setLongitude(lng2);

            float distanceInMeters = loc1.distanceTo(loc2);

            // For example, 200 m at 4X falls in the second band: 3800 / 4 = 950 ms.
            if (distanceInMeters >= 0 && distanceInMeters <= 150)
                return (ANIMATE_SPEEED + 100) / replaySpeed;

            else if (distanceInMeters > 150 && distanceInMeters <= 250)
                return (ANIMATE_SPEEED + 1000 + 100) / replaySpeed;

            else if (distanceInMeters > 250 && distanceInMeters <= 500)
                return (ANIMATE_SPEEED + 2000 + 100) / replaySpeed;


            else
                return (ANIMATE_SPEEED + 3000 + 100) / replaySpeed;


        }

        /**
         * Adds the car as a flat marker centred on the start point and turned toward the second
         * point. The camera moves there first, and only when that move finishes does the per-frame
         * run loop begin.
         */
        private void setupCameraPositionForMovement(LatLng markerPos, LatLng secondPos) {
            float bearing = bearingBetweenLatLngs(markerPos, secondPos);
            trackingMarker = mMap.addMarker(new MarkerOptions().position(markerPos)
                    .title("Tracker")
                    .snippet("Traking Car")
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_car_green))
                    .flat(true)
                    .anchor(0.5f, 0.5f)
                    .rotation(bearing));

            // markerId keeps the car marker's map id.
            markerId = trackingMarker.getId();

            trackingMarker.hideInfoWindow();

            CameraPosition cameraPosition =
                    new CameraPosition.Builder()
                            .target(markerPos)
                            .bearing(0)
                            .tilt(0)
                            .zoom(mMap.getCameraPosition().zoom >= 16 ? mMap.getCameraPosition().zoom : 16)
                            .build();

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), getAnimationSpeedByDistance(markerPos, secondPos), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    System.out.println("finished camera");

                    // Resetting here restarts the leg timer, so time spent on the camera move is
                    // not counted as leg progress.
                    animator.reset();

                    Handler handler = new Handler();
                    handler.post(animator);
                }

                @Override
                public void onCancel() {
                    System.out.println("cancelling camera");
                }
            });

        }

        /**
         * The replay line starts at the first marker. rectOptions must already exist, which the
         * replay button makes sure of.
         */
        private Polyline initializePolyLine() {
            rectOptions.add(markerArrayList.get(0).getPosition());

            return mMap.addPolyline(rectOptions.width(6.5F));
        }

        /**
         * The line's points are read back, extended and written again with setPoints, which is
         * what updates the line on the map.
         */
        private void updatePolyLine(LatLng latLng) {
            replayPoints = replayPolyline.getPoints();

            replayPoints.add(latLng);

            replayPolyline.setPoints(replayPoints);
        }

        /**
         * Ends a replay and clears its state. It also empties points, the full route's positions,
         * and moves the camera back to the current leg's start if a leg was loaded.
         */
        public void stopAnimation() {
            animator.stop();
            isReplayOn = false;

            if (replayPolyline != null)
                replayPolyline.remove();

            if (points.size() > 0) {
                points.clear();
            }

            if (replayPoints != null) {
                if (!replayPoints.isEmpty())
                    replayPoints.removeAll(replayPoints);
            }

            currentIndex = 0;

            if (beginLatLng != null)
                mMap.moveCamera(CameraUpdateFactory.newLatLng(beginLatLng));

            beginLatLng = null;
            endLatLng = null;
        }

        /**
         * Starts only when there are more than two markers. Smaller routes do nothing.
         */
        public void startAnimation(boolean showPolyLine) {
            if (markerArrayList.size() > 2) {
                animator.initialize(showPolyLine);
            }
        }

        /**
         * One frame. It places the car at the interpolated position and extends the replay line.
         * When the leg is done, it either sets up the next leg with its camera move and overspeed
         * check, or stops the replay after the last leg.
         */
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - start;
            double t = interpolator.getInterpolation((float) elapsed / (
                    getAnimationSpeedByDistance(beginLatLng, endLatLng)));


            // Linear blend of the two ends. For example, at t = 0.25 the car is a quarter of the
            // way from begin to end. The interpolator only starts at 0 and does not stop at 1, but
            // a t of 1 or more ends the leg.
            double lat = t * endLatLng.latitude + (1 - t) * beginLatLng.latitude;
            double lng = t * endLatLng.longitude + (1 - t) * beginLatLng.longitude;

            LatLng newPosition = new LatLng(lat, lng);

            trackingMarker.setPosition(newPosition);

            if (showPolyline) {
                updatePolyLine(newPosition);
            }

            if (t < 1) {
                mHandler.postDelayed(this, 16);
            } else {
                System.out.println("Move to next marker.... current = " + currentIndex + " and size = " + markerArrayList.size());

                // With 5 markers the legs are 0→1, 1→2, 2→3 and 3→4. When leg 3 finishes, 3 < 3 is
                // false, so the replay stops.
                if (currentIndex < markerArrayList.size() - 2) {


                    currentIndex++;

                    endLatLng = getEndLatLng();
                    beginLatLng = getBeginLatLng();

                    start = SystemClock.uptimeMillis();

                    LatLng begin = getBeginLatLng();
                    LatLng end = getEndLatLng();

                    // For legs before the last two, an event speed of 55 or more shows a toast and
                    // bounces the next marker for 1500 ms. The speed is read from
                    // eventHistoryArrayList at currentIndex, a marker-list index.
                    if (currentIndex < markerArrayList.size() - 3) {
                        if (Float.parseFloat(eventHistoryArrayList.get(currentIndex).getSpeed()) >= 55) {

                            IOUtils.showToast(getContext(), "Overspeed");
                            final long BounceDuration = 1500;
                            // Start the animation
                            long bounceStart = SystemClock.uptimeMillis();
                            bounceHandler.removeCallbacks(bounceRunnable);

                            // When route markers are hidden, the bounced marker is shown for a
                            // while. The timer below hides it again after 5 seconds if the switch
                            // is still on.
                            if (preferences.getBoolean("hideMarker", false)) {
                                hideStatus = true;
                                markerArrayList.get(currentIndex + 1).setVisible(true);
                            }
                            bounceRunnable = new BounceAnimation(bounceStart, BounceDuration, markerArrayList.get(currentIndex + 1), mHandler, hideStatus);

                            mHandler.post(bounceRunnable);
                            final Marker revealed = markerArrayList.get(currentIndex + 1);
                            // The Timer runs its task on its own thread, so the marker change is
                            // posted back to mHandler, which runs on the main thread.
                            new Timer().schedule(
                                    new TimerTask() {
                                        @Override
                                        public void run() {

                                            if (preferences.getBoolean("hideMarker", false))
                                                mHandler.post(new Runnable() {
                                                    public void run() {
                                                        revealed.setVisible(false); //hide the marker again
                                                    }
                                                });
                                        }
                                    }, 5000);

                        }
                    }

                    // The bearing from this leg's start to its end turns the car. The camera
                    // itself stays north-up and flat.
                    float bearing = bearingBetweenLatLngs(begin, end);
                    highLightMarker(currentIndex);

                    CameraPosition cameraPosition =
                            new CameraPosition.Builder()
                                    .target(end)
                                    .bearing(0)
                                    .tilt(0)
                                    .zoom(mMap.getCameraPosition().zoom)
                                    .build();


                    rotateMarker(trackingMarker, bearing);


                    // The camera follows the car to the leg's end over the same duration as the
                    // leg.
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), getAnimationSpeedByDistance(begin, end), null);

                    // The leg timer is restarted here, after the camera call, just before the
                    // first frame of the new leg is queued.
                    start = SystemClock.uptimeMillis();
                    mHandler.postDelayed(animator, 16);
                } else {
                    // Advances past the last leg and selects the final marker before stopping.
                    currentIndex++;
                    highLightMarker(currentIndex);
                    stopAnimation();

                }
            }
        }

        /**
         * The leg's end marker. currentIndex must stay below size - 1.
         */
        private LatLng getEndLatLng() {
            return markerArrayList.get(currentIndex + 1).getPosition();
        }

        private LatLng getBeginLatLng() {
            return markerArrayList.get(currentIndex).getPosition();
        }

        /**
         * Steps the tilt by one degree toward 90 or 0 and reverses direction at each end, moving
         * the zoom 0.01 the other way. Starting from tilt 90 going upward, the first call only
         * flips direction.
         */
        private float adjustCameraPosition() {
            if (upward) {
                if (tilt < 90) {
                    tilt++;
                    zoom -= 0.01f;
                } else {
                    upward = false;
                }
            } else {
                if (tilt > 0) {
                    tilt--;
                    zoom += 0.01f;
                } else {
                    upward = true;
                }
            }
            return tilt;
        }

    }

    /**
     * The range dialogs run in this order: start date, start time, end date, end time. These flags
     * tell each shared time-picker callback which step it belongs to.
     */
    private boolean start_date_flag = false;
    private boolean end_date_flag = false;
    private boolean start_time_flag = false;
    private boolean end_time_flag = false;

    /**
     * Opens a time picker at the given hour and minute in 12-hour display. The start step passes
     * 0, 0 and the end step passes 23, 59. The chosen time becomes the start or the end time
     * depending on the flags.
     */
    public void getTimeDailog(int hrs, int mins) {

        Calendar.getInstance();
        // Launch Time Picker Dailog

        TimePickerDialog tpd = new TimePickerDialog(getActivity(),
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String hr, mn;
                        // hourOfDay is always 0 to 23, so the stored form is 24-hour with zero
                        // padding. For example, 9:05 PM becomes "21:05".
                        if (hourOfDay < 10)
                            hr = "0" + hourOfDay;
                        else
                            hr = "" + hourOfDay;
                        if (minute < 10)
                            mn = "0" + minute;
                        else
                            mn = "" + minute;

                        // Start step: end_date_flag was cleared when the start date was picked, so
                        // only this branch runs. It then opens the end date picker.
                        if (start_date_flag && !start_time_flag) {
                            gStartTime = hr + ":" + mn;
                            Log.d(TAG, "Setting startdate : " + gStartDate + " " + gStartTime);
                            start_time_flag = true;

                            getEndDateDailog();
                        }
                        // End step: start_time_flag is already set, so the first branch is
                        // skipped. A complete range leads to a fetch for the current vehicle.
                        if (end_date_flag && !end_time_flag) {
                            gEndTime = hr + ":" + mn;
                            Log.d(TAG, "Setting enddate : " + gEndDate + " " + gEndTime);
                            end_time_flag = true;

                            if (IOUtils.isNetworkAvailable(getActivity())) {
                                if (vehicleData != null) {
                                    // parkItem was kept by onCreateOptionsMenu. The parking
                                    // overlay starts hidden for the new route.
                                    parkItem.setVisible(true);
                                    parkCount = 0;

                                    if (eventHistoryArrayList != null) {
                                        // Each list is emptied in place through removeAll with
                                        // itself. getMapHistory clears the map and lists again.
                                        eventHistoryArrayList.removeAll(eventHistoryArrayList);
                                    }

                                    if (markerArrayList != null) {
                                        markerArrayList.removeAll(markerArrayList);
                                    }

                                    if (parkingArrayList != null) {
                                        parkingArrayList.removeAll(parkingArrayList);
                                    }

                                    if (parkList != null) {
                                        parkList.removeAll(parkList);
                                    }

                                    linReplay.setVisibility(View.VISIBLE);
                                    // Recording date also lets later vehicle selections in the
                                    // search field fetch the same range.
                                    date = gStartDate;
                                    getMapHistory(vehicleData.getImei(), date);
                                } else {
                                    Toast.makeText(getActivity(), "Select vehicle", Toast.LENGTH_SHORT).show();
                                }
                            }
                            // The flags are reset whether or not a fetch ran, so the next start
                            // date begins a fresh sequence.
                            start_date_flag = false;
                            end_date_flag = false;
                            start_time_flag = false;
                            end_time_flag = false;
                        }
                    }
                }, hrs,
                mins, false);
        tpd.show();

    }

    /**
     * Runs only after the start date and start time are both set. Otherwise it asks for them with
     * a toast.
     */
    public void getEndDateDailog() {

        if (start_date_flag && start_time_flag) {

            Toast.makeText(getActivity(), "Select End DateTime", Toast.LENGTH_SHORT).show();

            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                     AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {

                    end_date_flag = true;
                    gEndDate = year + "-" + (monthOfYear + 1) + "-"
                            + dayOfMonth;
                    // The end time picker opens at 23:59, so keeping the default covers the rest
                    // of the chosen end day.
                    getTimeDailog(23, 59);

                }
            }, mYear, mMonth, mDay);
            datePickerDialog.setTitle("End Date");

            datePickerDialog.show();

        } else {
            Toast.makeText(getActivity(), "Set Start DateTime!", Toast.LENGTH_SHORT).show();
        }
    }



}
