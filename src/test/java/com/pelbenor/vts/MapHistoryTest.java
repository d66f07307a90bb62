/*
 * Covers map history over a chosen time range. The calendar menu opens a date picker, then a time
 * picker for the start, and the same pair again for the end. The screen then draws the route as
 * one polyline with start and end flags and a direction marker for each event. The toolbar menu
 * swaps in parking markers or hides the direction markers, a replay moves a tracker marker along
 * the route at a chosen speed, and picking another vehicle reloads the same range. Polylines are
 * read by reflection from GoogleMap's private "polylines" map, because the test needs every line
 * that was drawn.
 */
package com.pelbenor.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.pelbenor.vts.activity.DashboardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// J12: map history of a time range
public class MapHistoryTest extends MapTestBase {

    /** Answers the date picker, then the time picker it opens. */
    private static void pick(int day, int hour, int minute) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 11 is December, as the picker's months count from 0.
        date.updateDate(2026, 11, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the time picker, which the date answer opens, exist before it is read as the
        // latest dialog.
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Asks the history of December `day`, 08:00 to 23:59, through the calendar menu. */
    private static void query(DashboardActivity dashboard, int day) {
        // The first pick sets the start (08:00), and the second sets the end (23:59) of the same
        // day.
        shadowOf(dashboard).clickMenuItem(R.id.action_calender_start);
        pick(day, 8, 0);
        pick(day, 23, 59);
    }

    /** The route's markers shown are its start and end flags. */
    private static void assertFlagsOnly(List<Marker> shown) {
        // Relies on the two flags being the first two markers in the list.
        assertTrue(shown.get(0).getTitle().startsWith("Start Point"));
        assertTrue(shown.get(1).getTitle().startsWith("End Point"));
    }

    @SuppressWarnings("unchecked")
    private static List<Polyline> polylines(GoogleMap map) throws Exception {
        Field f = GoogleMap.class.getDeclaredField("polylines");
        f.setAccessible(true);
        // Copies the keys into a list, in the map's iteration order.
        return new ArrayList<>(((Map<Polyline, ?>) f.get(map)).keySet());
    }

    @Test
    public void rangeShowsRouteFlagsMarkersParkingAddressAndReplay() throws Exception {
        DashboardActivity dashboard = signIn("demo", "demo123");
        Fragment history = openDrawerItem(dashboard, R.id.nav_map);
        query(dashboard, 16);
        waitUntil(() -> markers(history).size() == 46); // 44 events with a direction marker each, 2 flags
        List<Marker> shown = markers(history);
        assertTrue(shown.get(0).getTitle().startsWith("Start Point\n16 Dec 2026 08:30 AM"));
        assertEquals(1, shown.stream().filter(m -> m.getTitle().startsWith("End Point\n16 Dec 2026 01:40 PM")).count());
        List<Polyline> route = polylines(map(history));
        assertEquals(1, route.size());
        // The route starts at vehicle 01's first point, the same point the group-map tests zoom
        // to.
        assertEquals(new LatLng(12.9763, 77.5929), route.get(0).getPoints().get(0));
        assertEquals(new LatLng(12.9813, 77.5729), route.get(0).getPoints().get(45));
        assertEquals("08:30 AM", text(history, R.id.txtStartTime));
        assertEquals("01:40 PM", text(history, R.id.txtEndTime));
        assertEquals("22.55 Km", text(history, R.id.txtTotalKm)); // the distance driven in the range

        // parking: the stops over 15 minutes, the direction markers hidden
        shadowOf(dashboard).clickMenuItem(R.id.park);
        shown = markers(history);
        // 5 is the 2 flags plus the 3 stops of over 15 minutes: 30, 45 and 35 minutes.
        assertEquals(5, shown.size());
        assertFlagsOnly(shown);
        assertEquals("From 09:30 AM To 10:00 AM\n Idle Time : 30 Minutes ", shown.get(2).getTitle());
        assertEquals("From 10:45 AM To 11:30 AM\n Idle Time : 45 Minutes ", shown.get(3).getTitle());
        assertEquals("From 12:25 PM To 01:00 PM\n Idle Time : 35 Minutes ", shown.get(4).getTitle());
        View map = history.getView().findViewById(R.id.map);
        map.findViewWithTag(shown.get(2)).performClick();
        // Clicking a parking marker opens a view tagged "infoWindow"; clicking that view starts
        // the address lookup, and the test waits for the reply.
        assertTrue(visibleTexts(map.findViewWithTag("infoWindow")).contains("Click on info window to get address"));
        map.findViewWithTag("infoWindow").performClick();
        waitUntil(() -> visibleTexts(map.findViewWithTag("infoWindow")).contains("Indiranagar, Bengaluru"));
        shadowOf(dashboard).clickMenuItem(R.id.park);
        // Turning parking off again brings back all 46 markers.
        assertEquals(46, markers(history).size());

        shadowOf(dashboard).clickMenuItem(R.id.hide_markers);
        assertEquals("Markers Hidden", ShadowToast.getTextOfLatestToast());
        shown = markers(history);
        assertEquals(2, shown.size());
        assertFlagsOnly(shown);
        shadowOf(dashboard).clickMenuItem(R.id.hide_markers);
        assertEquals(46, markers(history).size());

        // replay at 8X: done in well under the 4 minutes it takes at 1X
        for (String speed : new String[]{"2X", "4X", "8X"}) {
            // Each tap moves the speed one step, 1X to 2X to 4X to 8X; one more tap after the
            // replay wraps back to 1X.
            history.getView().findViewById(R.id.replaySpeedLayout).performClick();
            assertEquals(speed, text(history, R.id.replaySpeed));
        }
        history.getView().findViewById(R.id.linReplay).performClick();
        assertEquals("Stop", text(history, R.id.replayText));
        // The replay adds a 47th marker, titled "Tracker", at index 46.
        Marker car = markers(history).get(46);
        assertEquals("Tracker", car.getTitle());
        LatLng start = car.getPosition();
        idleFor(2000);
        assertNotEquals(start, car.getPosition());
        // At 8X the replay ends within about 32 s; the button reads "Replay" again and the tracker
        // is removed, leaving 46 markers.
        idleFor(30000);
        assertEquals("Replay", text(history, R.id.replayText));
        assertEquals(46, markers(history).size());
        history.getView().findViewById(R.id.replaySpeedLayout).performClick();
        assertEquals("1X", text(history, R.id.replaySpeed));

        // another vehicle picked: its history of the same range
        AutoCompleteTextView search = history.getView().findViewById(R.id.txtautocomplete);
        search.setText("KA02CD5678");
        search.getOnItemClickListener().onItemClick(null, null, 1, 0);
        waitUntil(() -> markers(history).size() == 46);
        // The first marker, the start flag, is now at vehicle 02's position.
        assertEquals(new LatLng(12.9352, 77.6245), markers(history).get(0).getPosition());

        // parking left on when the screen closes: the next screen starts without it
        shadowOf(dashboard).clickMenuItem(R.id.park);
        openDrawerItem(dashboard, R.id.nav_home);
        openDrawerItem(dashboard, R.id.nav_map);
        // The "Markers Hidden" toast shows that the reopened screen is in its normal mode, not the
        // parking mode left on before.
        shadowOf(dashboard).clickMenuItem(R.id.hide_markers);
        assertEquals("Markers Hidden", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRangeChosenOfflineOrLeftHalfDoneCanBeChosenAgain() {
        DashboardActivity dashboard = signIn("demo", "demo123");
        Fragment history = openDrawerItem(dashboard, R.id.nav_map);
        ConnectivityManager network = dashboard.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the app offline for the first query; the network is restored
        // right after.
        shadowOf(network).setActiveNetworkInfo(null);
        query(dashboard, 16);
        shadowOf(network).setActiveNetworkInfo(online);
        shadowOf(dashboard).clickMenuItem(R.id.action_calender_start);
        pick(16, 8, 0);
        // After the start is picked, the next latest dialog is the end-date picker, and cancelling
        // it leaves the range half chosen.
        ShadowDialog.getLatestDialog().cancel(); // no end date
        query(dashboard, 16);
        // A full query after both failed attempts still loads the 46 markers.
        waitUntil(() -> markers(history).size() == 46);
    }

    @Test
    public void rangeWithoutEventsSaysSo() {
        DashboardActivity dashboard = signIn("demo", "demo123");
        Fragment history = openDrawerItem(dashboard, R.id.nav_map);
        query(dashboard, 17);
        // December 17 has no events, so the only result is the toast and an empty map.
        waitUntil(() -> "No event found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(markers(history).isEmpty());
    }
}
