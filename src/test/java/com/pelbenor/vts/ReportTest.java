/*
 * Tests the reports screen. A vehicle is typed, a report type is chosen in the spinner by its enum
 * ordinal, and a fixed range is set in the date-range dialog fragment, after which the list's
 * adapter appears. The @Before step signs in and fills the report and list fields that pick,
 * setRange and row all read, so the recreate test reassigns both once the activity is rebuilt. row
 * flattens one row's visible texts into a single string for compact comparison.
 */
package com.pelbenor.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.utils.Constants.TYPE;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// J15: a vehicle's report of one type over a date range
public class ReportTest extends AppTestBase {
    private Fragment report;
    private ListView list;

    @Before
    public void openReports() {
        report = openDrawerItem(signIn("demo", "demo123"), R.id.nav_report);
        list = report.getView().findViewById(R.id.lvReport);
    }

    // picks vehicle and type, then the range
    private void pick(String vehicle, TYPE type) {
        ((AutoCompleteTextView) report.getView().findViewById(R.id.txtautocomplete)).setText(vehicle);
        ((Spinner) report.getView().findViewById(R.id.spinnerType)).setSelection(type.ordinal());
        // The range dialog is looked up by tag only after idle, because a dialog fragment shown
        // from this click is committed asynchronously.
        report.getView().findViewById(R.id.btnDate).performClick();
        idle();
        setRange();
    }

    // sets 2026-12-14..2026-12-16 in the open range picker
    private void setRange() {
        // The picker is looked up by tag on every call instead of being kept, so the recreate test
        // reaches the picker that was restored with the new fragment.
        View picker = report.getChildFragmentManager().findFragmentByTag("DATE_RANGE").getView();
        ((DatePicker) picker.findViewById(R.id.start_date_picker)).updateDate(2026, 11, 14);
        ((DatePicker) picker.findViewById(R.id.end_date_picker)).updateDate(2026, 11, 16);
        // DatePicker months count from zero, so the 11 passed above is the twelfth month. The set
        // button is clicked only after both pickers hold their dates.
        picker.findViewById(R.id.but_set_time_range).performClick();
    }

