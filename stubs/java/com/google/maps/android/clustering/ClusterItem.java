// Plain stand-in for android-maps-utils' clustering (the served library draws through the Google Maps SDK's renderer).
// Something that ClusterManager puts on the map.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
    String getTitle();
    String getSnippet();
}
