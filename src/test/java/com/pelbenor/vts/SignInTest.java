/*
 * Sign-in tests through the launcher and login screens. They check the demo account's tile counts
 * and admin flag, and that a later launch with the stored user goes straight to the dashboard.
 * They also check that a stored password the server now rejects sends the user back to the login,
 * and that a wrong password or an empty field keeps the login open.
 */
package com.pelbenor.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.activity.LoginActivity;
import com.pelbenor.vts.activity.WelcomeActivity;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.utils.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

// J1: sign in from the launcher
public class SignInTest extends AppTestBase {

    @Test
    public void demoAccountReachesTheDashboardAndLaterStartsSkipTheLogin() {
        DashboardActivity dashboard = signIn("demo", "demo123");
        idle();
        // The six tiles after All add up to 7 (1+1+1+2+1+1) against six vehicles, so one vehicle
        // is counted under more than one tile.
        assertEquals("6", text(dashboard, R.id.txtAll));
        assertEquals("1", text(dashboard, R.id.txtRunning));
        assertEquals("1", text(dashboard, R.id.txtIdle));
        assertEquals("1", text(dashboard, R.id.txtWaiting));
        assertEquals("2", text(dashboard, R.id.txtInactive));
        assertEquals("1", text(dashboard, R.id.txtNoGPS));
        assertEquals("1", text(dashboard, R.id.txtUnlock));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(dashboard).getString("isAdmin", ""));

        // The stored user: the launcher loads the vehicles and opens the dashboard straight away
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("6", text(reach(welcome, DashboardActivity.class), R.id.txtAll));
    }

    @Test
    public void aStoredUserWhosePasswordTheServerNoLongerTakesIsSignedOutToTheLogin() {
        DashboardActivity dashboard = signIn("demo", "demo123");
        AppSettings settings = new AppSettings(dashboard);
        UserData user = settings.getUser();
        // Only the stored copy's password changes, so the next launch presents a stale password to
        // the server.
        user.setPassword("old-password");
        settings.setUser(user);
        reach(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);
        assertEquals("Invalid account id or password", ShadowToast.getTextOfLatestToast());
        // The rejected user is removed from settings, so later starts do not retry it.
        assertNull(settings.getUser());
    }

    @Test
    public void wrongPasswordStaysOnTheLoginWithTheServersMessage() {
        Activity login = launch("demo", "wrong");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid account id or password", ShadowToast.getTextOfLatestToast());
        assertTrue(login instanceof LoginActivity);
        assertFalse(login.isFinishing());
        // follow returning the same activity shows that the failed attempt started no other
        // screen.
        assertEquals(login, follow(login));
    }

    @Test
    public void anEmptyFieldGivesAMessageAndMakesNoCall() throws InterruptedException {
        Activity login = launch("demo", "");
        assertEquals("Enter password", ShadowToast.getTextOfLatestToast());
        // The sleep gives any background call real time to answer before the main looper is idled.
        // An unchanged toast then shows that no call answered.
        Thread.sleep(300);
        idle();
        // a call would have answered with the server's message or opened the next screen
        assertEquals("Enter password", ShadowToast.getTextOfLatestToast());
        assertEquals(login, follow(login));
    }
}
