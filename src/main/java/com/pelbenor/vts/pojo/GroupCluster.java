package com.pelbenor.vts.pojo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One vehicle on the group map: its position, its details as the title, its IMEI as the snippet
 * and its ignition status, which picks the marker colour.
 */
public class GroupCluster implements ClusterItem {
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final String mStatus;

    public GroupCluster(double lat, double lng, String title, String snippet, String status) {
        mPosition = new LatLng(lat, lng);
        mTitle = title;
        mSnippet = snippet;
        mStatus = status;
    }

    @Override
    public LatLng getPosition() { return mPosition; }

    @Override
    public String getTitle() { return mTitle; }

    @Override
    public String getSnippet() { return mSnippet; }

    public String getmStatus() { return mStatus; }
}
