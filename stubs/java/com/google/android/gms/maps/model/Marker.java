// Plain stand-in for the Google Maps Android SDK (not usable here: it needs Google Play services and Google's renderer).
// A marker on the stand-in map: its state lives in a MarkerOptions; every change tells the map, which redraws.
package com.google.android.gms.maps.model;

import java.util.function.BiConsumer;

public final class Marker {
    private final String id;
    private final MarkerOptions state;
    private final BiConsumer<Object, Boolean> map; // (this, removed) -> the map updates itself
    private Object tag;
    private boolean infoShown, removed;

    /** Made by GoogleMap.addMarker. */
    public Marker(String id, MarkerOptions state, BiConsumer<Object, Boolean> map) {
        this.id = id;
        this.state = state;
        this.map = map;
    }

    private void changed() {
        map.accept(this, false);
    }

    public String getId() { return id; }
    public LatLng getPosition() { return state.getPosition(); }
    public void setPosition(LatLng position) { state.position(position); changed(); }
    public String getTitle() { return state.getTitle(); }
    public void setTitle(String title) { state.title(title); changed(); }
    public String getSnippet() { return state.getSnippet(); }
    public void setSnippet(String snippet) { state.snippet(snippet); changed(); }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public boolean isVisible() { return state.isVisible(); }
    public float getRotation() { return state.getRotation(); }
    public void setRotation(float rotation) { state.rotation(rotation); changed(); }
    public void setFlat(boolean flat) { state.flat(flat); changed(); }
    public void setAnchor(float u, float v) { state.anchor(u, v); changed(); }
    public void setIcon(BitmapDescriptor icon) { state.icon(icon); changed(); }

    public void setVisible(boolean visible) {
        state.visible(visible);
        if (!visible) infoShown = false;
        changed();
    }

    public void remove() {
        if (removed) return;
        removed = true;
        infoShown = false;
        map.accept(this, true);
    }

    /** Shows (or re-renders) this marker's info window, hiding any other. */
    public void showInfoWindow() {
        if (removed || !isVisible()) return;
        hideInfoWindow();
        infoShown = true;
        changed();
    }

    public void hideInfoWindow() {
        if (!infoShown) return;
        infoShown = false;
        changed();
    }

    public boolean isInfoWindowShown() { return infoShown; }
}
