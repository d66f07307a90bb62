// Plain stand-in for the Google Maps Android SDK (not usable here: it needs Google Play services and Google's renderer).
// The map state behind a MapView: markers, polylines, camera, map type, traffic/buildings flags, UI settings,
// listeners and the info-window adapter. Everything runs on the main thread; camera callbacks are posted to it.
// animateCamera(update, ms, callback) applies the update at once and calls onFinish() ms later; a camera change
// before then calls onCancel() instead. moveCamera and animateCamera(update) apply at once. The camera-idle
// listener is told (posted) once the camera has settled.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;
    static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface CancelableCallback { void onFinish(); void onCancel(); }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    final Map<Marker, MarkerOptions> markers = new LinkedHashMap<>(); // marker -> its live state, in drawing order
    final Map<Polyline, PolylineOptions> polylines = new LinkedHashMap<>();
    Marker infoMarker; // the marker whose info window is shown
    int mapType = MAP_TYPE_NORMAL;
    boolean trafficEnabled;
    private boolean buildingsEnabled = true;
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private CancelableCallback pending;
    private final Runnable settled = this::settled;
    private int nextId;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions o) {
        if (o.getPosition() == null) throw new IllegalArgumentException("no position");
        MarkerOptions state = new MarkerOptions().position(o.getPosition()).title(o.getTitle()).snippet(o.getSnippet())
                .icon(o.getIcon()).flat(o.isFlat()).anchor(o.getAnchorU(), o.getAnchorV())
                .rotation(o.getRotation()).visible(o.isVisible());
        Marker marker = new Marker("m" + nextId++, state, this::changed);
        markers.put(marker, state);
        view.refresh();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions o) {
        PolylineOptions state = new PolylineOptions().add(o.getPoints().toArray(new LatLng[0]))
                .width(o.getWidth()).color(o.getColor()).geodesic(o.isGeodesic());
        Polyline polyline = new Polyline(state, this::changed);
        polylines.put(polyline, state);
        view.refresh();
        return polyline;
    }

    /** Removes all markers and polylines. */
    public void clear() {
        if (infoMarker != null) infoMarker.hideInfoWindow();
        markers.clear();
        polylines.clear();
        view.refresh();
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update) {
        setCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        setCamera(update, durationMs, callback);
    }

    public CameraPosition getCameraPosition() { return camera; }
    public Projection getProjection() { return new Projection(camera, width(), height()); }
    public UiSettings getUiSettings() { return uiSettings; }
    public int getMapType() { return mapType; }
    public void setMapType(int type) { mapType = type; view.refresh(); }
    public boolean isTrafficEnabled() { return trafficEnabled; }
    public void setTrafficEnabled(boolean enabled) { trafficEnabled = enabled; view.refresh(); }
    /**
     * Only stored and never read here, whereas in the SDK this turns the 3D buildings layer on or
     * off.
     */
    public void setBuildingsEnabled(boolean enabled) { buildingsEnabled = enabled; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { infoWindowClickListener = l; }
    public void setOnCameraIdleListener(OnCameraIdleListener l) { cameraIdleListener = l; }

    private void setCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        CameraPosition c = update.step.apply(camera, width(), height());
        camera = new CameraPosition(c.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, c.zoom)), c.tilt, c.bearing);
        CancelableCallback cancelled = pending;
        pending = callback;
        view.refresh(); // first: under Robolectric a layout request moves the clock on
        handler.removeCallbacks(settled);
        handler.postDelayed(settled, Math.max(0, durationMs));
        if (cancelled != null) cancelled.onCancel();
    }

    private void settled() {
        CancelableCallback callback = pending;
        pending = null;
        if (callback != null) callback.onFinish();
        if (pending == null && cameraIdleListener != null) cameraIdleListener.onCameraIdle(); // unless onFinish moved on
    }

    /**
     * Before layout this falls back to the screen size, so a newLatLngBounds(bounds, padding)
     * update still gets a size. The SDK instead throws an IllegalStateException when such an
     * update is applied to a map view that has not been laid out.
     */
    int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    /** A marker or polyline changed, or left the map. */
    private void changed(Object shape, boolean removed) {
        if (removed) {
            markers.remove(shape);
            polylines.remove(shape);
        }
        if (shape instanceof Marker m) {
            boolean shown = markers.containsKey(m) && m.isVisible() && m.isInfoWindowShown();
            if (shown && infoMarker != m) {
                View window = infoWindow(m);
                if (window == null) { // nothing to show: no title and no adapter view
                    m.hideInfoWindow();
                    return;
                }
                Marker old = infoMarker;
                infoMarker = m;
                if (old != null) old.hideInfoWindow();
                view.setInfoWindow(window);
            } else if (!shown && infoMarker == m) {
                infoMarker = null;
                view.setInfoWindow(null);
            }
        }
        view.refresh();
    }

    void markerTapped(Marker m) {
        // A listener that returns false, or no listener at all, only opens the info window here.
        // The SDK's default marker click also moves the camera so that the marker is centred.
        if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) m.showInfoWindow();
    }

    void mapTapped(float x, float y) {
        if (infoMarker != null) infoMarker.hideInfoWindow();
        if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    /** The adapter's window, else its contents in a white box, else the title and snippet; tagged "infoWindow". */
    private View infoWindow(Marker m) {
        Context context = view.getContext();
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(m);
        if (window == null) {
            View contents = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(m);
            if (contents == null) {
                if (m.getTitle() == null) return null;
                TextView text = new TextView(context);
                text.setTextColor(Color.BLACK);
                text.setText(m.getSnippet() == null ? m.getTitle() : m.getTitle() + "\n" + m.getSnippet());
                contents = text;
            }
            if (contents.getParent() instanceof ViewGroup parent) parent.removeView(contents); // a reused view
            FrameLayout box = new FrameLayout(context);
            int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
            box.setPadding(pad, pad, pad, pad);
            box.setBackgroundColor(Color.WHITE);
            box.addView(contents);
            window = box;
        }
        // The returned view becomes a live child of the MapView, whereas the SDK draws a still
        // image of the adapter's view. Here, later changes to the view show up, and views inside
        // it can take touches.
        window.setTag(MapView.INFO_WINDOW_TAG);
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(m);
        });
        return window;
    }
}
