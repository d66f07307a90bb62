/*
 * Tests sending a tracking link from the tracking-link screen. The vehicle list filters on the
 * search text regardless of case, and tapping a vehicle opens a dialog titled with it. Bad or
 * missing contact fields are refused with a toast while the dialog stays open, and a valid send
 * after setting duration, date and time closes it. save fills both fields, taps Save and returns
 * the latest toast.
 */
package com.pelbenor.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

// J18: a tracking link for a searched vehicle
public class TrackUrlTest extends AppTestBase {

    private static String save(Dialog dialog, String email, String mobile) {
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        ((EditText) dialog.findViewById(R.id.mobile)).setText(mobile);
        dialog.findViewById(R.id.btnSave).performClick();
        // The latest toast is returned even if Save showed none, so each caller compares it
        // against one specific text.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aLinkIsSentAndCountedAndMistakesGiveAMessageWithoutACall() throws Exception {
        View screen = openDrawerItem(signIn("demo", "demo123"), R.id.nav_trackurl_details).getView();
        ListView vehicles = screen.findViewById(R.id.list_view);
        EditText search = screen.findViewById(R.id.inputSearch);
        assertEquals(6, vehicles.getCount());
        search.setText("LM");
        // A part of the vehicle number narrows six rows to one, and clearing the text brings all
        // six back.
        assertEquals(1, vehicles.getCount());
        search.setText("");
        assertEquals(6, vehicles.getCount());
        search.setText("lm");
        // Lower-case input still finds the single matching vehicle, so position 0 is that vehicle.
        vehicles.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("KA06LM2345", ((TextView) dialog.findViewById(R.id.urlDialogTitle)).getText().toString());

        int toasts = ShadowToast.shownToastCount();
        assertEquals("Mobile/Email Id required!", save(dialog, "", ""));
        assertEquals("Invalid Email ID!", save(dialog, "fleet@example", ""));
        assertEquals("Invalid Mobile Number!", save(dialog, "", "98450"));
        assertTrue(dialog.isShowing());
        ((Spinner) dialog.findViewById(R.id.days)).setSelection(5);
        // The days spinner is set first. Position 5 gives the 48 hours quoted in the sent message.
        dialog.findViewById(R.id.setDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so 11 appears as month 12 in the message.
        date.updateDate(2026, 11, 20);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        dialog.findViewById(R.id.setTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // The time set above as 9 and 5 appears as 09:05 in the message.
        save(dialog, "fleet@example.com", "9845011111");
        waitUntil(() -> !dialog.isShowing());
        assertEquals("Tracking link for KA06LM2345 (48 hours from 20-12-2026 09:05) sent to fleet@example.com and 9845011111",
                ShadowToast.getTextOfLatestToast());
        // Four toasts since counting began: the three refusals and the success, so nothing else
        // showed a toast.
        assertEquals(toasts + 4, ShadowToast.shownToastCount());
        try (InputStream in = new URL(server.getUrl() + "/mobile_v2_ec_apps/api/v3/account/demo/demo123").openStream()) {
            // The account's used-link count, read from the server, must now be 6, so the send was
            // recorded there.
            assertTrue(new String(in.readAllBytes()).contains("\"trackinUrlUsed\":\"6\""));
        }
    }
}
