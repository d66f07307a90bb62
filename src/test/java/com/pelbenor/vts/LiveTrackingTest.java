/*
 * Covers live tracking of one vehicle and its driver. The screen polls the vehicle's position and
 * moves its single marker; the test idles through the move time and then reads the marker's
 * position. Speed and kilometres are shown in text views, and tapping the speed opens a
 * speedometer dialog. The satellite button cycles the map type, and the toolbar menu toggles
 * traffic; both survive reopening the screen. A vehicle can be picked from the search box or from
 * a row's GPS button, and the driver dialog checks the name and mobile before it saves.
 */
package com.pelbenor.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.fragment.VehicleSummeryFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

// J10, J11: live tracking of a vehicle and its driver
public class LiveTrackingTest extends MapTestBase {

    /** The one marker on the map is there once its icon is placed and the given move time is over. */
    private static void assertMarkerAt(Fragment screen, double lat, double lng, long moveMs) {
        // The marker appears only once its icon is placed, which may take some time, so the test
        // waits for it first.
        waitUntil(() -> markers(screen).size() == 1);
        // moveMs lets an animated move finish; 0 is passed when the marker does not move or is
        // placed at once.
        idleFor(moveMs);
        assertEquals(1, markers(screen).size());
        LatLng at = markers(screen).get(0).getPosition();
        assertEquals(lat, at.latitude, 1e-4); // a move starts from the marker's screen point
        assertEquals(lng, at.longitude, 1e-4);
    }

