// Plain stand-in for the Google Maps Android SDK's MapView: the served SDK needs Google Play services and Google's
// map renderer, which these machines lack (its MapView never calls back). This one draws a plain map itself:
// - a background coloured by map type (faint red stripes when traffic is on) and each polyline, through a plain
//   Web-Mercator Projection (see Projection);
// - each visible marker as a child ImageView (its icon, or a red dot) at its projected position, anchor respected.
//   Its tag is the Marker object and its content description the marker's title: find it with
//   mapView.findViewWithTag(marker); performClick() on it is a tap on the marker;
// - the shown info window as a child view tagged "infoWindow" (INFO_WINDOW_TAG) above its marker:
//   mapView.findViewWithTag("infoWindow"); performClick() on it calls the OnInfoWindowClickListener;
// - a tap on the background (touch down and up within the touch slop) hides the info window and calls the
//   OnMapClickListener with the LatLng under the finger; a drag pans the camera.
// getMapAsync posts onMapReady to the main looper; onDestroy drops posted callbacks. Other lifecycle calls do nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.LinkedHashMap;
import java.util.Map;

public class MapView extends FrameLayout {
    static final String INFO_WINDOW_TAG = "infoWindow";

    private final GoogleMap map = new GoogleMap(this);
    private final Map<Marker, ImageView> markerViews = new LinkedHashMap<>();
    private final BitmapDescriptor dot = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private View infoWindow;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setStrokeCap(Paint.Cap.ROUND);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        map.handler.post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {}
    public void onResume() {}
    public void onPause() {}
    public void onLowMemory() {}

    public void onDestroy() {
        map.handler.removeCallbacksAndMessages(null);
    }

    /** Brings the marker views in line with the map's markers, then re-lays out and redraws. */
    void refresh() {
        markerViews.entrySet().removeIf(e -> {
            boolean gone = !map.markers.containsKey(e.getKey()) || !e.getKey().isVisible();
            if (gone) removeView(e.getValue());
            return gone;
        });
        for (Map.Entry<Marker, MarkerOptions> e : map.markers.entrySet()) {
            Marker marker = e.getKey();
            MarkerOptions o = e.getValue();
            if (!o.isVisible()) continue;
            ImageView v = markerViews.get(marker);
            if (v == null) {
                v = new ImageView(getContext());
                v.setTag(marker);
                v.setOnClickListener(x -> map.markerTapped(marker));
                markerViews.put(marker, v);
                addView(v, getChildCount() - (infoWindow == null ? 0 : 1), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            Bitmap icon = (o.getIcon() != null ? o.getIcon() : dot).toBitmap(getContext());
            if (!(v.getDrawable() instanceof BitmapDrawable d) || d.getBitmap() != icon) v.setImageBitmap(icon);
            v.setContentDescription(o.getTitle());
            v.setRotation(o.getRotation());
        }
        requestLayout();
        invalidate();
    }

    void setInfoWindow(View window) {
        if (infoWindow != null) removeView(infoWindow);
        infoWindow = window;
        if (window != null) addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Projection projection = map.getProjection();
        for (Map.Entry<Marker, ImageView> e : markerViews.entrySet()) {
            MarkerOptions o = map.markers.get(e.getKey());
            ImageView v = e.getValue();
            Point p = projection.toScreenLocation(o.getPosition());
            int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
            int x = p.x - Math.round(o.getAnchorU() * w), y = p.y - Math.round(o.getAnchorV() * h);
            v.layout(x, y, x + w, y + h);
            v.setPivotX(o.getAnchorU() * w);
            v.setPivotY(o.getAnchorV() * h);
            if (e.getKey() == map.infoMarker && infoWindow != null) {
                int iw = infoWindow.getMeasuredWidth(), ih = infoWindow.getMeasuredHeight();
                infoWindow.layout(x + w / 2 - iw / 2, y - ih, x + w / 2 - iw / 2 + iw, y);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(switch (map.mapType) {
            case GoogleMap.MAP_TYPE_SATELLITE -> 0xFF2E4A2E; // dark green
            case GoogleMap.MAP_TYPE_TERRAIN -> 0xFFD2B48C;   // tan
            case GoogleMap.MAP_TYPE_HYBRID -> 0xFF556B2F;    // dark olive
            default -> 0xFFE8E4DA;                           // light grey-beige
        });
        int w = getWidth(), h = getHeight();
        if (map.trafficEnabled) {
            paint.setColor(0x30FF3000);
            paint.setStrokeWidth(6);
            for (int x = -h; x < w; x += 48) canvas.drawLine(x, h, x + h, 0, paint);
        }
        Projection projection = map.getProjection();
        for (PolylineOptions o : map.polylines.values()) {
            paint.setColor(o.getColor());
            paint.setStrokeWidth(o.getWidth());
            Point last = null;
            for (LatLng point : o.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (last != null) canvas.drawLine(last.x, last.y, p.x, p.y, paint);
                last = p;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging |= Math.hypot(x - downX, y - downY) > touchSlop;
                if (dragging) {
                    Point centre = new Point(Math.round(map.width() / 2f + lastX - x), Math.round(map.height() / 2f + lastY - y));
                    map.moveCamera(CameraUpdateFactory.newLatLng(map.getProjection().fromScreenLocation(centre)));
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) map.mapTapped(x, y);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
