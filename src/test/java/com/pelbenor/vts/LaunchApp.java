package com.pelbenor.vts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pelbenor.vts.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start: opens the app from its launcher activity under Robolectric against the server
 * stand-in, signs in with -Dvts.user and -Dvts.password when given, then prints the visible texts
 * of the screen it reaches and saves it as target/screen.png.
 *   mvn -B test -Dtest=LaunchApp -Dvts.user=demo -Dvts.password=demo123
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTestBase {

    @Test
    public void launch() throws Exception {
        String user = System.getProperty("vts.user");
        Activity[] screen = {launch(user, System.getProperty("vts.password"))};
        // Follows the screens the app opens until it has been quiet for a second and no sign-in is
        // under way (the login screen without a next screen or message yet, or a progress dialog)
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 120000;
        while (System.currentTimeMillis() - quietSince < 1000
                || System.currentTimeMillis() < deadline && signingIn(screen[0], user)) {
            Activity next = follow(screen[0]);
            if (next != screen[0]) {
                screen[0] = next;
                quietSince = System.currentTimeMillis();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = screen[0].getWindow().getDecorView();
        System.out.println("Screen: " + screen[0].getClass().getSimpleName());
        for (String text : visibleTexts(root)) {
            System.out.println("  " + text);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static boolean signingIn(Activity screen, String user) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing()
                || screen instanceof LoginActivity && user != null && ShadowToast.getTextOfLatestToast() == null;
    }
}