    /** Picks a vehicle in the search box's list. */
    private static void choose(Fragment screen, String deviceId) {
        AutoCompleteTextView search = screen.getView().findViewById(R.id.txtautocomplete);
        search.setText(deviceId);
        // Calls the item listener directly with position 0 and null views, which skips showing the
        // dropdown.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    @Test
    public void vehicleIsTrackedWithSpeedKmMapTypeTrafficAndAnotherChoice() {
        DashboardActivity dashboard = signIn("demo", "demo123");
        Fragment live = openDrawerItem(dashboard, R.id.nav_live);
        // 30 s covers the move of vehicle 01 to its next route point.
        assertMarkerAt(live, 12.976, 77.599, 30000); // vehicle 01's next route point
        assertEquals("42.5 km/h", text(live, R.id.txtCSpeed));
        assertEquals("48.91 Km", text(live, R.id.txtKm));

        // The speed dialog repeats the speed text from the screen.
        live.getView().findViewById(R.id.txtCSpeed).performClick();
        Dialog speed = ShadowDialog.getLatestDialog();
        assertEquals("42.5 km/h", ((TextView) speed.findViewById(R.id.awesomeSpeedometer)).getText().toString());
        speed.dismiss();

        GoogleMap map = map(live);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        // Each tap moves the map type one step: normal, then satellite, then terrain.
        live.getView().findViewById(R.id.imgSatellite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        live.getView().findViewById(R.id.imgSatellite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        assertFalse(map.isTrafficEnabled());
        shadowOf(dashboard).clickMenuItem(R.id.traffic);
        assertTrue(map.isTrafficEnabled());

        choose(live, "KA02CD5678");
        // The speed dialog must still open before vehicle 02 has sent any data; it is closed at
        // once.
        live.getView().findViewById(R.id.txtCSpeed).performClick(); // before vehicle 02's first answer
        ShadowDialog.getLatestDialog().dismiss();
        // Vehicle 02 is idle, so its marker needs no move time.
        assertMarkerAt(live, 12.9352, 77.6245, 0); // idle vehicle 02
        assertEquals("0 km/h", text(live, R.id.txtCSpeed));
        assertEquals("12.80 Km", text(live, R.id.txtKm));

        // a reopened screen keeps the map type and the traffic
        openDrawerItem(dashboard, R.id.nav_home);
        live = openDrawerItem(dashboard, R.id.nav_live);
        assertMarkerAt(live, 12.9756, 77.6066, 0); // a move over 0.8 km: placed there at once
        map = map(live);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        assertTrue(map.isTrafficEnabled());
        shadowOf(dashboard).clickMenuItem(R.id.traffic);
        assertFalse(map.isTrafficEnabled());
        openDrawerItem(dashboard, R.id.nav_home); // stops the polls
    }

    @Test
    public void gpsButtonOfARowTracksThatVehicleAgainAndUntilAnotherDrawerItem() {
        DashboardActivity dashboard = signIn("demo", "demo123");
        // The idle tile opens the list of idle vehicles, whose first row is vehicle 02.
        dashboard.findViewById(R.id.linIdle).performClick();
        for (int i = 0; i < 2; i++) { // the second time with the marker icon loaded before
            ListView rows = top(dashboard).getView().findViewById(R.id.allVehiclesListView);
            rows.getChildAt(0).findViewById(R.id.gpsBtn).performClick();
            Fragment live = top(dashboard);
            assertEquals("KA02CD5678", text(live, R.id.txtautocomplete));
            assertMarkerAt(live, 12.9352, 77.6245, 0);
            assertEquals("12.80 Km", text(live, R.id.txtKm));
            // The driver label is filled by its own request, so the test waits for it; vehicle 02
            // has no driver.
            waitUntil(() -> text(live, R.id.txtDriverNameLabel).equals("Add Driver"));
            if (i == 0) {
                // Back returns to the idle list so the second pass can press the same GPS button
                // again.
                dashboard.onBackPressed();
            }
        }
        // Leaving through another drawer item ends the tracking, and home then shows the summary.
        assertTrue(openDrawerItem(dashboard, R.id.nav_home) instanceof VehicleSummeryFragment);
    }

    /** Opens the driver dialog and saves the given name and mobile. */
    private static void saveDriver(Fragment screen, String name, String mobile) {
        // The driver label opens the same edit dialog whether a driver exists or not.
        screen.getView().findViewById(R.id.linDriverName).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.driverName)).setText(name);
        ((EditText) dialog.findViewById(R.id.driverMobile)).setText(mobile);
        dialog.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void driverIsShownOrAddedAfterTheChecks() throws Exception {
        DashboardActivity dashboard = signIn("demo", "demo123");
        Fragment live = openDrawerItem(dashboard, R.id.nav_live);
        waitUntil(() -> text(live, R.id.txtDriverNameLabel).equals("Ravi Kumar"));
        assertEquals("9845012345", text(live, R.id.txtDriverMobileLabel));

        choose(live, "KA02CD5678");
        waitUntil(() -> text(live, R.id.txtDriverNameLabel).equals("Add Driver"));
        saveDriver(live, "", "9845011111");
        // An empty name is refused with a toast before anything is saved.
        assertEquals("Drive Name Should Not be Empty.", ShadowToast.getTextOfLatestToast());
        saveDriver(live, "Anil Rao", "98450");
        // Five digits fail the check that a mobile has exactly 10 digits.
        assertEquals("Mobile should be 10 digit", ShadowToast.getTextOfLatestToast());
        saveDriver(live, "Anil S/O Mohan", "9845011111");
        waitUntil(() -> text(live, R.id.txtDriverNameLabel).equals("Anil S/O Mohan"));
        assertEquals("9845011111", text(live, R.id.txtDriverMobileLabel));
        String url = server.getUrl() + "/mobile_v2_ec_apps/api/v3/getDriverDetailsForImei/demo/demo123/861234567890002";
        // The \A delimiter makes the scanner return the whole body as one token.
        String held = new Scanner(new URL(url).openStream()).useDelimiter("\\A").next();
        assertTrue(held, held.contains("\"driverName\":\"Anil S/O Mohan\",\"mobilenumber\":\"9845011111\""));
        openDrawerItem(dashboard, R.id.nav_home);
    }
}
