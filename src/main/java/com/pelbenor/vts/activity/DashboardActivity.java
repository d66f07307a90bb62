/*
 * Hosts the app's tracking screens: a navigation drawer chooses fragments that are shown one at a
 * time in a single container, and the toolbar title follows whichever fragment is on top. onCreate
 * translates the drawer titles into the stored language, hides the admin-only items unless the
 * stored flag is "1", and shows feature items from the account's bit mask. It also fills the
 * drawer header, installs a back-stack listener and places the vehicle summary as the base screen.
 * Drawer choices, the header profile tap and notification intents all use the same steps: clear
 * the back stack, set the heading, link a target fragment, then call addFragment, so at most one
 * screen sits above the summary. Logout deregisters the device with the server, opens the login
 * screen and clears the stored user.
 */
package com.pelbenor.vts.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.pelbenor.vts.R;
import com.pelbenor.vts.fragment.AboutUsFragment;
import com.pelbenor.vts.fragment.AddChildFragment;
import com.pelbenor.vts.fragment.AddMisFragment;
import com.pelbenor.vts.fragment.AlertDetailsFragment;
import com.pelbenor.vts.fragment.AlertFragment;
import com.pelbenor.vts.fragment.AllAlertsListFragment;
import com.pelbenor.vts.fragment.AllVehicleDetailsFragment;
import com.pelbenor.vts.fragment.AllVehicleLiveTrackingFragment;
import com.pelbenor.vts.fragment.ChildAccountListFragment;
import com.pelbenor.vts.fragment.ContactUsFragment;
import com.pelbenor.vts.fragment.DriverDetailsFragment;
import com.pelbenor.vts.fragment.LiveTrackingFragment;
import com.pelbenor.vts.fragment.MapHistoryFragment;
import com.pelbenor.vts.fragment.MisListFragment;
import com.pelbenor.vts.fragment.MisTransFragment;
import com.pelbenor.vts.fragment.OneVehicleDetailsFragment;
import com.pelbenor.vts.fragment.PaymentFragment;
import com.pelbenor.vts.fragment.ProfileFragment;
import com.pelbenor.vts.fragment.PushNotificationFragment;
import com.pelbenor.vts.fragment.ReportFragment;
import com.pelbenor.vts.fragment.TrackUrlFragment;
import com.pelbenor.vts.fragment.VehicleSummeryFragment;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.utils.AndroidHelper;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.IOUtils;
import com.pelbenor.vts.utils.Localehelper;
import com.pelbenor.vts.utils.WebApis;
import com.pelbenor.vts.view.CenteredToolbar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * The activity is both the drawer's item listener and the click listener for the header profile
 * image; its view, manager and user fields are all resolved once in onCreate before any handler
 * can run.
 */
