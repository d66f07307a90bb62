/*
 * Shows the live position of one vehicle on a map by polling a tracking endpoint every 30 seconds
 * and sliding a marker from the last reported point to the current one. onCreateView wires the
 * views and picks a vehicle: the one passed in the arguments, otherwise the first stored one. Once
 * the map is ready, it starts a Timer whose tasks call getLiveTrackingData; choosing another
 * vehicle in the search box cancels that timer, clears the map and starts a new one.
 * getLiveTrackingData drives addMarker, animateMarker and rotateMarker, which share the mMap,
 * marker, options and runnable fields. The driver's name and mobile are read by getDriverDetils
 * and saved by setDriverDetils from a dialog, while map type and traffic choices persist in the
 * "LIVE" shared preferences.
 */
package com.pelbenor.vts.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.github.anastr.speedviewlib.AwesomeSpeedometer;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.pelbenor.vts.R;
import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.adapter.SearchAutocompleteAdapter;
import com.pelbenor.vts.api.response.DriverDetailsResponse;
import com.pelbenor.vts.api.response.LiveTrackingResponce;
import com.pelbenor.vts.api.response.VehicleResponse;
import com.pelbenor.vts.pojo.DriverDetail;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.pojo.VehicleData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.IOUtils;
import com.pelbenor.vts.utils.Localehelper;
import com.pelbenor.vts.utils.WebApis;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LiveTrackingFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * First holds the default preferences, used only to read "Language"; onCreateView then points
     * it at the "LIVE" preferences that store map type and traffic state.
     */
    SharedPreferences preferences;
    /**
     * Static, so every instance of this fragment shares it; 1 means traffic was last switched on
     * and 0 means off, and onOptionsItemSelected saves it as the "status" boolean.
     */
    private static int count = 0;
    private Button gps_on;
    private AutoCompleteTextView autoCompleteTextView;
    private TextView current_speed, txt_time, txtDriverNameLabel, txtCSpeed, txtDriverMobileLabel, txtKm;
    private ImageView mImgSatellite;
    private SharedPreferences.Editor editor;
    private Context context;
    /**
     * Main-thread handler that runs the marker slide frames; runnable keeps the latest frame task
     * so the item listener and onDestroy can remove its pending posts.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Source is the previous reported point (last lat/lng) and destination the current one
     * (lat/lng); each tracking response refreshes both before the marker moves between them.
     */
    private LatLng mLatLngSource, mLatLngDestination;
    /**
     * Used both as the polling period and as the slide duration in animateMarker, so each move
     * takes about as long as the wait for the next position.
     */
    private final int interval = 30 * 1000;
    private Timer timer;
    LinearLayout linDriverName;
    /**
     * The vehicle currently tracked: whatever the search box last matched, or the startup choice;
     * the timer task started in onMapReady reads it on every tick.
     */
    private VehicleData vehicleData = null;
    private List<DriverDetail> driverArray;
    private UserData mUserData;
    private MapView mapView;
    /**
     * Vehicle handed in through the fragment arguments; when present it becomes the first one
     * tracked instead of the first stored vehicle.
     */
    private VehicleData mVehicleData;
    private String drivername, driverMobile;
    /**
     * Set while rotateMarker's frame loop runs, so a new bearing that arrives mid-rotation is
     * ignored rather than starting a second loop.
     */
    private boolean isMarkerRotating = false;
    private DisplayImageOptions options;
    private ArrayList<VehicleData> vehicleDataArrayList;
    private ArrayList<String> vehicleNamesArrayList = new ArrayList<>();
    private ArrayList<VehicleData> vehicleDataList = new ArrayList<>();
    private LiveTrackingResponce liveTrackingResponce = null;
    /**
     * Null until a vehicle icon has been loaded and placed; getLiveTrackingData uses null to
     * decide between creating the marker and animating the existing one.
     */
    private Marker marker = null;
    Resources resources;

    public LiveTrackingFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add the livetracking menu items handled in onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_tracking, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String language = preferences.getString("Language", "");
        Log.d("onCreateView: ",language);
        // Strings for the labels come from a context localised to the saved language, not from the
        // activity's own resources.
        context = Localehelper.setLocale(getActivity(), language);
        resources = context.getResources();
        vehicleDataArrayList = new ArrayList<>();
        Log.d("lf vehicleDataArrayList", vehicleDataArrayList + "");
        AppSettings mSettings = new AppSettings(getActivity());
        mUserData = mSettings.getUser();
        Log.d("lf mUserData", mUserData + "");
        // Keeps the screen awake while this fragment is shown.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        gps_on = (Button) view.findViewById(R.id.btnGps);
        gps_on.setText(resources.getString(R.string.gps_on));

        txtCSpeed = (TextView) view.findViewById(R.id.txtCSpeed);
        current_speed = (TextView) view.findViewById(R.id.current_speed);
        current_speed.setText(resources.getString(R.string.current_speed));
        txt_time = (TextView) view.findViewById(R.id.txtTime);
        txt_time.setText(resources.getString(R.string.todays_odo));
        txtDriverNameLabel = (TextView) view.findViewById(R.id.txtDriverNameLabel);
        txtDriverMobileLabel = (TextView) view.findViewById(R.id.txtDriverMobileLabel);
        mImgSatellite = (ImageView) view.findViewById(R.id.imgSatellite);
        autoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.txtautocomplete);
        linDriverName = (LinearLayout) view.findViewById(R.id.linDriverName);
        txtKm = (TextView) view.findViewById(R.id.txtKm);
        mapView = (MapView) view.findViewById(R.id.map);

        final Typeface typeface = ResourcesCompat.getFont(getActivity(), R.font.digital);
        txtCSpeed.setTypeface(typeface);
        txtKm.setTypeface(typeface);

        Bundle args = getArguments();

        if (args != null) {
            mVehicleData = (VehicleData) args.getSerializable(Constants.intent_VehicleData);
            Log.d("lf mVehicleData1", mVehicleData + ""); // polled once the map is ready
        }

        // Tapping the speed reading opens a larger dialog copy of it, plus a speedometer set to
        // the last response's speed, with its scale topped at 300.
        txtCSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog_speed);
                LinearLayout linDialog = (LinearLayout) dialog.findViewById(R.id.linDialog);
                linDialog.setBackgroundResource(R.drawable.border_blue);
                TextView txtCSpeed = (TextView) dialog.findViewById(R.id.txtCSpeed);
                txtCSpeed.setText(LiveTrackingFragment.this.txtCSpeed.getText());
                txtCSpeed.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                txtCSpeed.setTypeface(typeface);
                final AwesomeSpeedometer awesomeSpeedometer = (AwesomeSpeedometer) dialog.findViewById(R.id.awesomeSpeedometer);
                // Before the first tracking response arrives, the speedometer is left at its
                // default reading.
                if (liveTrackingResponce != null)
                    awesomeSpeedometer.speedTo(Float.parseFloat(liveTrackingResponce.getVehicle().getSpeed()));
                awesomeSpeedometer.setMaxSpeed(300);
                dialog.show();
            }
        });

        // Tapping the odometer reading reuses the speed dialog layout, shows the odometer text and
        // hides the speedometer.
        txtKm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog_speed);
                TextView txtCSpeed = (TextView) dialog.findViewById(R.id.txtCSpeed);
                LinearLayout linDialog = (LinearLayout) dialog.findViewById(R.id.linDialog);
                linDialog.setBackgroundResource(R.drawable.border_blue_grey);
                txtCSpeed.setText(txtKm.getText());
                txtCSpeed.setTypeface(typeface);
                final AwesomeSpeedometer awesomeSpeedometer = (AwesomeSpeedometer) dialog.findViewById(R.id.awesomeSpeedometer);
                awesomeSpeedometer.setVisibility(View.GONE);
                dialog.show();

            }
        });

        autoCompleteTextView.showDropDown();
        autoCompleteTextView.setOnTouchListener(this);
        // Reassigned here, before getMapAsync, so the map-ready callback reads traffic and map
        // type from the "LIVE" preferences written by onClick and onOptionsItemSelected.
        preferences = getActivity().getSharedPreferences("LIVE", 0);
        editor = preferences.edit();
        mImgSatellite.setOnClickListener(this);
        linDriverName.setOnClickListener(this);
        // MapView needs its lifecycle forwarded; onResume, onPause, onDestroy and onLowMemory pass
        // on the rest.
        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mGoogleMap) {
                mMap = mGoogleMap;
                UiSettings settings = mMap.getUiSettings();
                settings.setZoomControlsEnabled(true);
                // Restores the saved traffic state (default off) and map type (default normal).
                mMap.setTrafficEnabled(preferences.getBoolean("status", false));
                mMap.setMapType(preferences.getInt("type", GoogleMap.MAP_TYPE_NORMAL));

                // Polling starts only if the network is up when the map becomes ready; otherwise
                // nothing is fetched until a vehicle is picked from the list.
                if (IOUtils.isNetworkAvailable(getActivity())) {
                    Log.d("lf mVehicleImei", (vehicleData != null ? vehicleData.getImei() : null) + "");
                    if (mMap != null && marker != null) {
                        marker.remove();
                    }
                    timer = new Timer();
                    // Fires at once (delay 0) and then every interval; each tick reads vehicleData
                    // afresh, so the startup choice made further down in onCreateView is what gets
                    // polled, and a tick with no user or no vehicle does nothing.
                    timer.scheduleAtFixedRate(new TimerTask() {
                        public void run() {
                            if (mUserData != null) {

                                if (vehicleData != null) {
                                    getLiveTrackingData(vehicleData.getImei());
                                } else
                                    return;
                            } else
                                return;
                        }
                    }, 0, interval);
                }
            }
        });

        // Stored vehicles feed both the search adapter (by device id) and the startup choice of
        // vehicle.
        VehicleResponse vehicleResponse = mSettings.getVehicles();
        Log.d("lf vehicleResponse", vehicleResponse + "");
        if (vehicleResponse != null) {
            vehicleDataArrayList = vehicleResponse.getVehicles();
            vehicleDataList = mSettings.getVehicles().getVehicles();
            vehicleNamesArrayList = getVehicleNames();

            if (vehicleDataArrayList != null) {
                // The array of device ids serves only for its length, so the adapter is attached
                // and a vehicle chosen only when at least one vehicle is stored.
                String[] data = new String[vehicleDataArrayList.size()];

                for (int i = 0; i < vehicleDataArrayList.size(); i++) {
                    VehicleData vehicleData = vehicleDataArrayList.get(i);
                    data[i] = vehicleData.getDeviceId();
                }


                if (data.length != 0) {
                    SearchAutocompleteAdapter searchAutocompleteAdapter = new SearchAutocompleteAdapter(getActivity(), R.layout.autocomplete_custom_textview, vehicleNamesArrayList);
                    autoCompleteTextView.setAdapter(searchAutocompleteAdapter);
                    // The argument vehicle wins; otherwise the first stored vehicle is shown and
                    // tracked.
                    if (mVehicleData != null) {
                        autoCompleteTextView.setText(mVehicleData.getDeviceId());
                        vehicleData = mVehicleData;

                    } else {
                        autoCompleteTextView.setText(vehicleDataArrayList.get(0).getDeviceId());
                        vehicleData = vehicleDataArrayList.get(0);
                    }
                }
            }
        }


        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
                // The chosen entry is matched by exact device id text; if nothing matches,
                // vehicleData keeps its previous value.
                String selectedVehicleNam = autoCompleteTextView.getText().toString();
                IOUtils.hideSoftKeyboard(getActivity());

                for (VehicleData vehicle : vehicleDataArrayList) {
                    if (vehicle.getDeviceId().equals(selectedVehicleNam)) {
                        vehicleData = vehicle;
                        break;
                    }
                }

                // Switching vehicles needs a ready map: it stops the running slide, wipes all
                // markers, stops the old polling and resets marker and response so the next
                // response builds a fresh marker.
                if (!TextUtils.isEmpty(vehicleData.getDeviceId()) && mMap != null) {
                    handler.removeCallbacks(runnable);
                    mMap.clear();
                    if (timer != null) {
                        timer.cancel();
                    }
                    liveTrackingResponce = null;
                    marker = null;
                    getDriverDetils(vehicleData.getImei());
                    if (IOUtils.isNetworkAvailable(getActivity())) {
                        // Re-matches ignoring case; with several matching ids the last one in the
                        // list wins.
                        for (VehicleData vehicle : vehicleDataArrayList)
                            if (vehicle.getDeviceId().equalsIgnoreCase(vehicleData.getDeviceId())) {
                                vehicleData = vehicle;
                            }
                        if (vehicleData != null) {
                            timer = new Timer();
                            // The task captures this vehicle, so later changes to vehicleData do
                            // not redirect it; only cancelling the timer does.
                            final VehicleData finalVehicleData = vehicleData;

                            timer.scheduleAtFixedRate(new TimerTask() {
                                public void run() {
                                    if (mUserData != null) {
                                        getLiveTrackingData(finalVehicleData.getImei());
                                    } else
                                        return;
                                }
                            }, 0, interval);
                        }
                    }
                }

            }
        });


        // Loads the driver labels for the startup vehicle straight away, without waiting for the
        // map.
        if (vehicleData != null) {
            getDriverDetils((vehicleData.getImei()));
        }

        return view;
    }

    /**
     * Fetches the vehicle's latest report, then draws or moves its marker and updates the speed
     * and today's odometer labels.
     */
    private void getLiveTrackingData(String vehicleImei) {
        Log.d("lf getLiveTrackingData", "getLiveTrackingData");
        // Account id, password and IMEI travel as path segments, followed by a fixed final segment
        // "/0".
        String url = Constants.LIVE_TRACKING_URL + mUserData.getAccountId() + "/" + mUserData.getPassword() + "/" + vehicleImei + "/0";
        // the password is masked in the log output
        Log.d("url", Constants.LIVE_TRACKING_URL + mUserData.getAccountId() + "/****/" + vehicleImei + "/0");
        WebApis.ApiCall(getActivity(), url, null, null, Request.Method.GET, new Response.Listener() {
            @Override
            public void onResponse(Object response) {

                Log.d("response", response.toString());
                // An empty vehicle array or a "Data not found" body only shows a toast; the map
                // and labels keep their last state.
                if (response.toString().equalsIgnoreCase("{\"vehicle\":[]}") || response.toString().contains("Data not found")) {
                    Toast.makeText(getActivity(), "Data not found", Toast.LENGTH_SHORT).show();

                } else {
                    Gson gson = new Gson();
                    liveTrackingResponce = gson.fromJson(response.toString(), LiveTrackingResponce.class);
                    // These two first-time assignments are followed by unconditional ones below,
                    // so both points always come from the current response.
                    if (mLatLngSource == null) {
                        mLatLngSource = new LatLng(Double.parseDouble(liveTrackingResponce.getVehicle().getLastLat().trim()), Double.parseDouble(liveTrackingResponce.getVehicle().getLastLng().trim()));
                    }

                    if (mLatLngDestination == null) {
                        mLatLngDestination = new LatLng(Double.parseDouble(liveTrackingResponce.getVehicle().getLat().trim()), Double.parseDouble(liveTrackingResponce.getVehicle().getLng().trim()));
                    }

                    if (liveTrackingResponce != null) {

                        if (mLatLngSource == null) {
                            Log.d("lf marker", "first time lat long");
                            mLatLngSource = new LatLng(Double.parseDouble(liveTrackingResponce.getVehicle().getLastLat().trim()), Double.parseDouble(liveTrackingResponce.getVehicle().getLastLng().trim()));
                        }

                        mLatLngSource = new LatLng(Double.parseDouble(liveTrackingResponce.getVehicle().getLastLat().trim()), Double.parseDouble(liveTrackingResponce.getVehicle().getLastLng().trim()));
                        mLatLngDestination = new LatLng(Double.parseDouble(liveTrackingResponce.getVehicle().getLat().trim()), Double.parseDouble(liveTrackingResponce.getVehicle().getLng().trim()));


                        // distance returns the arc between the points scaled by 60 * 1.1515;
                        // dividing by 0.001 multiplies that by 1000, so e.g. an arc of 0.01
                        // degrees gives 0.6909 and then 690.9.
                        double distance = distance(mLatLngDestination.latitude, mLatLngDestination.longitude, mLatLngSource.latitude, mLatLngSource.longitude);
                        distance = distance / (0.001);
                        Log.d("distance", distance + "");

                        // A jump past 500 of those units replaces the marker with a new one placed
                        // straight at the current point, rather than sliding it there.
                        if (distance > 500) {
                            if (mMap != null && marker != null) {
                                marker.remove();
                            }

                            Log.d("marker", "add marker" + mLatLngDestination.toString());
                            addMarker(liveTrackingResponce.getVehicle().getMarkerIcon(), mLatLngDestination);
                        }

                        Log.d("lf marker", "add marker else " + mLatLngSource.toString());
                        Log.d("marker", "add marker else " + mLatLngDestination.toString());
                        // With no marker yet, the icon is loaded, scaled and placed at the
                        // previous point, the camera zooms to 15 there, and the marker slides to
                        // the current point; otherwise the existing marker just slides.
                        if (marker == null) {
                            Log.d("lf marker", "if " + liveTrackingResponce.getVehicle().getMarkerIcon());
                            options = new DisplayImageOptions.Builder()
                                    .cacheInMemory(true)
                                    .cacheOnDisk(true)
                                    .considerExifParams(true)
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .build();

                            ImageLoader.getInstance().loadImage(liveTrackingResponce.getVehicle().getMarkerIcon(), options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap originalbitmap) {
                                    super.onLoadingComplete(imageUri, view, originalbitmap);
                                    Log.d("lf test", "onLoadingComplete");

                                    Bitmap bitmap = Bitmap.createScaledBitmap(originalbitmap, 150, 150, true);
                                    MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap)).position(mLatLngSource).flat(true);
                                    marker = mMap.addMarker(options);
                                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(mLatLngSource, 15);
                                    mMap.moveCamera(update);
                                    animateMarker(marker, mLatLngDestination, false);
                                    Log.d("lf test", "click");
                                }
                            });

                        } else {
                            Log.d("lf marker", "else ");
                            animateMarker(marker, mLatLngDestination, false);
                            Log.d("lf test", "else click");
                        }
                        mLatLngSource = mLatLngDestination;
                        txtCSpeed.setText(liveTrackingResponce.getVehicle().getSpeed() + " km/h");
                        // Today's odometer is shown with at least two integer and exactly two
                        // decimal digits, e.g. 5.5 becomes "05.50 Km".
                        txtKm.setText(new DecimalFormat("00.00").format(Double.parseDouble(liveTrackingResponce.getVehicle().getTodaysODO())) + " Km");

                    } else {
                        Log.e("error", "vehicle null");
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("error", error);
            }
        });
    }

    /**
     * Shows the first driver listed for the vehicle; a reply without "success", or with an empty
     * name or mobile, shows the "Add Driver" placeholder that showDialog checks for.
     */
    private void getDriverDetils(String VehicleImei) {
        String url = Constants.GETDRIVERDETAILSIMEI + mUserData.getAccountId() + "/" + mUserData.getPassword() + "/" + VehicleImei;

        Log.d("get driver url", Constants.GETDRIVERDETAILSIMEI + mUserData.getAccountId() + "/****/" + VehicleImei);
        WebApis.ApiCall(getActivity(), url, null, null, Request.Method.GET, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Log.d("driver response", "" + response.toString());
                if (response.toString().contains("success")) {
                    Gson gson = new Gson();
                    DriverDetailsResponse driverDetailsResponse = gson.fromJson(response.toString(), DriverDetailsResponse.class);
                    driverArray = new ArrayList<>();
                    driverArray = driverDetailsResponse.getDriverDetails();

                    // An empty or missing driver list leaves the labels as they were.
                    if (driverArray != null && driverArray.size() > 0) {
                        if (driverArray.get(0).getDriverName() != null && !driverArray.get(0).getDriverName().isEmpty() && driverArray.get(0).getMobilenumber() != null && !driverArray.get(0).getMobilenumber().isEmpty()) {
                            txtDriverNameLabel.setText(driverArray.get(0).getDriverName());
                            txtDriverMobileLabel.setText(driverArray.get(0).getMobilenumber());
                        } else {
                            txtDriverNameLabel.setText("Add Driver");
                            txtDriverMobileLabel.setText(" ");
                        }
                    }
                } else {
                    txtDriverNameLabel.setText("Add Driver");
                    txtDriverMobileLabel.setText(" ");
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("error", error);
            }
        });
    }

    /**
     * Saves the name and mobile typed in showDialog; both are URL-encoded into the path, followed
     * by fixed trailing segments.
     */
    private void setDriverDetils(final String VehicleImei) {
        String url = Constants.SET_DRIVER_DETAILS + mUserData.getAccountId() + "/" + mUserData.getPassword() + "/" + VehicleImei + "/" + Uri.encode(drivername) + "/" + Uri.encode(driverMobile) + "/adhar/10/12";

        Log.d("driver url", Constants.SET_DRIVER_DETAILS + mUserData.getAccountId() + "/****/" + VehicleImei + "/" + drivername + "/" + driverMobile + "/adhar/10/12");
        WebApis.ApiCall(getActivity(), url, null, null, Request.Method.GET, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Log.d("driver update", response.toString());
                if (response.toString().contains("success")) {
                    Gson gson = new Gson();
                    com.pelbenor.vts.api.response.Response responce = gson.fromJson(response.toString(), com.pelbenor.vts.api.response.Response.class);
                    // On success the labels are refreshed by fetching the driver details again;
                    // the toast shows the result text in either case.
                    if (responce.getApiResult().equalsIgnoreCase("success")) {
                        getDriverDetils(VehicleImei);
                        Toast.makeText(getActivity(), responce.getApiResult() + "", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), responce.getApiResult() + "", Toast.LENGTH_SHORT).show();
                    }

                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("error", error);
            }
        });
    }


    /**
     * Loads the icon at url asynchronously, then adds a flat 150x150 marker at latLng and zooms
     * the camera to 15 there; the marker field is set only when loading finishes.
     */
    private void addMarker(String url, final LatLng latLng) {
        Log.d("lf ImageLoader", "addMarker");


        ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap originalBitmap) {
                super.onLoadingComplete(imageUri, view, originalBitmap);
                Bitmap bitmapScaled = Bitmap.createScaledBitmap(originalBitmap, 150, 150, true);
                MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmapScaled)).position(latLng).flat(true);
                marker = mMap.addMarker(options);
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                mMap.moveCamera(update);
            }
        });
    }

    private GoogleMap mMap;

    @Override
    public void onResume() {
        mapView.onResume();
        // Hides the menu of the fragment that set itself as target, and onDestroy shows it again;
        // this fragment must be given a target fragment before it is shown, or this call throws.
        getTargetFragment().setMenuVisibility(false);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops polling and any pending slide frame so neither touches the map after the fragment
        // is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        getTargetFragment().setMenuVisibility(true);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }


    /**
     * Moves the marker in a straight line in lat/lng space from its current position to toPosition
     * over interval ms, posting a frame every 16 ms; for example, at 15000 ms elapsed t is 0.5 and
     * the marker is at the midpoint.
     */
    private void animateMarker(Marker marker, final LatLng toPosition, final boolean hideMarker) {
        Log.d("lf animateMarker", "animateMarker" + marker);
        final long start = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        // The start point goes to screen pixels and back, so it is the position rounded to the
        // nearest on-screen pixel.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = interval;
        PolylineOptions polylineOptions = new PolylineOptions().width(5).color(Color.BLACK).geodesic(true);
        final Interpolator interpolator = new LinearInterpolator();

        // Before moving, the marker is turned to face toPosition.
        double bearing = bearingBetweenLocations(marker.getPosition(), toPosition);
        rotateMarker(marker, (float) bearing);
        polylineOptions.add(startLatLng);
        // Kept in the field so a vehicle switch or onDestroy can remove the pending frame.
        runnable = new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;

                marker.setPosition(new LatLng(lat, lng));
                marker.setFlat(true);
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                        // At the end the camera recentres on the marker, keeping the user's
                        // current zoom.
                        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mMap.getCameraPosition().zoom);
                        mMap.moveCamera(update);
                    }
                }
            }
        };
        handler.post(runnable);

    }


    /**
     * Initial great-circle bearing from the first point to the second, in degrees clockwise from
     * north; atan2 yields -180 to 180, and adding 360 then taking the remainder maps e.g. -90 to
     * 270.
     */
    private double bearingBetweenLocations(LatLng latLng1, LatLng latLng2) {
        Log.d("lf bearing", "bearingBetweenLocations");


        double PI = 3.14159;
        double lat1 = latLng1.latitude * PI / 180;
        double long1 = latLng1.longitude * PI / 180;
        double lat2 = latLng2.latitude * PI / 180;
        double long2 = latLng2.longitude * PI / 180;

        double dLon = (long2 - long1);

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        double brng = Math.atan2(y, x);

        brng = Math.toDegrees(brng);
        brng = (brng + 360) % 360;

        return brng;

    }

    /**
     * Sets the marker's rotation to toRotation on every 16 ms frame for about 1000 ms, with its
     * own handler, clearing isMarkerRotating when the time is up.
     */
    private void rotateMarker(final Marker marker, final float toRotation) {
        Log.d("lf bearing", "rotateMarker");

        if (!isMarkerRotating) {
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            final float startRotation = marker.getRotation();
            final long duration = 1000;

            final Interpolator interpolator = new LinearInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    isMarkerRotating = true;

                    long elapsed = SystemClock.uptimeMillis() - start;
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
     * Handles the satellite button and the driver row, both registered in onCreateView.
     */
    @Override
    public void onClick(View view) {
        // Cycles normal, satellite, terrain, hybrid and back to normal, updating the icon and
        // saving the type for onMapReady; any other type returns to normal, and any exception,
        // e.g. while mMap is still null before the map is ready, is caught and the click does
        // nothing.
        if (view.getId() == R.id.imgSatellite) {
            try {
                if (mMap.getMapType() == (GoogleMap.MAP_TYPE_NORMAL)) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    mImgSatellite.setImageResource(R.drawable.ic_map_satellite);
                } else if (mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    mImgSatellite.setImageResource(R.drawable.ic_map_treasure);
                } else if (mMap.getMapType() == GoogleMap.MAP_TYPE_TERRAIN) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    mImgSatellite.setImageResource(R.drawable.ic_map_hybrid);
                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    mImgSatellite.setImageResource(R.drawable.ic_map_normal);
                }
                editor.putInt("type", mMap.getMapType());
                editor.commit();
            } catch (Exception es) {

            }
        }

        if (view.getId() == R.id.linDriverName) {
            // The current label text becomes the dialog's starting values.
            String dName = txtDriverNameLabel.getText().toString();
            String mNumber = txtDriverMobileLabel.getText().toString();

            if (vehicleData != null) {
                showDialog(dName, mNumber);
            } else {
                Toast.makeText(getActivity(), "vehicle not available", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    /**
     * Edits the driver in a dialog; the fields start empty while the placeholder "Add Driver" is
     * shown, and otherwise hold the current name and mobile.
     */
    private void showDialog(String dName, String mNumber) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.driver_dialog);

        final EditText edtDriverName = (EditText) dialog.findViewById(R.id.driverName);
        final EditText edtDriverMobile = (EditText) dialog.findViewById(R.id.driverMobile);

        if (!(dName.contains("Add Driver"))) {
            edtDriverName.setText(dName);
            edtDriverMobile.setText(mNumber);
        }
        dialog.show();

        Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drivername = edtDriverName.getText().toString().trim();
                driverMobile = edtDriverMobile.getText().toString().trim();

                // The name must not be blank and the mobile must be exactly 10 characters after
                // trimming, e.g. "98765" is refused; the dialog closes whether or not the input
                // passed.
                if (TextUtils.isEmpty(drivername)) {
                    Toast.makeText(getActivity(), "Drive Name Should Not be Empty.", Toast.LENGTH_LONG).show();
                } else if (driverMobile.length() != 10) {
                    Toast.makeText(getActivity(), "Mobile should be 10 digit", Toast.LENGTH_LONG).show();
                } else if (!TextUtils.isEmpty(drivername) && driverMobile.length() == 10) {
                    setDriverDetils(vehicleData.getImei());
                }
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.livetracking, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Opens the notification screen with this fragment as its target (request code 101).
        if (item.getItemId() == R.id.notify) {
            PushNotificationFragment fragment = new PushNotificationFragment();
            fragment.setTargetFragment(this, 101);
            ((DashboardActivity) getActivity()).addFragment(fragment, "NOTIFICATION");
        }

        // Toggles the traffic layer and saves the new state in "status" so onMapReady restores it.
        if (item.getItemId() == R.id.traffic) {
            if (!mMap.isTrafficEnabled()) {
                //traffic on
                mMap.setTrafficEnabled(true);
                count = 1;
            } else {
                //traffic off
                mMap.setTrafficEnabled(false);
                count = 0;
            }
            editor.putBoolean("status", count == 1);
            editor.commit();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends each stored device id to the list already held rather than building a new one, and
     * returns that same list.
     */
    private ArrayList<String> getVehicleNames() {
        for (VehicleData vehicleData : vehicleDataList) {
            vehicleNamesArrayList.add(vehicleData.getDeviceId());
        }

        return vehicleNamesArrayList;
    }

    /**
     * Opens the suggestion list on any touch; returning false lets the text field still handle the
     * touch normally.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        autoCompleteTextView.showDropDown();
        return false;
    }

    /**
     * Spherical law of cosines: the angle between the points comes from acos, is turned to degrees
     * and scaled by 60 * 1.1515; identical points give an acos of 1, so 0.
     */
    private double distance(double lat1, double lon1, double lat2,
                            double lon2) {
        Log.d("lf bearing", "distance");
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1))
                * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = radians2deg(dist);
        dist = dist * 60 * 1.1515;

        return (dist);
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double radians2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }


}
