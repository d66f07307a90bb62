/*
 * Tests the summary tiles and the lists behind them against the server. They cover the counts per
 * tile, the refresh button, search within a tile's list, pull-to-refresh, lock and unlock by
 * tapping a vehicle image, the speed dialog and renewal links. counts joins the tile numbers in
 * TILES order, and rows joins the vehicle-number text of each laid-out row. get and stored read
 * state back from the server. Calls made through get also change server data behind the app, which
 * the tests then expect a refresh or a pull to show.
 */
package com.pelbenor.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.api.response.VehicleResponse;
import com.pelbenor.vts.pojo.VehicleData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

// J3 vehicle summary, J4 a tile's list, J5 lock/unlock, J6 speedometer, J7 renewal link
public class VehicleListTest extends AppTestBase {
    /**
     * This order fixes the order of the numbers in counts: all, running, idle, waiting, inactive,
     * no GPS, unlock.
     */
    private static final int[] TILES = {R.id.txtAll, R.id.txtRunning, R.id.txtIdle, R.id.txtWaiting, R.id.txtInactive,
            R.id.txtNoGPS, R.id.txtUnlock};

    private static String counts(DashboardActivity dashboard) {
        StringBuilder s = new StringBuilder();
        for (int id : TILES) {
            s.append(text(dashboard, id)).append(' ');
        }
        // trim drops the space after the last number, so seven tiles give a string like "6 1 1 1 2
        // 1 1".
        return s.toString().trim();
    }

    private static ListView openTile(DashboardActivity dashboard, int tile) {
        dashboard.findViewById(tile).performClick();
        return top(dashboard).getView().findViewById(R.id.allVehiclesListView);
    }

