/*
 * Robolectric tests of the dashboard shell: which drawer items an account sees, the drawer header
 * with its name, brand and logo, the profile opened from the header, the toolbar title as screens
 * are pushed and popped, the WhatsApp help and insurance links, and signing out. GraphicsMode
 * NATIVE gives real bitmaps, so the logo's pixel colour can be read. signInAndCheckHeader runs the
 * shared checks for both kinds of account and leaves the profile on top.
 */
package com.pelbenor.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.activity.LoginActivity;
import com.pelbenor.vts.utils.AppSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

// J2 drawer and headings, J22 profile, J24 WhatsApp help and insurance, J25 sign out
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest extends AppTestBase {
    /**
     * Items the demo account sees and the plain user does not; the alerts item is visible to both.
     */
    private static final int[] GATED = {R.id.nav_add_child, R.id.nav_child_list, R.id.nav_mis_list, R.id.nav_mis_transfer,
            R.id.nav_live, R.id.nav_map, R.id.nav_trackurl_details, R.id.nav_report, R.id.nav_aboutUs};

    /**
     * Idles first so a pending fragment transaction has run before the title is read.
     */
    private static String title(DashboardActivity dashboard) {
        idle();
        return ((Toolbar) dashboard.findViewById(R.id.linBottom)).getTitle().toString();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Signs in and checks the drawer's gated items, the header and its logo, and the profile the header image opens. */
    private static DashboardActivity signInAndCheckHeader(String user, String password, boolean gated, String header,
                                                          int logo, String profile) {
        DashboardActivity dashboard = signIn(user, password);
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        for (int id : GATED) {
            // Every gated item must have the same visibility, all shown or all hidden.
            assertEquals(gated, nav.getMenu().findItem(id).isVisible());
        }
        assertEquals(true, nav.getMenu().findItem(R.id.nav_alert).isVisible());
        View head = nav.getHeaderView(0);
        assertEquals(header, ((TextView) head.findViewById(R.id.txtName)).getText() + "|"
                + ((TextView) head.findViewById(R.id.txtBrandName)).getText());
        // the logo: a circle in the account's colour (masked to the bits RGB_565 keeps)
        ImageView img = head.findViewById(R.id.img_profile);
        // Waits for the image loader to deliver the bitmap, then samples the pixel at (16, 16).
        waitUntil(() -> img.getDrawable() instanceof BitmapDrawable
                && (((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(16, 16) & 0xF8F8F8) == logo);
        img.performClick();
        // Every profile text is joined with '|' in view order and compared as one string.
        assertEquals(profile, String.join("|", visibleTexts(top(dashboard).getView())));
        assertEquals("Profile", title(dashboard));
        return dashboard;
    }

    @Test
    public void demoSeesEveryItemItsHeaderProfileAndTitlesThatFollowTheBackStack() {
        DashboardActivity dashboard = signInAndCheckHeader("demo", "demo123", true, "Demo Fleet|Pelbenor Demo", 0xC02828,
                "Pelbenor Demo|9845000001|SMS enabled|Total|Available|Allocated|Used|SMS|1000|650|200|150|Calls|300|210|50|40"
                        + "|Email|2000|1280|300|420|Push|5000|3600|500|900|Voice|100|85|10|5|Tracking URL|50|35|10|5");
        // Back from the profile returns to the summary and its title.
        dashboard.onBackPressed();
        assertEquals("Vehicle Summary", title(dashboard));
        openDrawerItem(dashboard, R.id.nav_report);
        assertEquals("Reports", title(dashboard));
        dashboard.onBackPressed();
        assertEquals("Vehicle Summary", title(dashboard));
        // The running tile opens the running list; a vehicle row then opens with its number as
        // title, and each back restores the title before it.
        dashboard.findViewById(R.id.linRunning).performClick();
        assertEquals("Running", title(dashboard));
        android.widget.ListView list = top(dashboard).getView().findViewById(R.id.allVehiclesListView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("KA01AB1234", title(dashboard));
        dashboard.onBackPressed();
        assertEquals("Running", title(dashboard));
        dashboard.onBackPressed();
        assertEquals("Vehicle Summary", title(dashboard));
    }

    @Test
    public void plainUserSeesNoGatedItemAndItsOwnHeaderAndProfile() {
        signInAndCheckHeader("user", "user123", false, "Plain User|Pelbenor Users", 0x681898,
                "Pelbenor Users|9845000003|Total|Available|Allocated|Used|SMS|0|0|0|0|Calls|0|0|0|0"
                        + "|Email|0|0|0|0|Push|0|0|0|0|Voice|0|0|0|0|Tracking URL|0|0|0|0");
    }

    @Test
    public void whatsAppHelpAndInsuranceOpenTheirLinks() {
        DashboardActivity dashboard = signIn("demo", "demo123");
        // Drains an intent started during sign-in so the next read is the one the click starts.
        started();
        dashboard.findViewById(R.id.imgWhatsapp).performClick();
        Intent help = started();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=+919000000000", help.getDataString());
        openDrawerItem(dashboard, R.id.nav_insurance);
        Intent insurance = started();
        assertEquals(Intent.ACTION_VIEW, insurance.getAction());
        // The insurance link goes to a different number and carries a fixed message.
        assertEquals("https://api.whatsapp.com/send?phone=910000000000&text=I want Insurance. Please call me",
                insurance.getDataString());
    }

    @Test
    public void signOutDeregistersClearsTheSettingsAndShowsTheLogin() {
        DashboardActivity dashboard = signIn("demo", "demo123");
        openDrawerItem(dashboard, R.id.nav_changeAccount);
        // Signing out finishes the dashboard, clears the stored user and starts the login screen.
        assertEquals(true, dashboard.isFinishing());
        assertNull(new AppSettings(dashboard).getUser());
        assertEquals(true, follow(dashboard) instanceof LoginActivity);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text starts with a space, exactly as the app shows it.
        assertEquals(" Logout Successfully", ShadowToast.getTextOfLatestToast());
    }
}
