/*
 * Robolectric tests of the admin screens opened from the dashboard drawer: adding and editing
 * child accounts, listing MIS certificates and opening them read-only or editable, moving a device
 * to a child account, and the server's refusal when the stored password no longer matches. Each
 * test signs in through AppTestBase, drives the views directly, then idles the main looper until
 * the answer shows as a toast or dialog. Saved results are also read back through get, straight
 * from the server, which shows the data reached it and not just the screen.
 */
package com.pelbenor.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.fragment.AddChildFragment;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.utils.AppSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

// J19 child accounts, J20 MIS certificates, J21 MIS transfer, and the server's error answers on these screens
public class AdminTest extends AppTestBase {

    private String get(String call) throws Exception {
        // Calls the v3 API directly on the server the base class started, bypassing the app; the
        // caller passes path segments already URL-encoded, as Second%20Fleet in the transfer test.
        try (InputStream in = new URL(server.getUrl() + "/mobile_v2_ec_apps/api/v3/" + call).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static ListView rows(Fragment screen, int id, int count) {
        ListView list = screen.getView().findViewById(id);
        // Waits until both the adapter and the laid-out children reach the count, because rows are
        // then clicked by child index.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count);
        return list;
    }

    private static void type(Fragment screen, int id, String text) {
        ((TextView) screen.getView().findViewById(id)).setText(text);
    }

    private static String toastAfter(Runnable action) {
        // The toast count taken before the action makes the wait ignore toasts from earlier steps.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the next dialog other than a progress one. */
    private static String alertAfter(Runnable action) {
        int shown = alerts().length;
        action.run();
        waitUntil(() -> alerts().length > shown);
        // Index shown is the first dialog to appear after the action; progress dialogs are left
        // out so a spinner shown during the call is not taken for the answer.
        return ((TextView) alerts()[shown].findViewById(android.R.id.message)).getText().toString();
    }

    private static Dialog[] alerts() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).toArray(Dialog[]::new);
    }

    @Test
    public void childAccountsAreListedAddedAndEdited() throws Exception {
        DashboardActivity dashboard = signIn("demo", "demo123");
        Fragment add = openDrawerItem(dashboard, R.id.nav_add_child);
        assertTrue(add instanceof AddChildFragment);
        type(add, R.id.edtChildId, "child2");
        type(add, R.id.edtChildName, "Second Fleet");
        type(add, R.id.edtChildPassword, "second123");
        type(add, R.id.edtChildMobile, "9845000009");
        View save = add.getView().findViewById(R.id.btnChildSave);
        // With the e-mail still empty, the save is refused on the device and the toast is there at
        // once, so no wait is needed.
        save.performClick();
        assertEquals("Please enter all details of child account", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edtChildEmail, "second@example.com");
        assertEquals("Account child2 created", toastAfter(save::performClick));
        // The new child is read back from the server, fields in the order it returns them.
        assertTrue(get("getChildAccountsDetails/demo/demo123").contains(
                "{\"accountId\":\"child2\",\"accountName\":\"Second Fleet\",\"password\":\"second123\",\"mobile\":\"9845000009\",\"email\":\"second@example.com\"}"));

        Fragment list = openDrawerItem(dashboard, R.id.nav_child_list);
        // Two rows: child1, which the server already held, and child2, just added.
        ListView rows = rows(list, R.id.recycleViewChild, 2);
        assertEquals(Arrays.asList("child1 - Child Fleet", "9845000002 / child1@example.com",
                "child2 - Second Fleet", "9845000009 / second@example.com"), visibleTexts(rows));

        rows.getChildAt(0).performClick();
        Fragment edit = top(dashboard);
        assertEquals("child1", text(edit, R.id.edtChildId));
        // In edit mode the account id cannot change: the field is disabled and the button reads
        // UPDATE.
        assertFalse(edit.getView().findViewById(R.id.edtChildId).isEnabled());
        assertEquals("child123", text(edit, R.id.edtChildPassword));
        assertEquals("UPDATE", text(edit, R.id.btnChildSave));
        type(edit, R.id.edtChildName, "Child Fleet East");
        assertEquals("Account child1 updated", toastAfter(edit.getView().findViewById(R.id.btnChildSave)::performClick));
        // After the update the app pops back to the list, which reloads and shows the new name.
        assertEquals(list, top(dashboard));
        waitUntil(() -> visibleTexts(rows).contains("child1 - Child Fleet East"));
    }

    @Test
    public void misCertificatesOpenReadOnlyOrEditableAndUpdate() throws Exception {
        DashboardActivity dashboard = signIn("demo", "demo123");
        Fragment mis = openDrawerItem(dashboard, R.id.nav_mis_list);
        // Three certificates, the last belonging to the child account child1.
        ListView rows = rows(mis, R.id.recycleViewMis, 3);
        assertEquals(Arrays.asList("KA01AB1234", "IMEI: 861234567890001   Account: demo", "KA02CD5678",
                "IMEI: 861234567890002   Account: demo", "KA07NP6789", "IMEI: 861234567890007   Account: child1"), visibleTexts(rows));

        // The second row opens read-only, with its fields and the continue button disabled.
        rows.getChildAt(1).performClick();
        Fragment readOnly = top(dashboard);
        waitUntil(() -> text(readOnly, R.id.misRegNo).equals("KA02CD5678"));
        assertEquals("Tata", text(readOnly, R.id.misVehicleMake));
        assertFalse(readOnly.getView().findViewById(R.id.misOwnrName).isEnabled());
        assertFalse(readOnly.getView().findViewById(R.id.misVtdManuBy).isEnabled());
        assertFalse(readOnly.getView().findViewById(R.id.btnMisContinue).isEnabled());
        dashboard.onBackPressed();

        // The first row opens an editable form; its button reads UPDATE once the details have
        // loaded.
        rows.getChildAt(0).performClick();
        Fragment form = top(dashboard);
        waitUntil(() -> text(form, R.id.btnMisContinue).equals("UPDATE"));
        assertEquals("Anil Rao", text(form, R.id.misOwnrName));
        assertTrue(form.getView().findViewById(R.id.misOwnrName).isEnabled());
        type(form, R.id.misOwnrName, "Sunil Rao");
        // An emptied PAN field makes the update fail with an alert before anything is sent.
        type(form, R.id.misOwnrPan, "");
        assertEquals("Please enter all details of child account",
                alertAfter(form.getView().findViewById(R.id.btnMisContinue)::performClick));
        type(form, R.id.misOwnrPan, "ABCDE1234F");
        // An address holding '#', brackets and quotes checks that such characters reach the server
        // unchanged.
        type(form, R.id.misOwnrAddress, "Flat #4, [B] Block, 12/3 \"Sai Krupa\", MG Road");
        assertEquals("MIS details saved for KA01AB1234",
                alertAfter(form.getView().findViewById(R.id.btnMisContinue)::performClick));
        String saved = get("getMisCertificateAIS140Details/demo/demo123/demo/861234567890001/KA01AB1234");
        assertTrue(saved, saved.contains("[\"Name:\",\"Sunil Rao\"]"));
        assertTrue(saved, saved.contains("[\"Address:\",\"Flat #4, [B] Block, 12/3 \\\"Sai Krupa\\\", MG Road\"]"));
        // A field the form left untouched keeps its saved value.
        assertTrue(saved, saved.contains("[\"Chasis No:\",\"MA3EWB22S00123456\"]"));
    }

    /**
     * child2 is created through the API before sign-in, so the transfer screen offers it as a
     * target.
     */
    @Test
    public void aDeviceIsTransferredToAnImmediateChild() throws Exception {
        get("createNewAccount/demo/demo123/child2/Second%20Fleet/second123/9845000009/second@example.com");
        DashboardActivity dashboard = signIn("demo", "demo123");
        Fragment trans = openDrawerItem(dashboard, R.id.nav_mis_transfer);
        Spinner devices = trans.getView().findViewById(R.id.spnDevice);
        Spinner accounts = trans.getView().findViewById(R.id.spnChildAccount);
        waitUntil(() -> devices.getAdapter() != null && accounts.getAdapter() != null);
        // Demo has six devices before the transfer; the one at index 2 is moved.
        assertEquals(6, devices.getCount());
        assertEquals("KA03EF9012", devices.getItemAtPosition(2));
        // Two target accounts, with the new child2 second.
        assertEquals(2, accounts.getCount());
        assertEquals("Second Fleet", accounts.getItemAtPosition(1));
        devices.setSelection(2);
        accounts.setSelection(1);
        assertEquals("KA03EF9012 transferred to child2",
                alertAfter(trans.getView().findViewById(R.id.btnTransfer)::performClick));
        // The device list reloads without the moved device.
        waitUntil(() -> devices.getCount() == 5);
        // The device must now belong to child2 only: gone from demo and absent for child1.
        assertFalse(get("vehicles/demo/demo123/0").contains("861234567890003"));
        assertTrue(get("vehicles/child2/second123/0").contains("861234567890003"));
        assertFalse(get("vehicles/child1/child123/0").contains("861234567890003"));
    }

    @Test
    public void aPasswordChangedElsewhereShowsTheServersMessage() {
        DashboardActivity dashboard = signIn("demo", "demo123");
        ListView rows = rows(openDrawerItem(dashboard, R.id.nav_mis_list), R.id.recycleViewMis, 3);
        AppSettings settings = new AppSettings(dashboard);
        UserData user = settings.getUser();
        // Changing the stored password after sign-in makes every later call send credentials the
        // server refuses.
        user.setPassword("old-password");
        settings.setUser(user);
        rows.getChildAt(0).performClick();
        Fragment form = top(dashboard);
        // the refused details leave the form empty: filled in, it is sent
        for (View field : form.getView().getFocusables(View.FOCUS_DOWN)) {
            if (field instanceof EditText) ((EditText) field).setText("x");
        }
        assertEquals("Invalid account id or password",
                alertAfter(form.getView().findViewById(R.id.btnMisContinue)::performClick));
        // The transfer screen shows the same refusal as a toast rather than an alert.
        assertEquals("Invalid account id or password", toastAfter(() -> openDrawerItem(dashboard, R.id.nav_mis_transfer)));
        // MIS Transfer makes two calls: the second answer must not be left to land in the next test
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
