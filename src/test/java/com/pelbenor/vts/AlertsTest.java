/*
 * A Robolectric test of the alert settings: it finds a vehicle through the searchable list, opens
 * its alerts, changes and saves two of them, then checks the reloaded list and the values the
 * server holds. The helpers read a row's status by building the row view from the adapter, open a
 * row with an item click and return the screen then on top, and save by setting the switch and
 * value, clicking save and waiting until the alert list is back on top.
 */
package com.pelbenor.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.fragment.AllAlertsListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

// J14: a vehicle's alerts, one changed and saved, the list reloaded
public class AlertsTest extends AppTestBase {

    private static String status(ListView alerts, int row) {
        // Builds the row from the adapter instead of reading a laid-out child, so the row need not
        // be on screen.
        return ((TextView) alerts.getAdapter().getView(row, null, alerts).findViewById(R.id.txtAlertStatus)).getText().toString();
    }

    private static View open(DashboardActivity dashboard, ListView alerts, int row) {
        // No view is passed: the click listener is given only the position and id.
        alerts.performItemClick(null, row, row);
        return top(dashboard).getView();
    }

    private static void save(DashboardActivity dashboard, View details, boolean on, String value) {
        ((Switch) details.findViewById(R.id.switchStatus)).setChecked(on);
        ((EditText) details.findViewById(R.id.edtAlertValue)).setText(value);
        details.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> top(dashboard) instanceof AllAlertsListFragment);
    }

    @Test
    public void aChangedAlertIsSavedAndTheReloadedListShowsIt() throws Exception {
        DashboardActivity dashboard = signIn("demo", "demo123");
        View screen = openDrawerItem(dashboard, R.id.nav_alert).getView();
        ListView vehicles = screen.findViewById(R.id.list_view);
        // The search matches part of the number regardless of case: "cd56" leaves only KA02CD5678.
        assertEquals(6, vehicles.getCount());
        ((EditText) screen.findViewById(R.id.inputSearch)).setText("cd56");
        assertEquals(1, vehicles.getCount());
        assertEquals("KA02CD5678", vehicles.getItemAtPosition(0));

        ListView alerts = open(dashboard, vehicles, 0).findViewById(R.id.allAlertsListView);
        waitUntil(() -> alerts.getAdapter() != null);
        assertEquals(6, alerts.getCount());
        // A status reads On or Off, with the alert's value in brackets when it has one.
        assertEquals("Off (80)", status(alerts, 0));
        assertEquals("Off", status(alerts, 1));
        assertEquals("On (20)", status(alerts, 5));

        View details = open(dashboard, alerts, 0);
        assertEquals("Overspeed", text(details, R.id.txtAlertName));
        assertFalse(((Switch) details.findViewById(R.id.switchStatus)).isChecked());
        assertEquals("80", ((EditText) details.findViewById(R.id.edtAlertValue)).getText().toString());
        save(dashboard, details, true, "70");
        waitUntil(() -> status(alerts, 0).equals("On (70)"));
        assertEquals("Overspeed alert saved", ShadowToast.getTextOfLatestToast());

        details = open(dashboard, alerts, 5);
        assertTrue(((Switch) details.findViewById(R.id.switchStatus)).isChecked());
        save(dashboard, details, false, "20");
        waitUntil(() -> status(alerts, 5).equals("Off (20)"));

        // Reads the alerts back from the server, where status 1 means on and 0 means off.
        try (InputStream in = new URL(server.getUrl()
                + "/mobile_v2_ec_apps/api/v3/getAlertDetails?accountid=demo&password=demo123&imei=861234567890002").openStream()) {
            String held = new String(in.readAllBytes());
            assertTrue(held.contains("\"Overspeed\",\"alertValue\":\"70\",\"alertStatus\":\"1\""));
            assertTrue(held.contains("\"Idle Time\",\"alertValue\":\"20\",\"alertStatus\":\"0\""));
        }
    }
}
