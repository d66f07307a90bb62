/*
 * Tests the vehicle details screen, reached by tapping a tile and then a list row. It checks the
 * screen's visible texts for vehicles with and without extra features, and the engine start/stop
 * button. confirm answers an alert and returns the message of the next one. isResume reads the
 * vehicle list back from the server so the button's effect is checked where it is kept. Texts are
 * compared joined with "|" in view order.
 */
package com.pelbenor.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.api.response.VehicleResponse;
import com.pelbenor.vts.fragment.VehicleSummeryFragment;
import com.pelbenor.vts.pojo.VehicleData;
import com.pelbenor.vts.utils.AppSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;

// J8 one vehicle's details, J9 engine start/stop
public class VehicleDetailsTest extends AppTestBase {

    /** Opens a tile's list and taps its row at the position; returns the details screen. */
    private static View details(DashboardActivity dashboard, int tile, int row) {
        dashboard.findViewById(tile).performClick();
        ListView list = top(dashboard).getView().findViewById(R.id.allVehiclesListView);
        list.performItemClick(list.getChildAt(row), row, 0);
        // The details screen replaces the list on top, so top is read again to return the new
        // screen.
        return top(dashboard).getView();
    }

    private static String texts(View screen) {
        return String.join("|", visibleTexts(screen));
    }

    private String isResume(String deviceId) throws Exception {
        // Reads the server's vehicle list for the account and scans it for the device id,
        // returning null if no vehicle matches.
        String json = new String(new URL(server.getUrl() + "/mobile_v2_ec_apps/api/v3/vehicles/demo/demo123/0").openStream()
                .readAllBytes(), "UTF-8");
        for (VehicleData v : new Gson().fromJson(json, VehicleResponse.class).getVehicles()) {
            if (v.getDeviceId().equals(deviceId)) {
                return v.getIsResume();
            }
        }
        return null;
    }

    /** Answers Yes to the confirmation and returns the result dialog's message. */
    private static String confirm(String question) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The result dialog is a new alert, so the wait ends once the latest alert differs from
        // the confirmation.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aVehiclesDetailsShowItsDayTheTemperatureOnlyWithItsFeatureAndTheSpeedBands() {
        DashboardActivity dashboard = signIn("demo", "demo123");
        // The first vehicle shows fuel, AC and five speed bands that sum to 100%
        // (19.0+41.1+28.5+9.5+1.9).
        assertEquals("Cubbon Park, Bengaluru|Fuel info:32.5 L|AC: On|Vehicle\nSpeed(%)\n0-20: 19.0%\n20-40: 41.1%\n40-60: 28.5%"
                + "\n60-80: 9.5%\n80-100: 1.9%|Distance today|48.25 km|Ignition on|2 Hrs 30 Min|Idle|0 Hrs 30 Min|Last drive"
                + "|0 Hrs 45 Min|Odometer|15350.40 Km|Live Tracking", texts(details(dashboard, R.id.linAll, 0)));
        dashboard.onBackPressed();
        // The second vehicle shows temperature instead of fuel, three bands (50.0+38.9+11.1=100)
        // and a START button.
        assertEquals("Koramangala, Bengaluru|AC: Off|Temperature : 4.5|Vehicle\nSpeed(%)\n0-20: 50.0%\n20-40: 38.9%"
                + "\n40-60: 11.1%|Distance today|12.80 km|Ignition on|1 Hrs 30 Min|Idle|1 Hrs 00 Min|Last drive|0 Hrs 20 Min"
                + "|Odometer|88410.70 Km|Live Tracking|START", texts(details(dashboard, R.id.linAll, 1)));
        dashboard.onBackPressed();
        // The vehicle in row 3 has no speed data, so an N/A text replaces the bands and every
        // duration is zero.
        assertEquals("Jayanagar, Bengaluru|Speed \ndata N/A|Distance today|0.00 km|Ignition on|0 Hrs 00 Min|Idle|0 Hrs 00 Min"
                + "|Last drive|0 Hrs 00 Min|Odometer|5135.90 Km|Live Tracking", texts(details(dashboard, R.id.linAll, 3)));
        // a features field that isn't a number counts as no features
        AppSettings settings = new AppSettings(dashboard);
        // The stored vehicles pass through JSON so that one string replacement changes the
        // features field. setData is then called on the summary screen before the details are
        // opened again.
        settings.setVehicles(new Gson().fromJson(new Gson().toJson(settings.getVehicles())
                .replace("\"features\":\"528\"", "\"features\":\"n/a\""), VehicleResponse.class));
        ((VehicleSummeryFragment) dashboard.getSupportFragmentManager().findFragmentByTag("VEHICLE_SUMMARY")).setData();
        // With its features unreadable, the second vehicle's start/stop button is disabled.
        assertFalse(details(dashboard, R.id.linAll, 1).findViewById(R.id.btnStartStop).isEnabled());
    }

    @Test
    public void engineStartStopFlipsTheButtonAndTheServerKeepsIt() throws Exception {
        DashboardActivity dashboard = signIn("demo", "demo123");
        // The Idle tile's first vehicle is the one whose engine is switched, and its button text
        // names the next action.
        Button button = details(dashboard, R.id.linIdle, 0).findViewById(R.id.btnStartStop);
        assertEquals("START", button.getText().toString());
        button.performClick();
        assertEquals("Success: Engine started for KA02CD5678", confirm("Do you want to Start Engine?"));
        assertEquals("STOP", button.getText().toString());
        // The server keeps "start" or "stop" in isResume, which is read back after each switch.
        assertEquals("start", isResume("KA02CD5678"));
        button.performClick();
        assertEquals("Success: Engine stopped for KA02CD5678", confirm("Do you want to Stop Engine?"));
        assertEquals("START", button.getText().toString());
        assertEquals("stop", isResume("KA02CD5678"));
        // no engine feature: nothing to press
        dashboard.onBackPressed();
        // Two back presses leave the details screen and then the Idle list.
        dashboard.onBackPressed();
        button = details(dashboard, R.id.linRunning, 0).findViewById(R.id.btnStartStop);
        assertFalse(button.isEnabled());
        // A vehicle without the engine feature gets a disabled button with empty text.
        assertEquals("", button.getText().toString());
        // leaving through the drawer closes the details and the list it came from
        assertTrue(openDrawerItem(dashboard, R.id.nav_home) instanceof VehicleSummeryFragment);
    }
}
