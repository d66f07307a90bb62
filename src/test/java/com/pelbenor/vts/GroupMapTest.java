/*
 * Covers the all-vehicles map. At the opening zoom of 4.5 the vehicles gather in one cluster
 * marker, and zooming in splits them into one marker per vehicle. Tapping a marker opens a details
 * sheet, and back presses first close the sheet, then zoom out, then leave the screen. The
 * periodic reloads pause while the fragment is stopped, and the markers are rebuilt every 30
 * seconds. The helpers find a marker's on-screen view by its Marker tag inside the map view, so
 * clicks and icon checks go through the view that draws that marker.
 */
package com.pelbenor.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.fragment.AllVehicleLiveTrackingFragment;
import com.pelbenor.vts.fragment.VehicleSummeryFragment;
import com.pelbenor.vts.utils.AppSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.List;

// J13: all the account's vehicles on one map
public class GroupMapTest extends MapTestBase {

    /** The resource the marker's icon was made from. */
    private static String icon(Fragment screen, Marker marker) {
        // Each marker is drawn by an ImageView tagged with its Marker; Robolectric's shadow
        // description of the bitmap records the resource it was decoded from, so a caller can test
        // its suffix.
        ImageView view = screen.getView().findViewById(R.id.map).findViewWithTag(marker);
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getDescription();
    }

    /** Taps the marker; returns the details sheet it opens. */
    private static Dialog tap(Fragment screen, Marker marker) {
        // Clicks the marker's view rather than calling a listener, so the screen's own
        // marker-click handling runs.
        screen.getView().findViewById(R.id.map).findViewWithTag(marker).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Asserting that the sheet is showing makes sure the dialog returned is the one this tap
        // opened, not an older one.
        assertTrue(sheet.isShowing());
        return sheet;
    }