    // a row's shown texts joined by '|', then "marker" when the summary marker shows
    private String row(int position) {
        // getView with no view to recycle builds the row fresh from the adapter, so any position
        // can be read without the ListView being laid out.
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.txtDate, R.id.txtFuelPercent, R.id.txtValue}) {
            TextView t = row.findViewById(id);
            // Texts that are hidden or gone add nothing. For example, a row with only its first
            // and third texts visible gives "first|third|".
            s.append(t.getVisibility() == View.VISIBLE ? t.getText() + "|" : "");
        }
        // The marker word has no trailing separator, so daily-summary rows end in "marker" rather
        // than "|".
        return s + (row.findViewById(R.id.summaryMarker).getVisibility() == View.VISIBLE ? "marker" : "");
    }

    @Test
    public void eachTypeShowsTheServersRowsOfTheRange() {
        // Each entry holds the type name, the expected row count, and the first and last rows as
        // row renders them. The embedded newlines come from cells that span several lines.
        String[][] expected = {
                {"ODO", "3", "2026-12-14|61.30|", "2026-12-16|48.25|"},
                {"IGNI", "3", "2026-12-14|3 Hrs 00 Min|", "2026-12-16|2 Hrs 30 Min|"},
                {"IDLE", "3", "2026-12-14|0 Hrs 40 Min|", "2026-12-16|0 Hrs 30 Min|"},
                {"WAITING", "3", "2026-12-14|0 Hrs 15 Min|", "2026-12-16|0 Hrs 25 Min|"},
                {"FUEL", "3", "2026-12-14|38.0\n 76%|61.30 Km|", "2026-12-16|32.5\n 65%|48.25 Km|"},
                {"FUELLINE", "5", "2026-12-14\n09:00:00|40.0 LTRS \n80.0 %|15120.1|", "2026-12-16\n14:00:00|32.5 LTRS \n65.0 %|15230.4|"},
                {"DAILY_SUMMARY", "4", "2026-12-14\n08:45:00|2026-12-14\n11:45:00|40.2 Km\nin 3 hours\n 0 minutes|marker",
                        "2026-12-16\n11:30:00|2026-12-16\n12:25:00|15.1 Km\nin 0 hours\n 55 minutes|marker"},
                {"TEMPERATURE", "4", "2026-12-14 10:00:00|4.2|", "2026-12-16 10:00:00|4.5|"}};
        for (String[] e : expected) {
            TYPE type = TYPE.valueOf(e[0]);
            // Only the temperature report uses the second vehicle; every other type uses the
            // first.
            pick(type == TYPE.TEMPERATURE ? "KA02CD5678" : "KA01AB1234", type);
            waitUntil(() -> list.getAdapter() != null);
            int rows = Integer.parseInt(e[1]);
            // The type name is the assertion message, so a failure names the report type it came
            // from.
            assertEquals(e[0], rows, list.getCount());
            assertEquals(e[0], e[2], row(0));
            // rows - 1 is the last position; for example, DAILY_SUMMARY's four rows end at
            // position 3.
            assertEquals(e[0], e[3], row(rows - 1));
        }
        pick("KA01AB1234", TYPE.DAILY_SUMMARY);
        waitUntil(() -> list.getAdapter() != null);
        // Position 3 is the last daily-summary row. Tapping its marker opens an alert whose
        // message repeats that trip's start, end, distance and duration.
        list.getAdapter().getView(3, null, list).findViewById(R.id.summaryMarker).performClick();
        assertEquals("Start: 2026-12-16 11:30:00\nEnd: 2026-12-16 12:25:00\nDistance: 15.1 km\nDuration: 0 hours, 55 minutes",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void noRowsOrAnUnknownVehicleGiveAMessage() {
        // Toasts are counted from here, so the wait needs a new toast and cannot be satisfied by
        // an older one with the same text.
        int toasts = ShadowToast.shownToastCount();
        pick("KA03EF9012", TYPE.ODO);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("No data found", ShadowToast.getTextOfLatestToast());
        // An empty ODO answer leaves no adapter set, unlike the FUEL case below, which sets an
        // empty one.
        assertNull(list.getAdapter());

        pick("KA02CD5678", TYPE.FUEL);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(0, list.getCount());
        // Two new toasts means one per empty report, so both paths show the message.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("No data found", ShadowToast.getTextOfLatestToast());

        // An unknown vehicle is refused before any call. The toast is there at once without
        // waiting, and the adapter from the previous pick stays.
        pick("KA99", TYPE.ODO);
        assertEquals("Select vehicle", ShadowToast.getTextOfLatestToast());
        assertNotNull(list.getAdapter());
    }

    @Test
    public void aRangeSetAfterTheScreenIsRecreatedStillLoadsTheReport() {
        // A fresh activity is built through a controller so that recreate can rebuild it. This
        // replaces the screen opened in @Before.
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        openDrawerItem(dashboard.get(), R.id.nav_report).getView().findViewById(R.id.btnDate).performClick();
        idle();
        dashboard.recreate(); // e.g. the device rotated with the range picker open
        // The fields are pointed at the rebuilt fragment, since the old views no longer belong to
        // the activity.
        report = top(dashboard.get());
        list = report.getView().findViewById(R.id.lvReport);
        ((AutoCompleteTextView) report.getView().findViewById(R.id.txtautocomplete)).setText("KA01AB1234");
        // A report appearing after setRange shows that the restored picker's set button still
        // reaches the recreated screen.
        setRange();
        waitUntil(() -> list.getAdapter() != null);
        // The text matches ODO's last row, so the untouched spinner gives the ODO report.
        assertEquals("2026-12-16|48.25|", row(2));
    }
}
