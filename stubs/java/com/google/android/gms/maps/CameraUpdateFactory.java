// Plain stand-in for the Google Maps Android SDK (not usable here: it needs Google Play services and Google's renderer).
// Makes camera changes; newLatLngBounds fits the bounds into the view size less the padding (Web-Mercator).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((c, w, h) -> position);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate((c, w, h) -> new CameraPosition(c.target, c.zoom - 1, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((c, w, h) -> {
            double east = bounds.northeast.longitude;
            if (east < bounds.southwest.longitude) east += 360;
            double x0 = Projection.x(bounds.southwest.longitude), x1 = Projection.x(east);
            double y0 = Projection.y(bounds.northeast.latitude), y1 = Projection.y(bounds.southwest.latitude);
            // world width is 256 px at zoom 0: pick the zoom at which both spans fit
            double fit = Math.min(Math.max(1, w - 2 * padding) / (256 * (x1 - x0)),
                    Math.max(1, h - 2 * padding) / (256 * (y1 - y0)));
            float zoom = (float) Math.min(GoogleMap.MAX_ZOOM, Math.log(fit) / Math.log(2));
            LatLng centre = new LatLng(Projection.lat((y0 + y1) / 2), (x0 + x1) / 2 * 360 - 180);
            return new CameraPosition(centre, zoom, 0, 0);
        });
    }
}
