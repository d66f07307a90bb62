// Plain stand-in for the Google Maps Android SDK (not usable here: it needs Google Play services and Google's renderer).
// A camera change made by CameraUpdateFactory: from the current position and the view size to the new position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Step {
        CameraPosition apply(CameraPosition from, int width, int height);
    }

    final Step step;

    CameraUpdate(Step step) {
        this.step = step;
    }
}
