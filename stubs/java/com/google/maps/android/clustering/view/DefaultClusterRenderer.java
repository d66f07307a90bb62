// Plain stand-in for android-maps-utils' DefaultClusterRenderer (the served library draws through the Google Maps
// SDK's renderer). Dresses the marker of each group: one item gets the item's title and snippet; a group of 2+ gets
// a plain blue round icon with its size, and the size as title unless a subclass set one.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final Context context;

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.context = context;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        markerOptions.title(item.getTitle()).snippet(item.getSnippet());
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        String count = String.valueOf(cluster.getSize());
        if (markerOptions.getTitle() == null) markerOptions.title(count);
        int size = Math.round(40 * context.getResources().getDisplayMetrics().density);
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF1E88E5);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(count, size / 2f, size / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    /** Used by the stand-in ClusterManager: the options of the marker for one group. */
    public MarkerOptions markerOptionsFor(Cluster<T> cluster) {
        MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
        if (cluster.getSize() == 1) onBeforeClusterItemRendered(cluster.getItems().iterator().next(), options);
        else onBeforeClusterRendered(cluster, options);
        return options;
    }
}
