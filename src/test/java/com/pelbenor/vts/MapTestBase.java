/*
 * Static helpers for map-screen tests. They fetch a screen's GoogleMap, collect the Marker tags on
 * the map view's children in child order, and move the main looper's clock forward.
 */
package com.pelbenor.vts;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The map screens' common steps: their map, the markers it shows (map stand-in) and looper time. */
abstract class MapTestBase extends AppTestBase {

    static GoogleMap map(Fragment screen) {
        // getMapAsync hands the map to a callback instead of returning it. A one-element array
        // carries it out of the lambda, because a lambda can only capture effectively final
        // locals. The method returns null if the callback has not run by the time of the return.
        GoogleMap[] map = {null};
        ((MapView) screen.getView().findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /** The markers shown, in drawing order. */
    static List<Marker> markers(Fragment screen) {
        ViewGroup map = screen.getView().findViewById(R.id.map);
        List<Marker> shown = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            // Only children tagged with a Marker are collected and any other child is skipped, so
            // a map with no tagged children gives an empty list.
            if (map.getChildAt(i).getTag() instanceof Marker m) {
                shown.add(m);
            }
        }
        return shown;
    }

    static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that fall due, so delayed
        // posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
