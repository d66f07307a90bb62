/*
 * Signs in and opens each information page from the drawer in turn. It checks each page's body
 * against its string resource and the toolbar title against the expected heading.
 */
package com.pelbenor.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.pelbenor.vts.activity.DashboardActivity;

import org.junit.Test;

// J23: About us, Contact us and Payment pages
public class PagesTest extends AppTestBase {

    @Test
    public void eachPageShowsItsTextUnderItsHeading() {
        DashboardActivity dashboard = signIn("demo", "demo123");
        assertTrue(((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_aboutUs).isVisible());
        // Each pair holds a drawer item and the string resource its page should show. The headings
        // array lines up with it by index, so both arrays must keep the same order and length.
        int[][] pages = {{R.id.nav_aboutUs, R.string.about_us_text}, {R.id.nav_ContactUs, R.string.contact_us_text},
                {R.id.nav_payment, R.string.payment_text}};
        String[] headings = {"About Us", "Contact Us", "Payment"};
        for (int i = 0; i < pages.length; i++) {
            Fragment page = openDrawerItem(dashboard, pages[i][0]);
            assertEquals(dashboard.getString(pages[i][1]), text(page, R.id.txtPage));
            assertEquals(headings[i], ((Toolbar) dashboard.findViewById(R.id.linBottom)).getTitle().toString());
        }
    }
}
