package com.tordaria.sahacrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.tordaria.sahacrm.Ui.ActivityDashboard;
import com.tordaria.sahacrm.Ui.ActivityLogin;
import com.tordaria.sahacrm.UtilHelper.RequestHandler;
import com.tordaria.sahacrm.UtilHelper.SharedPrefManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Drives the real screens against the server's stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    /** Seeded users (stubs/server/src/main/resources/seed.json). */
    public static final String ADMIN = "5550000001", CUSTOMER = "5550000005", DEALER = "5550000010",
            DEALERS_CUSTOMER = "5550000011", TECHNICIAN = "5550000015";

    public static String password(String mobile) {
        return mobile.equals(ADMIN) ? "admin123" : mobile.equals(DEALER) ? "dealer123"
                : mobile.equals(TECHNICIAN) ? "tech123" : "cust123";
    }

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.tordaria.sahacrm.com.squareup.picasso");
        // the singletons would keep an earlier test's application, and its queue deliver late answers
        Object handler = field(RequestHandler.class, "mInstance").get(null);
        if (handler != null) {
            RequestQueue queue = (RequestQueue) field(RequestHandler.class, "mRequestQueue").get(handler);
            queue.cancelAll(request -> true);
            queue.stop();
        }
        field(RequestHandler.class, "mInstance").set(null, null);
        field(SharedPrefManager.class, "mInstance").set(null, null);
        field(Picasso.class, "singleton").set(null, null);
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads; Picasso delivers late). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the clock moves as time passes
        }
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Waits for the activity to start another screen, checks which, and opens it. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
    }

    public static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    public static ActivityDashboard login(String mobile) {
        ActivityLogin login = open(ActivityLogin.class);
        type(login, R.id.username, mobile);
        type(login, R.id.password, password(mobile));
        click(login, R.id.loginBtn);
        return next(login, ActivityDashboard.class);
    }

    /** Waits for a dialog (ShowErrorDialog, AlertView, uploaders) and returns it. */
    public static AlertDialog dialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        return d;
    }

    public static String message(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }
}
