// Plain stand-in for the Google Maps Android SDK (not usable here: it needs Google Play services and Google's renderer).
// Plain Web-Mercator mapping between LatLng and view pixels for one camera: the world is 256 px wide at zoom 0
// (doubling per zoom level) and the camera target sits at the centre of the view. Tilt and bearing are ignored.
package com.google.android.gms.maps;

import android.graphics.Point;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double centreX, centreY, scale;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        centreX = x(camera.target.longitude);
        centreY = y(camera.target.latitude);
        scale = 256 * Math.pow(2, camera.zoom);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - centreX;
        dx -= Math.rint(dx); // the nearer copy of the world
        return new Point((int) Math.round(width / 2.0 + dx * scale),
                (int) Math.round(height / 2.0 + (y(location.latitude) - centreY) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(lat(centreY + (point.y - height / 2.0) / scale),
                (centreX + (point.x - width / 2.0) / scale) * 360 - 180);
    }

    /** Longitude to world x in [0, 1). */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to world y in [0, 1], 0 at the north edge. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
