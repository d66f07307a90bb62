/*
 * Shows every vehicle of the signed-in account on a clustered map, refreshes them on a timer and
 * opens a bottom sheet for a tapped vehicle. When the map is ready, onMapReady connects a
 * ClusterManager to camera-idle and marker-click events. It then schedules a runnable on the
 * shared handler that every 30 seconds sends a vehicle-summary request, reads the vehicle list
 * held in AppSettings and rebuilds the cluster items. Each item's title packs the vehicle's fields
 * as newline-separated lines, and setDataInBottomSheet splits them back by position. A separate
 * path, getLiveTrackingData, fetches one vehicle's latest fix and slides a single marker there
 * through animateMarker.
 */
package com.pelbenor.vts.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.pelbenor.vts.R;
import com.pelbenor.vts.api.response.LiveTrackingResponce;
import com.pelbenor.vts.api.response.VehicleResponse;
import com.pelbenor.vts.pojo.GroupCluster;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.pojo.VehicleData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.IOUtils;
import com.pelbenor.vts.utils.WebApis;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class AllVehicleLiveTrackingFragment extends Fragment implements OnMapReadyCallback, GoogleMap.InfoWindowAdapter {
    private GoogleMap map;

    private MapView mapView;
    /**
     * Created in onMapReady; the refresh runnable and the click listeners all depend on it, so it
     * stays null until the map is ready.
     */
    private ClusterManager<GroupCluster> clusterManager;

    private BottomSheetDialog dialog;
    private TextView todayKm, ignition, devId, fuel, engine;
    private AppSettings mAppSettings;
    private UserData mUserData;
    /**
     * Captured just before each refresh clears the map, then animated back to so a refresh does
     * not lose the user's view.
     */
    private CameraPosition mapCameraPosition;
    private float zoomLevel;
    private String markerTag = null;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Main-thread handler that runs the refresh loop and the marker animation; the lifecycle
     * callbacks remove the runnable field from it.
     */
    final Handler handler = new Handler();
    private Marker marker;
    private boolean isMarkerRotating = false;

    /**
     * Last live-tracking result; its packet timestamp is sent with the next live request, and "0"
     * is sent while it is still null.
     */
    private LiveTrackingResponce liveTrackingResponce = null;
    private VehicleData vehicleData = null;

    /**
     * Receives the vehicle's last position when the live marker is first placed.
     */
    private ArrayList<LatLng> points = new ArrayList<>();
    private Handler mHandler;
    private String markertitle;
    private TextView date;

    private LinearLayout bottomSheetLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    private Marker liveTracker;
    private Button btnGps;
    private LinearLayout engineLayout, fuelLayout;

    private DisplayImageOptions options;

    /**
     * Set to 1 when a vehicle item is tapped and the camera zooms in on it.
     */
    private int iszoomin = 0;
    private Timer liveTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_all_vehicle_live_tracking, container, false);
        mAppSettings = new AppSettings(getActivity());
        mUserData = mAppSettings.getUser();

        engineLayout = view.findViewById(R.id.engineLayout);
        fuelLayout = view.findViewById(R.id.fuelLayout);

        // Map type is stored under key "type" by onOptionsItemSelected and read back in
        // onMapReady, so the choice survives restarts.
        preferences = getActivity().getSharedPreferences("GROUPMAP", Context.MODE_PRIVATE);
        editor = preferences.edit();

        mapView = view.findViewById(R.id.map);
        // MapView needs its host's lifecycle forwarded; onResume, onPause, onDestroy and
        // onLowMemory below do the rest.
        mapView.onCreate(savedInstanceState);
        // onMapReady arrives asynchronously, and until then map, clusterManager and runnable are
        // all null.
        mapView.getMapAsync(this);

        new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        return view;
    }
    /**
     * Removing the callbacks stops the 30-second loop while the fragment is not visible; onResume
     * posts it again.
     */
    @Override
    public void onStop() {
        handler.removeCallbacks(runnable);
        super.onStop();
    }

    @Override
    public void onDetach() {
        handler.removeCallbacks(runnable);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(runnable);
        super.onDestroyView();
    }
    @Override
    public void onMapReady(final GoogleMap mMap) {
        try {
            map = mMap;
            // The manager must receive camera-idle and marker-click events from the map, so it can
            // recluster on zoom and pass taps to the listeners set below.
            clusterManager = new ClusterManager<GroupCluster>(getContext(), map);
            map.setOnCameraIdleListener(clusterManager);
            map.setOnMarkerClickListener(clusterManager);
            map.setMapType(preferences.getInt("type", GoogleMap.MAP_TYPE_NORMAL));
            // Tapping a cluster only shows a hint; returning true consumes the tap so the map does
            // not apply its default marker handling.
            clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<GroupCluster>() {
                @Override
                public boolean onClusterClick(Cluster<GroupCluster> cluster) {
                    Toast.makeText(getContext(), "Zoom map to view vehicles inside cluster", Toast.LENGTH_LONG).show();
                    return true;
                }
            });
            // Tapping a single vehicle zooms to level 10 on it, inflates a new bottom sheet, fills
            // it from the item's packed title and zooms out one step when the sheet is dismissed.
            clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<GroupCluster>() {
                @Override
                public boolean onClusterItemClick(GroupCluster cluster) {
                    LatLng latLng = new LatLng(cluster.getPosition().latitude, cluster.getPosition().longitude);
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10f));
                    iszoomin = 1;
                    dialog = new BottomSheetDialog(getContext());
                    View bottomsheetView = View.inflate(getContext(), R.layout.group_bottom_sheet, null);
                    devId = bottomsheetView.findViewById(R.id.devid);
                    date = bottomsheetView.findViewById(R.id.date_time);
                    ignition = bottomsheetView.findViewById(R.id.ignitionStatus);
                    todayKm = bottomsheetView.findViewById(R.id.todaysKm);
                    fuel = bottomsheetView.findViewById(R.id.fuelStatus);
                    engine = bottomsheetView.findViewById(R.id.engineStatus);


                    dialog.setContentView(bottomsheetView);

                    // Must follow the findViewById calls above, because setDataInBottomSheet
                    // writes into the fields they assign.
                    setDataInBottomSheet(cluster.getTitle());
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            map.animateCamera(CameraUpdateFactory.zoomOut());
                        }
                    });
                    return true;
                }
            });
            map.setInfoWindowAdapter(this);
            mMap.getUiSettings().setZoomControlsEnabled(true);


            // Starts at a fixed point at zoom 4.5, the same view that isBackAllow and the Refresh
            // Map item return to.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.9734, 78.6569), (float) 4.5));

            // Reloads the vehicle list and rebuilds the clustered markers every 30 seconds.
            runnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "refreshing", Toast.LENGTH_SHORT).show();
                    if (mMap != null) {

                        mapCameraPosition = mMap.getCameraPosition();
                        zoomLevel = mMap.getCameraPosition().zoom;
                        // Clearing the map removes every marker, including the ones drawn by the
                        // cluster renderer; clearItems then empties the manager so the loop below
                        // adds each vehicle once rather than twice.
                        mMap.clear();
                    }
                    clusterManager.cluster();
                    clusterManager.clearItems();
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(mapCameraPosition));
                    // URL is the summary base plus account id, "/", password and a trailing "/0".
                    String url = Constants.VEHICLE_SUMMARY_URL + mUserData.getAccountId() + "/" + mUserData.getPassword() + "/0";
                    // The request is asynchronous and is not awaited; its response only stores the
                    // parsed VehicleResponse in AppSettings for a later pass.
                    WebApis.ApiCall(getContext(),url,null,null,Request.Method.GET, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            JSONObject responseobject = (JSONObject) response;
                            Log.v("Response", "Got vehicle data...");
                            Gson gson = new Gson();
                            try {
                                // A body without "vehicles" is treated as a server message and
                                // shown as a toast; if "message" is also absent, getString throws
                                // JSONException, which is caught and printed.
                                if (responseobject.has("vehicles")) {
                                    VehicleResponse vehicleResponse = gson.fromJson(response.toString(), VehicleResponse.class);
                                    mAppSettings.setVehicles(vehicleResponse);
                                } else {
                                    IOUtils.showToast(getContext(), responseobject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            IOUtils.showToast(getContext(),error.getMessage());
                        }
                    });
                    // Reads whatever list an earlier response stored, so the markers drawn now lag
                    // the request just sent by one cycle.
                    VehicleResponse vehicleResponse = mAppSettings.getVehicles();
                    if (vehicleResponse != null) {
                        ArrayList<VehicleData> vehicleResponseVehicles = vehicleResponse.getVehicles();

                        if (vehicleResponseVehicles != null) {
                            Log.d("vehicles", String.valueOf(vehicleResponseVehicles.size()));
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (VehicleData vehicleData : vehicleResponseVehicles) {
                                // The packet timestamp arrives in seconds and is scaled to
                                // milliseconds, so "1000" becomes 1,000,000; a non-numeric value
                                // throws NumberFormatException.
                                long milliSeconds = Long.parseLong(vehicleData.getValidPacketTimeStamp()) * 1000L;
                                String s = vehicleData.getDeviceId() + "\n";
                                s += IOUtils.getDate(milliSeconds) + "\n";
                                s += vehicleData.getIgnitionStatus() + "\n";
                                // Today's distance is formatted with two decimals, so "7.5"
                                // becomes "7.50 km".
                                s += String.format("%.2f", Double.parseDouble(vehicleData.getTodaysODO()))+" km\n";
                                if (!TextUtils.isEmpty(vehicleData.getFuelInfo()))
                                    s += vehicleData.getFuelInfo() + "\n";
                                s += vehicleData.getAddress();
                                // Latitude and longitude arrive as strings; each point is also
                                // added to the bounds builder.
                                LatLng latLng = new LatLng(Double.parseDouble(vehicleData.getLat()), Double.parseDouble(vehicleData.getLng()));

                                builder.include(latLng);
                                GroupCluster cluster = new GroupCluster(latLng.latitude, latLng.longitude,
                                        s, vehicleData.getImei(), vehicleData.getIgnitionStatus());
                                clusterManager.addItem(cluster);
                                // Installs a MarkerRender and reclusters after every added item,
                                // so the icons and titles on screen come from MarkerRender.
                                clusterManager.setRenderer(new MarkerRender(getContext(), map, clusterManager));
                                clusterManager.cluster();
                                MarkerOptions markerOptions = null;
                                String ignitionStatus = vehicleData.getIgnitionStatus();

                                if (ignitionStatus.equalsIgnoreCase("On")) {
                                    markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_car_green)).position(latLng).
                                            title(s);
                                } else {
                                    markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_car)).position(latLng).title(s);
                                }
                                // A tap on empty map closes any open bottom sheet; the listener is
                                // reassigned on each iteration, but every copy does the same
                                // thing.
                                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                    @Override
                                    public void onMapClick(LatLng latLng) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }

                            // With an empty vehicle list no point was included, and
                            // LatLngBounds.Builder.build() throws IllegalStateException.
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                        }
                    }
                    // Reposts itself 30,000 ms later, which is what keeps the loop running until a
                    // lifecycle callback removes it.
                    handler.postDelayed(this, 30000);
                }


            };
            // The first refresh runs half a second after the map becomes ready.
            handler.postDelayed(runnable, 500);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds whichever Runnable was scheduled last: the refresh loop from onMapReady or the step
     * runnable that animateMarker assigns.
     */
    private Runnable runnable;

    /**
     * Returns false when it has used up the back press, first by closing an open sheet and
     * otherwise by zooming back to 4.5; it returns true only when no sheet is showing and the zoom
     * is exactly 4.5f.
     */
    public boolean isBackAllow() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return false;
        } else if (map.getCameraPosition().zoom != 4.5f) {
            map.animateCamera(CameraUpdateFactory.zoomTo((float) 4.5));
            return false;
        }
        return true;
    }

    /**
     * Six or more parts means a fuel line is present, so index 4 is fuel and index 5, the address,
     * goes to the engine view. With five parts fuel shows "NA" and index 4 goes there, and fewer
     * than five parts throws ArrayIndexOutOfBoundsException.
     */
    private void setDataInBottomSheet(String title) {
        String[] str = title.split("\n");

        devId.setText(str[0]);
        date.setText(str[1]);
        ignition.setText(str[2]);
        todayKm.setText(str[3]);
        if (str.length > 5) {
            fuel.setText(str[4]);
            engine.setText(str[5]);
        } else {
            fuel.setText("NA");
            engine.setText(str[4]);
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        FragmentActivity activity = getActivity();
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tvTitle = new TextView(activity);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTypeface(null, Typeface.BOLD);
        tvTitle.setText(marker.getTitle());

        TextView tvSnippet = new TextView(activity);
        tvSnippet.setTextColor(Color.GRAY);
        tvSnippet.setText(marker.getSnippet());

        linearLayout.addView(tvTitle);
        linearLayout.addView(tvSnippet);

        return linearLayout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.allvehiclelivetracking, menu);
        MenuItem menuItem = menu.findItem(R.id.notify);
        menuItem.setTitle("Refresh Map");
        menuItem.setIcon(R.drawable.ic_map_reset);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh Map only moves the camera back to the starting view; it does not reload vehicle
        // data.
        if (item.getItemId() == R.id.notify) {
            LatLng latLng = new LatLng(22.9734, 78.6569);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, (float) 4.5));
        }
        // Cycles normal, satellite, terrain, hybrid, then back to normal, and any other type falls
        // to normal. The result is saved with commit so onMapReady restores it, and exceptions
        // here are ignored.
        if (item.getItemId() == R.id.maptype) {
            try {
                if (map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                } else if (map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                    map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

                } else if (map.getMapType() == GoogleMap.MAP_TYPE_TERRAIN) {
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                editor.putInt("type", map.getMapType());
                editor.commit();
            } catch (Exception e) {

            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Removing before posting leaves at most one pending copy. Before onMapReady the runnable
        // is null, so nothing is posted, and onMapReady schedules it instead.
        mapView.onResume();
        // Hides the target fragment's menu while this one is shown, and onDestroy shows it again.
        // With no target fragment set, getTargetFragment returns null and this call throws.
        getTargetFragment().setMenuVisibility(false);
        handler.removeCallbacks(runnable);
        if (runnable != null) handler.postDelayed(runnable, 500);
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
        getTargetFragment().setMenuVisibility(true);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Moves the marker in a straight line from its current spot to toPosition over 30,000 ms, in
     * 16 ms steps. At 15,000 ms elapsed t is 0.5, so the marker sits at the midpoint. It first
     * turns toward the bearing of the target and, once done, either hides the marker or centers
     * the camera on it at the current zoom.
     */
    private void animateMarker(final Marker marker, final LatLng toPosition,
                               final boolean hideMarker) {
        final long start = SystemClock.uptimeMillis();
        Projection proj = map.getProjection();
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        // Round-tripping through the screen projection snaps the start position to the pixel it is
        // drawn on.
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 30000;
        PolylineOptions polylineOptions = new PolylineOptions().width(5).color(Color.BLACK).geodesic(true);

        final Interpolator interpolator = new LinearInterpolator();
        float rotation = (float) bearingBetweenLocations(marker.getPosition(), toPosition);
        rotateMarker(marker, rotation);
        polylineOptions.add(startLatLng);

        // Assigning the shared runnable field means lifecycle calls that remove runnable now
        // cancel this animation rather than the refresh loop.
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
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), map.getCameraPosition().zoom);
                        map.moveCamera(cameraUpdate);


                    }
                }
            }
        };
        handler.post(runnable);
    }

    /**
     * Returns the initial great-circle bearing from the first point to the second, in degrees
     * clockwise from north. Degrees are converted to radians with PI taken as 3.14159. For two
     * points on the equator with the second to the east, y is sin(dLon), x is 0 and the result is
     * 90.
     */
    private double bearingBetweenLocations(LatLng latLng1, LatLng latLng2) {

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
        // atan2 yields -180 to 180 degrees; adding 360 and taking mod 360 maps, for example, -90
        // to 270.
        brng = (brng + 360) % 360;
        return brng;
    }

    /**
     * While a rotation is in progress, further calls are ignored. Each frame sets the final
     * rotation directly, so the roughly one-second loop only keeps the flag set. The local handler
     * shadows the field, so the lifecycle removeCallbacks calls do not reach it.
     */
    private void rotateMarker(final Marker marker, final float toRotation) {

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
     * Cancels any pending runnable, then requests the latest fix for one IMEI since the last known
     * packet timestamp; the logged URL leaves out the password.
     */
    private void getLiveTrackingData(String mImieNo) {
        handler.removeCallbacks(runnable);
        String id=mUserData.getAccountId();
        String pwd=mUserData.getPassword();
        String ts=liveTrackingResponce!=null?liveTrackingResponce.getVehicle().getValidPacketTimeStamp():"0";
        String url = Constants.LIVE_TRACKING_URL+id+"/"+pwd+"/"+mImieNo+"/"+ts;
        Log.d("url","livetrack/"+id+"/"+mImieNo+"/"+ts);
        WebApis.ApiCall(getActivity(),url,null,null,Request.Method.GET, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Log.d("response",response.toString());
                // An empty vehicle array, matched as an exact string, or a body containing "Data
                // not found" leaves the previous state as it is.
                if(!response.toString().equalsIgnoreCase(("{\"vehicle\":[]}"))
                        && !response.toString().contains("Data not found")) {
                    Gson gson = new Gson();
                    liveTrackingResponce = gson.fromJson(response.toString(), LiveTrackingResponce.class);
                if (liveTrackingResponce != null) {
                    // latLng1 is the current position and latLng2 is the previous one; each value
                    // is trimmed before it is parsed.
                    LatLng latLng1 = new LatLng(Double.parseDouble(liveTrackingResponce.getVehicle().getLat().trim()), Double.parseDouble(liveTrackingResponce.getVehicle().getLng().trim()));
                    LatLng latLng2 = new LatLng(Double.parseDouble(liveTrackingResponce.getVehicle().getLastLat().trim()), Double.parseDouble(liveTrackingResponce.getVehicle().getLastLng().trim()));

                    // On the first fix, loads the server-supplied icon, scales it to 150 by 150
                    // px, places the marker at the previous position, centers the camera there at
                    // zoom 15 and then animates to the current position. Later fixes only animate
                    // the existing marker.
                    if (marker == null) {

                        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                                .cacheOnDisk(true).considerExifParams(true)
                                .bitmapConfig(Bitmap.Config.RGB_565).build();

                        ImageLoader.getInstance().loadImage(liveTrackingResponce.getVehicle().getMarkerIcon(), options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                Bitmap scaledBitmap = Bitmap.createScaledBitmap(loadedImage, 150, 150, true);
                                MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(scaledBitmap)).position(latLng2)
                                        .flat(true);

                                marker = map.addMarker(markerOptions);
                                final CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng2, 15);
                                 map.moveCamera(center);
                                points.add(latLng2);
                                Log.d("test", "add last location");
                                animateMarker(marker, latLng1, false);

                            }
                        });

                    } else {
                        animateMarker(marker, latLng1, false);


                    }
                } else {
                    Log.e("error", "vehicle null");
                }
            }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("error",error);
            }
        });

    }

    /**
     * Cluster bubbles get a hint title. Single vehicles get the green car icon when their status
     * is "On" in any case and the plain car icon otherwise, plus the packed title and snippet that
     * getInfoContents displays.
     */
    public class MarkerRender extends DefaultClusterRenderer<GroupCluster> {
        public MarkerRender(Context context, GoogleMap map, ClusterManager<GroupCluster> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<GroupCluster> cluster, MarkerOptions markerOptions) {
            clusterManager.getMarkerCollection().getMarkers();
            markerOptions.title("Zoom to view vehicles inside cluster");
            super.onBeforeClusterRendered(cluster, markerOptions);
        }

        @Override
        protected void onBeforeClusterItemRendered(GroupCluster items, MarkerOptions markerOptions) {
            if (items.getmStatus().equalsIgnoreCase("On")) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_car_green));
            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_car));
            }
            markerOptions.snippet(items.getSnippet());
            markerOptions.title(items.getTitle());
            super.onBeforeClusterItemRendered(items, markerOptions);
        }
    }
}
