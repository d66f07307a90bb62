// Plain stand-in for the Google Maps Android SDK (not usable here: it needs Google Play services and Google's renderer).
// Told by MapView.getMapAsync when the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