    /** Zooms in on the first vehicle, as a pinch would; returns the markers then shown. */
    private static List<Marker> zoomIn(Fragment screen) {
        // Zoom 16 at the first vehicle's point is close enough that the test expects all six
        // vehicles as separate markers; idle lets the clustering rerun before the markers are
        // read.
        map(screen).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(12.9763, 77.5929), 16));
        idle();
        return markers(screen);
    }

    private static String sheet(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    @Test
    public void nearbyVehiclesClusterZoomedOutAndZoomedInATapShowsTheDetailsUntilBack() {
        DashboardActivity dashboard = signIn("demo", "demo123");
        Fragment group = openDrawerItem(dashboard, R.id.nav_all_vehicles);
        // 500 ms covers the first reload, which takes place at 500 ms.
        idleFor(500);
        List<Marker> shown = markers(group);
        // All six vehicles fall into a single cluster at the opening zoom, and tapping it only
        // shows a toast.
        assertEquals(1, shown.size());
        assertEquals("Zoom to view vehicles inside cluster", shown.get(0).getTitle());
        group.getView().findViewById(R.id.map).findViewWithTag(shown.get(0)).performClick();
        assertEquals("Zoom map to view vehicles inside cluster", ShadowToast.getTextOfLatestToast());

        shown = zoomIn(group);
        assertEquals(6, shown.size());
        String[] ids = {"KA01AB1234", "KA02CD5678", "KA03EF9012", "KA04GH3456", "KA05JK7890", "KA06LM2345"};
        for (int i = 0; i < 6; i++) {
            assertTrue(shown.get(i).getTitle().startsWith(ids[i] + "\n"));
            // The first three vehicles have their ignition on and get the green car icon; the last
            // three do not.
            assertEquals(i < 3, icon(group, shown.get(i)).endsWith("ic_marker_car_green")); // ignition on
        }

        Dialog details = tap(group, shown.get(0));
        assertEquals("KA01AB1234", sheet(details, R.id.devid));
        // Checks only the format: a two-digit day, a three-letter month, a four-digit year
        // starting with 20, then a 12-hour time.
        assertTrue(sheet(details, R.id.date_time).matches("\\d\\d \\w{3} 20\\d\\d \\d\\d:\\d\\d [AP]M"));
        assertEquals("On", sheet(details, R.id.ignitionStatus));
        assertEquals("48.25 km", sheet(details, R.id.todaysKm));
        assertEquals("32.5 L", sheet(details, R.id.fuelStatus));
        assertEquals("Cubbon Park, Bengaluru", sheet(details, R.id.engineStatus));
        dashboard.onBackPressed();
        idle();
        assertFalse(details.isShowing());

        // The markers are read again after a fresh zoom-in, because the list returned earlier is
        // no longer used.
        details = tap(group, zoomIn(group).get(1));
        assertEquals("KA02CD5678", sheet(details, R.id.devid));
        assertEquals("12.80 km", sheet(details, R.id.todaysKm));
        // Vehicle 02 has no fuel value and shows NA.
        assertEquals("NA", sheet(details, R.id.fuelStatus));
        assertEquals("Koramangala, Bengaluru", sheet(details, R.id.engineStatus));

        // back: closes the sheet, then zooms out, then leaves
        dashboard.onBackPressed();
        idle();
        assertFalse(details.isShowing());
        assertTrue(top(dashboard) instanceof AllVehicleLiveTrackingFragment);
        GoogleMap map = map(group);
        // 4.5 is the opening zoom, so a different value shows the map is still zoomed in after the
        // first back press.
        assertNotEquals(4.5f, map.getCameraPosition().zoom, 0);
        dashboard.onBackPressed();
        idle();
        // The second back press only resets the zoom to 4.5 and stays on the screen; the third
        // leaves for the summary.
        assertEquals(4.5f, map.getCameraPosition().zoom, 0);
        assertTrue(top(dashboard) instanceof AllVehicleLiveTrackingFragment);
        dashboard.onBackPressed();
        assertTrue(top(dashboard) instanceof VehicleSummeryFragment);
    }

    @Test
    public void theReloadsStopInTheBackgroundAndGoOnOnReturn() {
        Fragment group = openDrawerItem(signIn("demo", "demo123"), R.id.nav_all_vehicles);
        idleFor(500);
        // Calls the fragment's lifecycle methods directly, so only this fragment is paused and
        // stopped.
        group.onPause(); // the app goes to the background, as the system calls it
        group.onStop();
        int toasts = ShadowToast.shownToastCount();
        // A full minute passes with no new toast, which shows that no reload ran while the
        // fragment was stopped.
        idleFor(60000);
        assertEquals(toasts, ShadowToast.shownToastCount());
        group.onStart(); // and back
        group.onResume();
        idleFor(30000);
        // Within 30 s of resuming, exactly one "refreshing" toast appears.
        assertEquals("refreshing", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void markersAreRebuiltEvery30sAndTheMenuResetsZoomAndMapType() throws Exception {
        DashboardActivity dashboard = signIn("demo", "demo123");
        // vehicle 01 moves on the server after the sign-in stored the vehicles
        new URL(server.getUrl() + "/mobile_v2_ec_apps/api/v3/livetrack/demo/demo123/861234567890001/0").openStream().close();
        Fragment group = openDrawerItem(dashboard, R.id.nav_all_vehicles);
        idleFor(500);
        Marker first = zoomIn(group).get(0);
        // the reload at 500 ms brought vehicle 01's next position, shown by the next rebuild at the latest
        waitUntil(() -> new AppSettings(dashboard).getVehicles().getVehicles().get(0).getLat().equals("12.9760"));
        // After the 30 s rebuild, the first marker is a new object at the moved point with the new
        // kilometres, and there are still six markers.
        idleFor(30000);
        Marker moved = markers(group).get(0);
        assertTrue(moved.getTitle().contains("\n48.91 km\n"));
        assertEquals(12.976, moved.getPosition().latitude, 1e-9);
        assertFalse(markers(group).contains(first));
        assertEquals(6, markers(group).size());

        Toolbar bar = dashboard.findViewById(R.id.linBottom);
        assertEquals("Refresh Map", bar.getMenu().findItem(R.id.notify).getTitle().toString());
        GoogleMap map = map(group);
        // The sheet is dismissed so the menu can be used; the zoom from zoomIn is still in effect.
        tap(group, moved).dismiss();
        idle();
        assertNotEquals(4.5f, map.getCameraPosition().zoom, 0);
        // Refresh Map resets the camera to zoom 4.5 at latitude 22.9734.
        shadowOf(dashboard).clickMenuItem(R.id.notify);
        assertEquals(4.5f, map.getCameraPosition().zoom, 0);
        assertEquals(22.9734, map.getCameraPosition().target.latitude, 1e-9);
        // The map-type item switches to satellite and stores the type under "type" in the
        // "GROUPMAP" preferences.
        shadowOf(dashboard).clickMenuItem(R.id.maptype);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, dashboard.getSharedPreferences("GROUPMAP", 0).getInt("type", 0));
    }
}
