// Plain stand-in for the Google Maps Android SDK (not usable here: it needs Google Play services and Google's renderer).
// A line on the stand-in map, drawn straight between its points; changes tell the map, which redraws.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public final class Polyline {
    private final PolylineOptions state;
    private final BiConsumer<Object, Boolean> map; // (this, removed) -> the map updates itself

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions state, BiConsumer<Object, Boolean> map) {
        this.state = state;
        this.map = map;
    }

    /** A copy, as in the real SDK: change it and pass it to setPoints. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(state.getPoints());
    }

    public void setPoints(List<LatLng> points) {
        List<LatLng> copy = new ArrayList<>(points);
        state.getPoints().clear();
        state.getPoints().addAll(copy);
        map.accept(this, false);
    }

    public void remove() {
        map.accept(this, true);
    }
}
