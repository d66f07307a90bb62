package com.pelbenor.vts;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.activity.WelcomeActivity;
import com.pelbenor.vts.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against a fresh server stand-in on 127.0.0.1 (vts.server),
 * starting activities as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("vts.server", server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("vts.server");
    }

    /** Runs the main looper, where Volley and the image loader deliver, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity the app asked for last, if any; else returns the current one. */
    protected static Activity follow(Activity current) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return current;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Follows the activities the app starts until one of the given class shows. */
    protected static <T extends Activity> T reach(Activity from, Class<T> cls) {
        Activity[] shown = {from};
        waitUntil(() -> cls.isInstance(shown[0] = follow(shown[0])));
        return cls.cast(shown[0]);
    }

    /** Opens the app from its launcher; with a user name, signs in on the login screen. */
    protected static Activity launch(String user, String password) {
        Activity screen = follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        if (user != null) {
            ((EditText) screen.findViewById(R.id.edtUserName)).setText(user);
            ((EditText) screen.findViewById(R.id.edtPassword)).setText(password);
            screen.findViewById(R.id.btnLogin).performClick();
        }
        return screen;
    }

    /** Signs in through the launcher and the login screen and returns the dashboard. */
    protected static DashboardActivity signIn(String user, String password) {
        return reach(launch(user, password), DashboardActivity.class);
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of the dashboard's drawer and returns the screen on top. */
    protected static Fragment openDrawerItem(DashboardActivity dashboard, int id) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        return top(dashboard);
    }

    /** The screen on top of the dashboard. */
    protected static Fragment top(DashboardActivity dashboard) {
        idle();
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The text of the TextView with the id in a view tree, a screen or an activity. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Fragment screen, int id) {
        return text(screen.getView(), id);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The texts shown in a view tree, in order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
