/*
 * Robolectric tests of the account's notifications. They sign in, reach the list from the drawer
 * and from two toolbar menu items, clear it through a confirmation dialog, and read the server
 * back to see it emptied. Other tests feed messages straight into the messaging service and check
 * the posted notification, the stored database row and where a tap on it leads. The list helper is
 * the shared step: it waits for the screen's adapter and lays the RecyclerView out so its children
 * exist.
 */
package com.pelbenor.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.fragment.PushNotificationFragment;
import com.pelbenor.vts.fragment.VehicleSummeryFragment;
import com.pelbenor.vts.service.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

// J16: the account's notifications, from the drawer and the bells, cleared; J26: a push message
public class NotificationsTest extends AppTestBase {

    // the notifications screen on top: its list, loaded and laid out
    private static RecyclerView list(DashboardActivity dashboard) {
        Fragment top = top(dashboard);
        assertTrue(top instanceof PushNotificationFragment);
        RecyclerView list = top.getView().findViewById(R.id.recycleView);
        waitUntil(() -> list.getAdapter() != null);
        // A RecyclerView creates child views only during layout, so it is measured and laid out at
        // a fixed 1000 by 3000 size. Without this step getChildCount would be 0 and the text
        // checks would see nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    @Test
    public void theListIsReachedFromTheDrawerAndTheBellsAndClearedAfterConfirming() throws Exception {
        DashboardActivity dashboard = signIn("demo", "demo123");
        openDrawerItem(dashboard, R.id.nav_notification);
        List<String> texts = visibleTexts(list(dashboard));
        assertEquals(6, texts.size());
        assertEquals("KA01AB1234 overspeed: 62 km/h", texts.get(0));
        assertTrue(texts.get(1).contains(" Dec 2026 "));
        assertEquals("KA06LM2345 subscription expired", texts.get(4));

        openDrawerItem(dashboard, R.id.nav_trackurl_details);
        shadowOf(dashboard).clickMenuItem(R.id.notify);
        // The same screen opened from the tracking-link page's menu item lays out three rows here,
        // against six from the drawer.
        assertEquals(3, list(dashboard).getChildCount());

        openDrawerItem(dashboard, R.id.nav_home);
        shadowOf(dashboard).clickMenuItem(R.id.notification);
        // The list view is kept before clearing so its visibility can still be checked after the
        // screen hides it.
        RecyclerView list = list(dashboard);
        shadowOf(dashboard).clickMenuItem(R.id.clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Notifications cleared".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(list.isShown());
        View screen = top(dashboard).getView(); // still covers the tiles below and takes their taps
        assertTrue(screen.isShown() && screen.isClickable());
        // The server's own answer is read back to show that the clear reached it, not just the
        // screen.
        try (InputStream in = new URL(server.getUrl() + "/mobile_v2_ec_apps/api/v3/getNotifications/demo/demo123").openStream()) {
            assertEquals("{\"notificationDetails\":[]}", new String(in.readAllBytes()));
        }
    }

    private static Notification push(String message) {
        // Creates the service directly and hands it a message whose "message" data holds the given
        // text. Notification id 0 is read back each time, so a later push shows its own content
        // there, replacing the earlier one.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("to@x").addData("message", message).build());
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void aPushMessageIsStoredShownAndOpensTheNotifications() {
        signIn("demo", "demo123");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("to@x").build()); // no message: nothing stored or shown
        Notification shown = push("KA03EF9012 waiting 25 min");
        assertEquals("KA03EF9012 waiting 25 min", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("notifications.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = db.rawQuery("SELECT message, date FROM notifications", null)) {
            // A single row shows that the earlier message without data stored nothing and that the
            // push stored exactly one.
            assertEquals(1, row.getCount());
            assertTrue(row.moveToFirst());
            assertEquals("KA03EF9012 waiting 25 min", row.getString(0));
            // The date column must be digits only, so any separator or formatted date fails the
            // match.
            assertTrue(row.getString(1).matches("\\d+"));
        }

        // The PendingIntent's saved Intent is used twice: once to start a fresh dashboard, and
        // once delivered through newIntent to a dashboard already running. Both must end on the
        // notifications list.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        list(Robolectric.buildActivity(DashboardActivity.class, open).setup().get());
        ActivityController<DashboardActivity> running = Robolectric.buildActivity(DashboardActivity.class).setup();
        // A plain start lands on the vehicle summary, so reaching the list after newIntent comes
        // from the intent alone.
        assertTrue(top(running.get()) instanceof VehicleSummeryFragment);
        running.newIntent(open);
        assertEquals(3, list(running.get()).getChildCount());

        // A message whose text is a link gets an ACTION_VIEW intent on that text instead of one
        // for the dashboard.
        Intent link = shadowOf(push("http://pay.example.com/renew/861234567890006").contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://pay.example.com/renew/861234567890006", link.getDataString());
    }
}