    private static String rows(ListView list) {
        // idle comes first because a search or refresh may change the rows after the call that
        // started it returns. Only laid-out children are read.
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.txtVehicleNo));
        }
        return String.join(", ", rows);
    }

    /** Pulls the list down: runs the refresh listener the app set, then waits for the new rows. */
    private static void pull(ListView list) throws Exception {
        // SwipeRefreshLayout has no public getter for its listener, so the private mListener field
        // is read by reflection. getDeclaredField throws NoSuchFieldException if the field is
        // absent.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The old adapter is kept so the wait ends only once the refresh installs a new one. A
        // refresh that reused the same adapter would never satisfy the wait.
        Object adapter = list.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
        waitUntil(() -> list.getAdapter() != adapter);
    }

    private String get(String call) throws Exception {
        // Reads a server API path as UTF-8 text. The same call also changes server state, such as
        // a transfer or an unlock, ahead of the app.
        return new String(new URL(server.getUrl() + "/mobile_v2_ec_apps/api/v3/" + call).openStream().readAllBytes(), "UTF-8");
    }

    private VehicleData stored(String deviceId) throws Exception {
        // Scans the server's vehicle list for the device id and returns null when none matches.
        for (VehicleData v : new Gson().fromJson(get("vehicles/demo/demo123/0"), VehicleResponse.class).getVehicles()) {
            if (v.getDeviceId().equals(deviceId)) {
                return v;
            }
        }
        return null;
    }

    private static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage());
        // Only the positive button is pressed, and the result is left to each caller to wait for.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static SearchView search(DashboardActivity dashboard) {
        idle();
        shadowOf(dashboard).clickMenuItem(R.id.search2);
        // The menu item is clicked before its action view is taken, and every call repeats this,
        // so each caller gets the view afresh.
        return (SearchView) ((Toolbar) dashboard.findViewById(R.id.linBottom)).getMenu().findItem(R.id.search2).getActionView();
    }

    @Test
    public void tilesCountTheStoredVehiclesAndTheRefreshButtonReloadsThem() throws Exception {
        DashboardActivity dashboard = signIn("demo", "demo123");
        get("transferSingleDevice/demo/demo123/861234567890001/child1");
        // two hours pass: a screen shown again tells the age of the last scan
        dashboard.getSharedPreferences("uniqueGPS", 0).edit().putLong("LASTSCAN", System.currentTimeMillis() - 7200000).commit();
        // Opening and leaving a tile shows the summary again, which reports the age of the
        // LASTSCAN time set above: 7200000 ms is two hours.
        openTile(dashboard, R.id.linAll);
        dashboard.onBackPressed();
        idle();
        assertEquals("Last scan: 2 hours ago", text(dashboard, R.id.txtLastScan));
        assertEquals("6 1 1 1 2 1 1", counts(dashboard));
        dashboard.findViewById(R.id.btnrefresh).performClick();
        waitUntil(() -> "Updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        // After the refresh, All drops from 6 to 5 and Running from 1 to 0, so the vehicle
        // transferred above was the running one.
        assertEquals("5 0 1 1 2 1 1", counts(dashboard));
        assertEquals("Last scan: just now", text(dashboard, R.id.txtLastScan));
        dashboard.findViewById(R.id.linRunning).performClick();
        // With the Running tile at zero, tapping it opens nothing and shows a toast.
        assertEquals("Vehicle not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTilesListSearchesByDeviceIdAndKeepsItsFilterOnPullToRefresh() throws Exception {
        DashboardActivity dashboard = signIn("demo", "demo123");
        ListView list = openTile(dashboard, R.id.linInactive);
        assertEquals("KA04GH3456 - Car, KA06LM2345 - Car", rows(list));
        // Lower-case parts of the vehicle number match, and an empty query restores the tile's
        // full list.
        search(dashboard).setQuery("ka06", false);
        assertEquals("KA06LM2345 - Car", rows(list));
        search(dashboard).setQuery("", false);
        assertEquals("KA04GH3456 - Car, KA06LM2345 - Car", rows(list));
        search(dashboard).setQuery("ka04", false);
        assertEquals("KA04GH3456 - Car", rows(list));
        // leaving with a search typed, the tile still lists all its vehicles
        dashboard.onBackPressed();
        list = openTile(dashboard, R.id.linInactive);
        assertEquals("KA04GH3456 - Car, KA06LM2345 - Car", rows(list));
        // The first Inactive vehicle starts locked, with its lock icon visible.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imgLock).getVisibility());
        // unlocked elsewhere meanwhile: the pull shows the server's state, still the Inactive vehicles only
        get("unlockvehicle?accountid=demo&password=demo123&imei=861234567890004");
        pull(list);
        assertEquals("KA04GH3456 - Car, KA06LM2345 - Car", rows(list));
        // The pull keeps the tile's filter, since the same two vehicles remain. The first is now
        // unlocked, with its icon INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.imgLock).getVisibility());
        dashboard.onBackPressed();
        list = openTile(dashboard, R.id.linWaiting);
        pull(list);
        assertEquals("KA03EF9012 - Bus", rows(list));
        // The pull on the Waiting tile refreshes its single row together with its status text.
        assertEquals("Waiting since 25 min", text(list.getChildAt(0), R.id.status));
    }

    @Test
    public void theVehicleImageLocksAndUnlocksAndTheServerKeepsIt() throws Exception {
        DashboardActivity dashboard = signIn("demo", "demo123");
        ListView list = openTile(dashboard, R.id.linInactive);
        // Row 0 is the locked vehicle and row 1 the unlocked one. The same row views are checked
        // after each call, so the rows must change in place.
        View locked = list.getChildAt(0), unlocked = list.getChildAt(1);
        unlocked.findViewById(R.id.imgVehicle).performClick();
        // Each tap asks for confirmation, worded by the vehicle's current state.
        confirm("Do you want to Lock?");
        waitUntil(() -> "KA06LM2345 locked".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, unlocked.findViewById(R.id.imgLock).getVisibility());
        locked.findViewById(R.id.imgVehicle).performClick();
        confirm("Do you want to UnLock?");
        waitUntil(() -> "KA04GH3456 unlocked".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, locked.findViewById(R.id.imgLock).getVisibility());
        // The server stores a locked vehicle as "1" and an unlocked one as "0".
        assertEquals("1", stored("KA06LM2345").getIsLocked());
        assertEquals("0", stored("KA04GH3456").getIsLocked());
    }

    @Test
    public void aRunningVehiclesStatusShowsItsSpeedOthersDoNot() {
        DashboardActivity dashboard = signIn("demo", "demo123");
        ListView list = openTile(dashboard, R.id.linAll);
        // Only the running vehicle's status carries its speed, and tapping that status opens the
        // speed dialog.
        assertEquals("Running 42.5 km/hr", text(list.getChildAt(0), R.id.status));
        list.getChildAt(0).findViewById(R.id.status).performClick();
        Dialog speed = ShadowDialog.getLatestDialog();
        assertEquals("42.5 km/h", text(speed.getWindow().getDecorView(), R.id.speedview));
        speed.findViewById(R.id.imgclose).performClick();
        assertFalse(speed.isShowing());
        // the idle vehicle shown in the running one's row
        search(dashboard).setQuery("ka02", false);
        assertEquals("KA02CD5678 - Truck", rows(list));
        list.getChildAt(0).findViewById(R.id.status).performClick();
        // Tapping the idle vehicle's status opens no new dialog; the latest dialog is still the
        // closed speed dialog.
        assertEquals(speed, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theRenewButtonOpensTheVehiclesLink() {
        DashboardActivity dashboard = signIn("demo", "demo123");
        ListView list = openTile(dashboard, R.id.linUnlock);
        assertEquals("KA06LM2345 - Car", rows(list));
        list.getChildAt(0).findViewById(R.id.imgRenew).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The renew button starts a VIEW intent on the vehicle's renewal link.
        assertEquals("https://pay.example.com/renew/861234567890006", intent.getDataString());
    }

    @Test
    public void plainUserHasEmptyTilesAndABadRenewLink() {
        DashboardActivity dashboard = signIn("user", "user123");
        // The plain user's two vehicles fill the Idle, Inactive and Unlock tiles and leave the
        // Running, Waiting and No GPS tiles at zero.
        assertEquals("2 0 1 0 1 0 1", counts(dashboard));
        dashboard.findViewById(R.id.linRunning).performClick();
        assertEquals("Vehicle not available", ShadowToast.getTextOfLatestToast());
        ListView list = openTile(dashboard, R.id.linUnlock);
        assertEquals("KA09ST2222 - Bus", rows(list));
        // Earlier started activities are cleared, so the null check below sees only what this tap
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.getChildAt(0).findViewById(R.id.imgRenew).performClick();
        // A renewal link the app refuses gives a toast and starts no activity.
        assertEquals("Invalid Url", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
