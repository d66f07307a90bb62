// Plain stand-in for android-maps-utils' ClusterManager: the served library is built on the Google Maps SDK and draws
// through its renderer, so it is stood in for and draws on the stand-in map. cluster() runs at once: it removes the
// markers it placed before, groups each item with the first group whose point on the map's projection at its current
// zoom lies within 100 dp of the item's (else it starts a group there), and adds one marker per group, made by the
// renderer (a DefaultClusterRenderer unless one is set). The camera going idle clusters again, so zooming in splits a
// group. A tap on one of its markers goes to the item listener (group of one) or the cluster listener; other markers
// are left to the map (false).
package com.google.maps.android.clustering;

import android.content.Context;
import android.graphics.Point;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.collections.MarkerManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {
    public interface OnClusterClickListener<T extends ClusterItem> { boolean onClusterClick(Cluster<T> cluster); }
    public interface OnClusterItemClickListener<T extends ClusterItem> { boolean onClusterItemClick(T item); }

    private final Context context;
    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private final MarkerManager.Collection markers;
    private final Map<Marker, Cluster<T>> clusterOfMarker = new HashMap<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> itemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
        markers = new MarkerManager.Collection(map);
    }

    public void addItem(T item) { items.add(item); }
    public void clearItems() { items.clear(); }
    public void setRenderer(DefaultClusterRenderer<T> renderer) { this.renderer = renderer; }
    public void setOnClusterClickListener(OnClusterClickListener<T> l) { clusterClickListener = l; }
    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> l) { itemClickListener = l; }
    public MarkerManager.Collection getMarkerCollection() { return markers; }

    public void cluster() {
        markers.clear();
        clusterOfMarker.clear();
        if (renderer == null) renderer = new DefaultClusterRenderer<>(context, map, this);
        Projection projection = map.getProjection();
        double reach = 100 * context.getResources().getDisplayMetrics().density;
        List<Cluster<T>> groups = new ArrayList<>();
        for (T item : items) {
            Point point = projection.toScreenLocation(item.getPosition());
            Cluster<T> group = null;
            for (Cluster<T> cluster : groups) {
                Point centre = projection.toScreenLocation(cluster.getPosition());
                if (Math.hypot(point.x - centre.x, point.y - centre.y) <= reach) {
                    group = cluster;
                    break;
                }
            }
            if (group == null) groups.add(group = new Cluster<>(item.getPosition()));
            group.items.add(item);
        }
        for (Cluster<T> cluster : groups) {
            clusterOfMarker.put(markers.addMarker(renderer.markerOptionsFor(cluster)), cluster);
        }
    }

    @Override
    public void onCameraIdle() { cluster(); }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = clusterOfMarker.get(marker);
        if (cluster == null) return false;
        if (cluster.getSize() == 1) {
            return itemClickListener != null && itemClickListener.onClusterItemClick(cluster.items.get(0));
        }
        return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
    }
}