public class DashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    private DrawerLayout drawer;
    private NavigationView navigationView;
    /**
     * Context with the stored language applied; every localised title is read through its
     * resources, so titles follow the app's chosen language rather than the device default.
     */
    private Context context;
    Resources resources;

    private CenteredToolbar centeredToolbar;
    private UserData mUserData;
    private FragmentManager fragmentManager;
    /**
     * Holds the container's fragment after each back-stack change; it is only read inside the
     * listener that sets it.
     */
    private Fragment fragmentAfterBackPress;
    /**
     * Static flag that is set true whenever a dashboard is created; nothing in this class sets it
     * back to false.
     */
    public static boolean isLive = false;
    /**
     * Static heading texts for the detail screens. When AllVehicleDetailsFragment or
     * OneVehicleDetailsFragment returns to the top, the listener uses them, and an empty or null
     * value leaves the current heading as it was.
     */
    public static String vtype, vtypename;
    SharedPreferences preferences;
    /**
     * Raw preference string: only exactly "1" shows the admin items, and a missing value reads as
     * empty and counts as non-admin.
     */
    public String isAdmin;
    private WelcomeActivity welcomeActivity = null;
    /**
     * Keeps the last group map instance the drawer created; back handling reads the fragment from
     * the container instead of this field.
     */
    private AllVehicleLiveTrackingFragment allVehicleLiveTrackingFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        isLive = true;
        centeredToolbar = findViewById(R.id.linBottom);
        setSupportActionBar(centeredToolbar);
        // The heading is drawn by setHeading through the centered toolbar's title, so the action
        // bar's default title is hidden to keep a second title from appearing.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An empty default is used when no language has been chosen; it is passed unchanged to
        // Localehelper.
        String Language = preferences.getString("Language", "");
        isAdmin = preferences.getString("isAdmin", "");

        Log.d("onCreateView1: ", isAdmin);
        context = Localehelper.setLocale(getApplicationContext(), Language);
        resources = context.getResources();
        setHeading(resources.getString(R.string.vehicle_summry));
        // The user must be loaded here, before the header texts, the account-id log and
        // setFeatures, because each of them dereferences mUserData.
        mUserData = new AppSettings(DashboardActivity.this).getUser();

        welcomeActivity = new WelcomeActivity();
        drawer = findViewById(R.id.drawer_layout);
        // The toggle is tied to the toolbar so its navigation icon opens and closes the drawer;
        // syncState draws the icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
                centeredToolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);
        // Titles are set in code from the localised resources, replacing whatever the menu layout
        // declares.
        Menu menu = navigationView.getMenu();
        menu.findItem(R.id.nav_home).setTitle(resources.getString(R.string.drawer_home));
        MenuItem nav_add_child = menu.findItem(R.id.nav_add_child);
        nav_add_child.setTitle(resources.getString(R.string.drawer_add_child));
        MenuItem nav_child_list = menu.findItem(R.id.nav_child_list);
        nav_child_list.setTitle(resources.getString(R.string.drawer_child_list));
        MenuItem nav_mis_list = menu.findItem(R.id.nav_mis_list);
        nav_mis_list.setTitle(resources.getString(R.string.drawer_mis_list));
        MenuItem nav_mis_transfer = menu.findItem(R.id.nav_mis_transfer);
        nav_mis_transfer.setTitle(resources.getString(R.string.drawer_mis_transfer));
        // Admin accounts see the child-account and MIS items; everyone else has them hidden,
        // although setFeatures, which runs later, may make the MIS list visible again.
        if (isAdmin.equals("1")) {
            nav_add_child.setVisible(true);
            nav_child_list.setVisible(true);
            nav_mis_list.setVisible(true);
            nav_mis_transfer.setVisible(true);
        } else {
            nav_add_child.setVisible(false);
            nav_child_list.setVisible(false);
            nav_mis_list.setVisible(false);
            nav_mis_transfer.setVisible(false);
        }
        menu.findItem(R.id.nav_live).setTitle(resources.getString(R.string.drawer_lt));
        menu.findItem(R.id.nav_map).setTitle(resources.getString(R.string.drawer_mh));
        menu.findItem(R.id.nav_all_vehicles).setTitle(resources.getString(R.string.drawer_gm));
        menu.findItem(R.id.nav_alert).setTitle(resources.getString(R.string.drawer_alerts));
        menu.findItem(R.id.nav_notification).setTitle(resources.getString(R.string.drawer_notification));
        menu.findItem(R.id.nav_driver_details).setTitle(resources.getString(R.string.drawer_dl));
        menu.findItem(R.id.nav_trackurl_details).setTitle(resources.getString(R.string.drawer_turl));
        menu.findItem(R.id.nav_report).setTitle(resources.getString(R.string.drawer_turl));
        menu.findItem(R.id.nav_report).setTitle(resources.getString(R.string.drawer_reports));
        menu.findItem(R.id.nav_aboutUs).setTitle(resources.getString(R.string.drawer_about));
        menu.findItem(R.id.nav_ContactUs).setTitle(resources.getString(R.string.drawer_contactus));
        menu.findItem(R.id.nav_payment).setTitle(resources.getString(R.string.drawer_payment));
        menu.findItem(R.id.nav_insurance).setTitle(resources.getString(R.string.drawer_insurance));
        menu.findItem(R.id.nav_changeAccount).setTitle(resources.getString(R.string.drawer_logout));


        // Index 0 is the drawer's first header view, where the profile image, account name and
        // brand name live.
        ImageView imgProfile = navigationView.getHeaderView(0).findViewById(R.id.img_profile);
        TextView txtName = navigationView.getHeaderView(0).findViewById(R.id.txtName);
        TextView txtBrandName = navigationView.getHeaderView(0).findViewById(R.id.txtBrandName);
        Log.d("onCreate: ", mUserData.getAccountId());
        txtName.setText(mUserData.getAccountName());
        txtBrandName.setText(mUserData.getBrandName());
        imgProfile.setOnClickListener(this);
        setFeatures();
        // Images are cached in memory and on disk, rotated by their EXIF data, and decoded as
        // RGB_565, which uses 2 bytes per pixel instead of 4 and has no alpha channel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The ImageLoader is a process-wide singleton, so it is initialised only when not yet
        // done; a second dashboard reuses the existing setup.
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        imageLoader.displayImage(IOUtils.getBrandImage(this), imgProfile, options);

        fragmentManager = getSupportFragmentManager();

        // Keeps the toolbar title in sync with the fragment shown after a back-stack change
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Each instanceof check below is independent, so a fragment matching none of them
                // leaves the heading as last set; the vehicle summary also gets setLastScan
                // whenever it returns to the top, for example after Home clears the stack.
                fragmentAfterBackPress = fragmentManager.findFragmentById(R.id.container);

                if (fragmentAfterBackPress != null) {
                    if (fragmentAfterBackPress instanceof VehicleSummeryFragment) {
                        ((VehicleSummeryFragment) fragmentAfterBackPress).setLastScan();
                        setHeading(resources.getString(R.string.vehicle_summry));
                    }
                    if (fragmentAfterBackPress instanceof ChildAccountListFragment)
                        setHeading(resources.getString(R.string.drawer_child_list));
                    if (fragmentAfterBackPress instanceof AddChildFragment)
                        setHeading(resources.getString(R.string.drawer_add_child));
                    if (fragmentAfterBackPress instanceof AddMisFragment)
                        setHeading(resources.getString(R.string.drawer_add_mis));
                    if (fragmentAfterBackPress instanceof MisListFragment)
                        setHeading(resources.getString(R.string.drawer_mis_list));
                    if (fragmentAfterBackPress instanceof MisTransFragment)
                        setHeading(resources.getString(R.string.drawer_mis_transfer));
                    if (fragmentAfterBackPress instanceof LiveTrackingFragment)
                        setHeading(resources.getString(R.string.drawer_lt));
                    if (fragmentAfterBackPress instanceof MapHistoryFragment)
                        setHeading(resources.getString(R.string.drawer_mh));
                    if (fragmentAfterBackPress instanceof AlertFragment)
                        setHeading(resources.getString(R.string.drawer_alerts));
                    if (fragmentAfterBackPress instanceof ReportFragment)
                        setHeading(resources.getString(R.string.drawer_reports));
                    // Besides the heading, the all-vehicles list is told to refresh its last scan
                    // each time it comes back on top.
                    if (fragmentAfterBackPress instanceof AllVehicleDetailsFragment) {
                        if (!TextUtils.isEmpty(vtype))
                            setHeading(vtype);
                        ((AllVehicleDetailsFragment) fragmentAfterBackPress).setLastScan();
                    }
                    if (fragmentAfterBackPress instanceof OneVehicleDetailsFragment) {
                        if (!TextUtils.isEmpty(vtypename))
                            setHeading(vtypename);
                    }
                    if (fragmentAfterBackPress instanceof PushNotificationFragment)
                        setHeading(resources.getString(R.string.drawer_notification));
                    if (fragmentAfterBackPress instanceof DriverDetailsFragment)
                        setHeading(resources.getString(R.string.drawer_dd));
                    if (fragmentAfterBackPress instanceof AllVehicleLiveTrackingFragment)
                        setHeading(resources.getString(R.string.drawer_gm));
                    if (fragmentAfterBackPress instanceof AlertDetailsFragment)
                        setHeading(resources.getString(R.string.drawer_alerts));
                    if (fragmentAfterBackPress instanceof AllAlertsListFragment)
                        setHeading(resources.getString(R.string.drawer_alerts));
                    if (fragmentAfterBackPress instanceof AboutUsFragment) {
                        setHeading("About Us");
                        setHeading(resources.getString(R.string.drawer_about));
                    }
                    if (fragmentAfterBackPress instanceof ContactUsFragment)
                        setHeading(resources.getString(R.string.drawer_contactus));
                    if (fragmentAfterBackPress instanceof ProfileFragment)
                        setHeading(resources.getString(R.string.drawer_profile));
                    if (fragmentAfterBackPress instanceof PaymentFragment)
                        setHeading(resources.getString(R.string.drawer_payment));
                }
            }
        });

        if (savedInstanceState != null) {
            return; // a recreated dashboard keeps the screens its fragment manager restored
        }
        // The base screen is added with replace and not put on the back stack, so it stays under
        // every later screen and a back press on it leaves the activity.
        replaceFragment(new VehicleSummeryFragment(), "VEHICLE_SUMMARY");
        if (getIntent().getExtras() != null) {
            // A launch carrying the notification extra opens the notification screen on top of the
            // summary, using the same steps as the drawer item, unless one tagged "NOTIFICATION"
            // already exists.
            if (getIntent().getExtras().containsKey(Constants.intent_NOTIFICATION)) {
                if (!(fragmentManager.findFragmentByTag("NOTIFICATION") instanceof PushNotificationFragment)) {
                    clearBackstack();
                    setHeading("NOTIFICATIONS");
                    PushNotificationFragment fragment = new PushNotificationFragment();
                    // When no current fragment is found, only a log line is written and the screen
                    // is added without a target.
                    if (getCurrentFragment() != null) {
                        fragment.setTargetFragment(getCurrentFragment(), 101);
                    } else {
                        Log.e("null", "current fragment");
                    }
                    addFragment(fragment, "NOTIFICATION");
                }
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when an already-running dashboard receives a new launch intent; it repeats
        // onCreate's notification handling without recreating the base screen.
        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey(Constants.intent_NOTIFICATION)) {
                if (!(fragmentManager.findFragmentByTag("NOTIFICATION") instanceof PushNotificationFragment)) {
                        clearBackstack();
                    setHeading("NOTIFICATIONS");
                        PushNotificationFragment fragment = new PushNotificationFragment();
                    if (getCurrentFragment() != null) {
                        fragment.setTargetFragment(getCurrentFragment(), 101);
                    } else {
                        Log.e("null", "current fragment");
                    }
                    addFragment(fragment, "NOTIFICATION");
                }
            }
        }

    }

    // Shows drawer items for the feature bits enabled on the account
    private void setFeatures() {
        // Each bit tested below only makes an item visible and never hides one; for example,
        // features 0x40000004 shows Map History (0x40000000) and Track URL (0x4) and leaves the
        // other items as onCreate set them.
        long features = mUserData.getFeatures();

        Menu menu = navigationView.getMenu();
        if ((features & 0x40000000L) == 0x40000000L)
            menu.findItem(R.id.nav_map).setVisible(true);

        if ((features & 0x80000000L) == 0x80000000L)
            menu.findItem(R.id.nav_live).setVisible(true);

        if ((features & 0x100000000L) == 0x100000000L)
            menu.findItem(R.id.nav_report).setVisible(true);

        if ((features & 0x400000000L) == 0x400000000L)
            menu.findItem(R.id.nav_aboutUs).setVisible(true);

        if ((features & 0x4L) == 0x4L)
            menu.findItem(R.id.nav_trackurl_details).setVisible(true);

        // The MIS list appears when any one of the three bits is set, even for a non-admin account
        // that onCreate hid it for.
        if ((features & 0x200000000000000L) == 0x200000000000000L || (features & 0x400000000000000L) == 0x400000000000000L || (features & 0x2000000000000000L) == 0x2000000000000000L)
            menu.findItem(R.id.nav_mis_list).setVisible(true);

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer is closed first, so a back press never leaves a screen while the drawer
        // covers it.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            // The group map fragment can refuse a back press through isBackAllow; when it refuses,
            // nothing happens. Every other fragment gets the default handling, which pops the back
            // stack or finishes the activity when the stack is empty.
            if (fragment instanceof AllVehicleLiveTrackingFragment) {
                boolean isback = ((AllVehicleLiveTrackingFragment) fragment).isBackAllow();
                if (isback) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The keyboard is hidden before any switch so it doesn't stay open over the next screen.
        IOUtils.hideSoftKeyboard(DashboardActivity.this);
        if (id == R.id.nav_home) {
            // If the summary tagged "VEHICLE_SUMMARY" exists, popping every entry reveals it again
            // and the back-stack listener resets the heading. Otherwise a new summary is added on
            // top.
            if (fragmentManager.findFragmentByTag("VEHICLE_SUMMARY") instanceof VehicleSummeryFragment) {
                clearBackstack();
            } else {
                setHeading(resources.getString(R.string.vehicle_summry));
                addFragment(new VehicleSummeryFragment(), "VEHICLE_SUMMARY");
            }
        } else if (id == R.id.nav_child_list) {
            // Each drawer screen below follows the same rule: when a fragment with its tag already
            // exists nothing changes apart from the drawer closing; otherwise the stack is cleared
            // down to the summary and the new screen is added above it.
            if (!(fragmentManager.findFragmentByTag("CHILD_ACCOUNT_LIST") instanceof ChildAccountListFragment)) {
                clearBackstack();
                setHeading(resources.getString(R.string.drawer_child_list));
                ChildAccountListFragment fragment = new ChildAccountListFragment();
                if (getCurrentFragment() != null) {
                    fragment.setTargetFragment(getCurrentFragment(), 101);
                } else {
                    Log.e("null", "current fragment");
                }
                addFragment(fragment, "CHILD_ACCOUNT_LIST");
            }
        } else if (id == R.id.nav_add_child) {
            if (!(fragmentManager.findFragmentByTag("ADD_CHILD_ACCOUNT") instanceof AddChildFragment)) {
                clearBackstack();
                setHeading(resources.getString(R.string.drawer_child_list));
                AddChildFragment fragment = new AddChildFragment();
                if (getCurrentFragment() != null) {
                    fragment.setTargetFragment(getCurrentFragment(), 101);
                } else {
                    Log.e("null", "current fragment");
                }
                addFragment(fragment, "ADD_CHILD_ACCOUNT");
            }
        }
        else if (id == R.id.nav_mis_list) {
            if (!(fragmentManager.findFragmentByTag("MIS_LIST") instanceof MisListFragment)) {
                clearBackstack();
                setHeading(resources.getString(R.string.drawer_mis_list));
                MisListFragment fragment = new MisListFragment();
                if (getCurrentFragment() != null) {
                    fragment.setTargetFragment(getCurrentFragment(), 101);
                } else {
                    Log.e("null", "current fragment");
                }
                addFragment(fragment, "MIS_LIST");
            }
        } else if (id == R.id.nav_mis_transfer) {
            if (!(fragmentManager.findFragmentByTag("MIS_TRANS") instanceof MisTransFragment)) {
                clearBackstack();
                setHeading(resources.getString(R.string.drawer_mis_transfer));
                MisTransFragment fragment = new MisTransFragment();
                if (getCurrentFragment() != null) {
                    fragment.setTargetFragment(getCurrentFragment(), 101);
                } else {
                    Log.e("null", "current fragment");
                }
                addFragment(fragment, "MIS_TRANS");
            }
        } else if (id == R.id.nav_live) {
            // The heading is set after addFragment here; either order works because setHeading
            // changes the toolbar at once while the transaction's commit runs later.
            if (!(fragmentManager.findFragmentByTag("LIVE_TRACKING") instanceof LiveTrackingFragment)) {
                clearBackstack();
                LiveTrackingFragment fragment = new LiveTrackingFragment();
                if (getCurrentFragment() != null) {
                    fragment.setTargetFragment(getCurrentFragment(), 101);
                } else {
                    Log.e("null", "current fragment");
                }
                addFragment(fragment, "LIVE_TRACKING");
                setHeading(resources.getString(R.string.drawer_lt));
            }
        } else if (id == R.id.nav_map) {
            if (!(fragmentManager.findFragmentByTag("MAP_HISTORY") instanceof MapHistoryFragment)) {
                clearBackstack();
                setHeading(resources.getString(R.string.drawer_mh));
                MapHistoryFragment fragment = new MapHistoryFragment();
                if (getCurrentFragment() != null) {
                    fragment.setTargetFragment(getCurrentFragment(), 101);
                } else {
                    Log.e("null", "current fragment");
                }
                addFragment(fragment, "MAP_HISTORY");
            }
        } else if (id == R.id.nav_report) {
            if (!(fragmentManager.findFragmentByTag("REPORT") instanceof ReportFragment)) {
                clearBackstack();
                setHeading(resources.getString(R.string.drawer_reports));

                ReportFragment fragment = new ReportFragment();
                if (getCurrentFragment() != null) {
                    fragment.setTargetFragment(getCurrentFragment(), 101);
                } else {
                    Log.e("null", "current fragment");
                }
                addFragment(fragment, "REPORT");
            }
        } else if (id == R.id.nav_changeAccount) {
            // logoutUser reads the account id, device id and token before AppSettings.logout runs,
            // and its request keeps going after finish because its callbacks use the application
            // context.
            logoutUser();
            Intent intent = new Intent(DashboardActivity.this, LoginActivity.class);
            startActivity(intent);
            new AppSettings(DashboardActivity.this).logout();
            finish();
        } else if (id == R.id.nav_aboutUs) {
            if (!(fragmentManager.findFragmentByTag("ABOUTUS") instanceof AboutUsFragment)) {
                clearBackstack();
                setHeading(resources.getString(R.string.drawer_about));
                AboutUsFragment fragment = new AboutUsFragment();
                if (getCurrentFragment() != null) {
                    fragment.setTargetFragment(getCurrentFragment(), 101);
                } else {
                    Log.e("null", "current fragment");
                }
                addFragment(fragment, "ABOUTUS");
            }
        } else if (id == R.id.nav_ContactUs) {
            if (!(fragmentManager.findFragmentByTag("CONTACTUS") instanceof ContactUsFragment)) {
                clearBackstack();
                setHeading(resources.getString(R.string.drawer_contactus));

                ContactUsFragment fragment = new ContactUsFragment();
                if (getCurrentFragment() != null) {
                    fragment.setTargetFragment(getCurrentFragment(), 101);
                } else {
                    Log.e("null", "current fragment");
                }
                addFragment(fragment, "CONTACTUS");
            }

        } else if (id == R.id.nav_alert) {
            if (!(fragmentManager.findFragmentByTag("ALERT") instanceof AlertFragment)) {
                clearBackstack();
                setHeading(resources.getString(R.string.drawer_alerts));

                AlertFragment fragment = new AlertFragment();
                if (getCurrentFragment() != null) {
                    fragment.setTargetFragment(getCurrentFragment(), 101);
                } else {
                    Log.e("null", "current fragment");
                }
                addFragment(fragment, "ALERT");
            }
        } else if (id == R.id.nav_notification) {
            if (!(fragmentManager.findFragmentByTag("NOTIFICATION") instanceof PushNotificationFragment)) {
                clearBackstack();
                setHeading(resources.getString(R.string.drawer_notification));
                PushNotificationFragment fragment = new PushNotificationFragment();
                if (getCurrentFragment() != null) {
                    fragment.setTargetFragment(getCurrentFragment(), 101);
                } else {
                    Log.e("null", "current fragment");
                }
                addFragment(fragment, "NOTIFICATION");
            }
        } else if (id == R.id.nav_driver_details) {
            if (!(fragmentManager.findFragmentByTag("DRIVERDETAILS") instanceof DriverDetailsFragment)) {
                clearBackstack();
                setHeading(resources.getString(R.string.drawer_dd));
                DriverDetailsFragment fragment = new DriverDetailsFragment();
                if (getCurrentFragment() != null) {
                    fragment.setTargetFragment(getCurrentFragment(), 101);
                } else {
                    Log.e("null", "current fragment");
                }
                addFragment(fragment, "DRIVERDETAILS");
            }
        } else if (id == R.id.nav_all_vehicles) {
            // The tag "GROUP MAP" must match the one passed to addFragment below, or the duplicate
            // check would never find the open screen.
            if (!(fragmentManager.findFragmentByTag("GROUP MAP") instanceof AllVehicleLiveTrackingFragment)) {
                clearBackstack();
                setHeading(resources.getString(R.string.drawer_gm));
                allVehicleLiveTrackingFragment = new AllVehicleLiveTrackingFragment();
                if (getCurrentFragment() != null) {
                    allVehicleLiveTrackingFragment.setTargetFragment(getCurrentFragment(), 101);
                } else {
                    Log.e("null", "current fragment");
                }
                addFragment(allVehicleLiveTrackingFragment, "GROUP MAP");
            }
        } else if (id == R.id.nav_trackurl_details) {
            if (!(fragmentManager.findFragmentByTag("TrackingURL") instanceof TrackUrlFragment)) {
                clearBackstack();
                setHeading(resources.getString(R.string.drawer_turl));
                TrackUrlFragment fragment = new TrackUrlFragment();
                if (getCurrentFragment() != null) {
                    fragment.setTargetFragment(getCurrentFragment(), 101);
                } else {
                    Log.e("null", "current fragment");
                }
                addFragment(fragment, "TrackingURL");
            }
        } else if (id == R.id.nav_payment) {
            if (!(fragmentManager.findFragmentByTag("Payment") instanceof PaymentFragment)) {
                clearBackstack();
                setHeading(resources.getString(R.string.drawer_payment));
                PaymentFragment fragment = new PaymentFragment();
                if (getCurrentFragment() != null) {
                    fragment.setTargetFragment(getCurrentFragment(), 101);
                } else {
                    Log.e("null", "current fragment");
                }
                addFragment(fragment, "Payment");
            }
        } else if (id == R.id.nav_insurance) {
            // Opens an external view intent for a messaging link, with the phone number and
            // request text filled into the format string; no fragment or heading changes.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(String.format("https://api.whatsapp.com/send?phone=%s&text=%s", "910000000000", "I want Insurance. Please call me")));
            startActivity(intent);
        }

        // The drawer closes for every item, including logout and the external link, and returning
        // true marks the selection as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void clearBackstack() {
        // One screen at a time, the top first, so each closes while the screen it came from is still there
        while (fragmentManager.getBackStackEntryCount() > 0) {
            // Each immediate pop runs synchronously and fires the back-stack listener, so after
            // the loop the summary is on top with its heading restored.
            fragmentManager.popBackStackImmediate();
        }
    }


    private void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace removes whatever the container holds and commits asynchronously; used only for
        // the base screen, so this entry never goes on the back stack.
        transaction.replace(R.id.container, fragment, tag);
        transaction.commit();
    }

    public void addFragment(Fragment fragment, String tag) {
        // The back-stack entry is named after the fragment's class, so a class can have at most
        // one entry. Popping to that name (flag 0 keeps the entry itself) brings an existing
        // instance back to the top and returns true, and the new instance is then dropped without
        // being added.
        if (!fragmentManager.popBackStackImmediate(fragment.getClass().getName(), 0)) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.container, fragment, tag);
            // Adding instead of replacing keeps the screen underneath alive, so popping this entry
            // shows the earlier fragment again without recreating it.
            ft.addToBackStack(fragment.getClass().getName());
            ft.commit();
        }
    }

    public void setHeading(String heading) {
        // Sets only the toolbar title; callers pass either localised resources or fixed text.
        centeredToolbar.setTitle(heading);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_profile) {
            // A tap on the header image opens the profile the same way as a drawer item: it does
            // nothing when a fragment tagged "PROFILE" already exists, and it closes the drawer in
            // both cases.
            if (!(fragmentManager.findFragmentByTag("PROFILE") instanceof ProfileFragment)) {
                clearBackstack();
                setHeading(resources.getString(R.string.drawer_profile));
                ProfileFragment fragment = new ProfileFragment();
                if (getCurrentFragment() != null) {
                    fragment.setTargetFragment(getCurrentFragment(), 101);
                } else {
                    Log.e("null", "current fragment");
                }
                addFragment(fragment, "PROFILE");
            }
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    private Fragment getCurrentFragment() {
        // Returns the first non-null fragment in the manager's list whose user-visible hint is
        // set, or null when the list is empty or none qualifies; callers link the new screen to it
        // with request code 101.
        List<Fragment> fragmentList = fragmentManager.getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment != null && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        return null;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button only hides the keyboard here; the call then falls through
            // to the default handling.
            case android.R.id.home:
                IOUtils.hideSoftKeyboard(DashboardActivity.this);
                Log.e("close", "key");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void logoutUser() {
        String accountId = mUserData.getAccountId();
        // The device id and token come from shared preferences; a missing value is passed through
        // as whatever AndroidHelper returns.
        String deviceId = AndroidHelper.getSharedPreferenceString(getApplicationContext(), "deviceId");
        String regId = AndroidHelper.getSharedPreferenceString(getApplicationContext(), "fcmtoken");
        // The deregister request is a GET whose query carries the token, account id and device id,
        // with fixed phone type and update flags.
        String url = Constants.DEREGISTER_USER + "key=YOUR_API_KEY&notification_regid=" + regId
                + "&gps_accountId=" + accountId + "&phone_deviceId=" + deviceId + "&phoneType=1&isUpdate=0";
        WebApis.ApiCall(getApplicationContext(), url, null, null, Request.Method.GET, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Log.d("driver logout", response.toString());
                // A substring check on the raw text runs before parsing, so only responses
                // mentioning "success" are handed to Gson, and anything else shows the failure
                // toast.
                if (response.toString().contains("success")) {
                    Gson gson = new Gson();
                    com.pelbenor.vts.api.response.Response res = gson.fromJson(response.toString(), com.pelbenor.vts.api.response.Response.class);
                    // The parsed result must equal "success" ignoring case; a response that only
                    // contains the word elsewhere shows no toast at all.
                    if (res.getApiResult().equalsIgnoreCase("success")) {
                        // The application context is used so the toast can still appear after the
                        // dashboard has finished.
                        Toast.makeText(DashboardActivity.this.getApplicationContext(), " Logout Successfully", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DashboardActivity.this.getApplicationContext(), "Something Went worng", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the user has already been sent to login and
                // their stored data cleared, whatever the outcome.
                VolleyLog.d("error", error);
            }
        });

    }
}
