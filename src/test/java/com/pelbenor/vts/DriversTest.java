/*
 * Exercises the driver-details list through Robolectric. Each test opens the drawer item and reads
 * the texts of the laid-out rows. It then taps a row to open its edit dialog, saves a name and
 * mobile, and checks both the reloaded rows and what the server returns for that vehicle's IMEI.
 * The helpers all read the list field, so the test must assign it before calling any of them. save
 * records the current adapter so that rows can wait for the new adapter that a reload installs.
 */
package com.pelbenor.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbenor.vts.activity.DashboardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

// J17: the drivers of the account's vehicles, edited from the list
public class DriversTest extends AppTestBase {
    /**
     * Null until the test assigns it from the opened fragment's view; rows, edit and save all
     * dereference it.
     */
    private RecyclerView list;

    // the rows' texts, after the list (re)loads and is laid out
    private List<String> rows(Object before) {
        // Waits for an adapter that is not the given one: null waits for the first load, and the
        // previous adapter waits for the reload after a save.
        waitUntil(() -> list.getAdapter() != before);
        // Measures and lays out at a fixed 1000 by 3000 size so the RecyclerView creates its row
        // views; without this there are no children to read or click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return visibleTexts(list);
    }

    private EditText edit(int row, int field) {
        // The row is a child index, so it only reaches views laid out by the last rows call; the
        // click opens the edit dialog, which is then read as the latest dialog.
        list.getChildAt(row).performClick();
        return ShadowDialog.getLatestDialog().findViewById(field);
    }

    private List<String> save(String name, String mobile) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.driverName)).setText(name);
        ((EditText) dialog.findViewById(R.id.driverMobile)).setText(mobile);
        // Taken before the click, because the reload may replace the adapter as soon as Save is
        // handled.
        Object before = list.getAdapter();
        dialog.findViewById(R.id.btnSave).performClick();
        return rows(before);
    }

    private String driver(String imei) throws Exception {
        // Fetches the server's stored driver for an IMEI over plain HTTP with the demo credentials
        // in the path, and returns the raw body for substring checks.
        try (InputStream in = new URL(server.getUrl() + "/mobile_v2_ec_apps/api/v3/getDriverDetailsForImei/demo/demo123/" + imei).openStream()) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void anEditedDriverIsSavedAndAnEmptyNameGoesAsABlank() throws Exception {
        DashboardActivity dashboard = signIn("demo", "demo123");
        list = openDrawerItem(dashboard, R.id.nav_driver_details).getView().findViewById(R.id.recycleView);
        List<String> rows = rows(null);
        // A vehicle with a driver gives three texts (registration, name, mobile); the second
        // vehicle, without one, gives only its registration and "Add Driver", so the third starts
        // at index 5.
        assertEquals(List.of("KA01AB1234", "Ravi Kumar", "9845012345", "KA02CD5678", "Add Driver", "KA03EF9012"), rows.subList(0, 6));
        assertEquals(13, rows.size());

        // Child 1 is the second vehicle's row, whose dialog opens with an empty name.
        assertEquals("", edit(1, R.id.driverName).getText().toString());
        rows = save("Mohan S/O Ravi", "9845099999");
        assertEquals(List.of("KA02CD5678", "Mohan S/O Ravi", "9845099999"), rows.subList(3, 6));
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        assertTrue(driver("861234567890002").contains("\"driverName\":\"Mohan S/O Ravi\",\"mobilenumber\":\"9845099999\""));

        assertEquals("Ravi Kumar", edit(0, R.id.driverName).getText().toString());
        rows = save("", "9845012345");
        // Saving an empty name sends a single space, and the row then shows "Add Driver" with the
        // mobile kept.
        assertEquals(List.of("KA01AB1234", "Add Driver", "9845012345", "KA02CD5678"), rows.subList(0, 4));
        assertTrue(driver("861234567890001").contains("\"driverName\":\" \",\"mobilenumber\":\"9845012345\""));
    }
}
