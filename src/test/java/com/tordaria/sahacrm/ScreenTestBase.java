package com.tordaria.sahacrm;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.tordaria.sahacrm.Ui.ActivityDashboard;
import com.tordaria.sahacrm.Ui.ActivityLogin;
import com.tordaria.sahacrm.Ui.ActivityOtpVerify;
import com.tordaria.sahacrm.Ui.BrandChooser.ActivityBrandChooser;
import com.tordaria.sahacrm.UtilHelper.RequestHandler;
import com.tordaria.sahacrm.UtilHelper.SharedPrefManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Drives the real screens against the server's stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    /** Seeded users (stubs/server/src/main/resources/seed.json). */
    public static final String ADMIN = "5550000001", CUSTOMER = "5550000005", DEALER = "5550000010",
            DEALERS_CUSTOMER = "5550000011", TECHNICIAN = "5550000015";

    /**
     * Any mobile not listed gets the customer password, DEALERS_CUSTOMER included.
     */
    public static String password(String mobile) {
        return mobile.equals(ADMIN) ? "admin123" : mobile.equals(DEALER) ? "dealer123"
                : mobile.equals(TECHNICIAN) ? "tech123" : "cust123";
    }

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        // Picasso.get() takes its context from PicassoProvider, which is registered here under the
        // app's authority.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.tordaria.sahacrm.com.squareup.picasso");
        // the singletons would keep an earlier test's application, and its queue deliver late answers
        Object handler = field(RequestHandler.class, "mInstance").get(null);
        if (handler != null) {
            RequestQueue queue = (RequestQueue) field(RequestHandler.class, "mRequestQueue").get(handler);
            // Cancelling before stopping drops answers still owed to the previous test's screens.
            queue.cancelAll(request -> true);
            queue.stop();
        }
        // With the fields cleared, the next getInstance builds afresh around this test's
        // application.
        field(RequestHandler.class, "mInstance").set(null, null);
        field(SharedPrefManager.class, "mInstance").set(null, null);
        field(Picasso.class, "singleton").set(null, null);
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        // The fields are private, so they are reached by reflection.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs step while the stand-in answers cat.php, which fills the docket screens' lists, with an error. */
    public static void whileListsFail(Runnable step) throws Exception {
        JSONObject seed = (JSONObject) field(StubServer.class, "seed").get(null);
        // Without "catagory" the server answers cat.php with an error. The finally block puts it
        // back, so later tests see the full seed even if step fails.
        Object categories = seed.remove("catagory");
        try {
            step.run();
        } finally {
            seed.put("catagory", categories);
        }
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads; Picasso delivers late). */
    public static void waitFor(BooleanSupplier condition) {
        // Up to 15 seconds of wall time; a timeout fails the test through the assertion.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A real sleep gives the network threads time to deliver.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the clock moves as time passes
        }
    }

    /** Runs what the main looper has to do now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Waits for the activity to start another screen, checks which, and opens it. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Screens start the next one only after the server answers, so this waits for the start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent, so its extras reach the new screen. The old activity is
        // not finished here.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        // performClick returns false when no listener is set, so a dead button fails the test.
        assertTrue(root.findViewById(id).performClick());
    }

    public static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    public static void click(Dialog d, int id) {
        click(d.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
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
        // Both checks are needed: a dismissed earlier alert would still be the latest.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        return d;
    }

    public static String message(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    /** Selects the spinner's item at position and lets the screen react. */
    public static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // idle lets the selection listener run before the caller reads the screen.
        idle();
    }

    /** The spinner's selected item. */
    public static String selected(Activity a, int spinner) {
        return String.valueOf(((Spinner) a.findViewById(spinner)).getSelectedItem());
    }

    /** Whether the image view shows a bitmap (a picked photo, a loaded picture). */
    public static boolean shows(Activity a, int image) {
        return ((ImageView) a.findViewById(image)).getDrawable() instanceof BitmapDrawable;
    }

    /** Taps view id and picks the date in the date picker it opens. */
    public static void pickDate(Activity a, int id, LocalDate date) {
        click(a, id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0: June is 5.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A number no one has used: a new mobile (10 digits), a new model. */
    public static String unique() {
        // A "6" followed by nine zero-padded digits, always 10 characters, for example 6000004217.
        // Being random, a clash is unlikely but possible.
        return String.format("6%09d", new Random().nextInt(1_000_000_000));
    }

    /** Signs a new mobile up on the screen and returns the OTP screen it opens. */
    public static ActivityOtpVerify signUp(Class<? extends Activity> screen, String mobile) {
        Activity s = open(screen);
        type(s, R.id.fnm, "New Person");
        type(s, R.id.mobile, mobile);
        type(s, R.id.addr, "1 New Road");
        click(s, R.id.registerBtn);
        return next(s, ActivityOtpVerify.class);
    }

    /** Types the sign-up's own OTP and returns the Dashboard it opens. */
    public static ActivityDashboard verify(ActivityOtpVerify screen) {
        // Types the OTP from the intent extra the sign-up screen passed on.
        type(screen, R.id.txtOtp, screen.getIntent().getStringExtra("otp"));
        return next(screen, ActivityDashboard.class);
    }

    /** Taps Submit and returns the latest toast (the form's complaint). */
    public static String submitToast(Activity form) {
        click(form, R.id.submitBtn);
        // If this submit shows no toast, the text of an earlier one is returned.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps Submit, checks the success dialog and confirms it, which closes the form. */
    public static void submit(Activity form) {
        click(form, R.id.submitBtn);
        AlertDialog done = dialog();
        assertEquals("You have successfully submitted this call docket application.", message(done));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the success dialog finishes the form.
        assertTrue(form.isFinishing());
    }

    /** Lays the list out around its row at position and returns that row. */
    public static View item(RecyclerView list, int position) {
        // Views here have no real size, so the list is measured and laid out at a fixed 1000x2000.
        // Without that, the row at position has no view holder.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list's first row whose view id reads text (the first row for null), or null. */
    public static View find(RecyclerView list, int id, String text) {
        // A list with no adapter yet counts as empty. Each row is laid out in turn, so rows beyond
        // the first screen are found too.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = item(list, i);
            if (text == null || text.equals(text(row, id))) {
                return row;
            }
        }
        return null;
    }

    /** Waits for a call status screen's list and returns its newest (last) row. */
    public static View newest(Activity status) {
        RecyclerView list = status.findViewById(R.id.recyclerProject);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // The newest call is the last row.
        return item(list, list.getAdapter().getItemCount() - 1);
    }

    /** Taps a row and returns the (androidx) details dialog it opens. */
    public static Dialog tap(View row) {
        assertTrue(row.performClick());
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** The colour of a call row (R.color.viewed once its details were opened). */
    public static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.content).getBackground()).getColor();
    }

    /** Opens the brand chooser from the docket screen, taps the brand's tile and hands back its answer. */
    public static ActivityBrandChooser chooseBrand(Activity docket, String brand) {
        click(docket, R.id.brandChooser);
        ShadowActivity.IntentForResult r = shadowOf(docket).getNextStartedActivityForResult();
        // Draining this start keeps a later next() from taking the chooser for the screen it waits
        // for.
        shadowOf(docket).getNextStartedActivity(); // the same start, also kept in the started list
        ActivityBrandChooser chooser = Robolectric.buildActivity(ActivityBrandChooser.class, r.intent).setup().get();
        RecyclerView tiles = chooser.findViewById(R.id.recyclerView);
        waitFor(() -> tiles.getVisibility() == View.VISIBLE);
        View tile = find(tiles, R.id.title, brand);
        // The tile is tapped with touch events at its centre, in coordinates relative to the list.
        // A DOWN and an UP 50 ms later make the tap.
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        tiles.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        tiles.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(chooser.isFinishing());
        // Hands the chooser's result to the docket screen by hand.
        shadowOf(docket).receiveResult(r.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        return chooser;
    }

    /** Picks a fresh PNG through the crop stand-in for the photo button of screen; returns the cropped file. */
    public static File photo(Activity screen, int button) {
        click(screen, button);
        ShadowActivity.IntentForResult r = shadowOf(screen).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, r.intent).setup().get();
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x30 PNG, enough to decode as an image.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The URI carries the button id, so two photos on one screen get separate streams.
        Uri uri = Uri.parse("content://test/photo" + button + ".png");
        shadowOf(crop.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent result = shadowOf(crop).getResultIntent();
        shadowOf(screen).receiveResult(r.intent, shadowOf(crop).getResultCode(), result);
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the crop start would stay queued for next()
        }
        return new File(((Uri) result.getParcelableExtra("result")).getPath());
    }

    /** Posts name, value pairs as a form to script.php on the stand-in; the answer must not be an error. */
    public static JSONObject post(String script, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        // pairs must come in an even count; a name without a value throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], UTF_8));
        }
        // Appends script plus ".php" to the root URL property: "docket_calls" becomes root +
        // "docket_calls.php".
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sahacrm.root_url") + script + ".php")
                .openConnection();
        c.setDoOutput(true);
        // Drops the leading '&': "&a=1&b=2" is sent as "a=1&b=2".
        c.getOutputStream().write(form.substring(1).getBytes(UTF_8));
        JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
        // An answer with error true fails the test, with the whole answer as its message.
        assertFalse(answer.toString(), answer.getBoolean("error"));
        return answer;
    }

    /**
     * Dockets a call for customer straight on the stand-in (allocated to the seeded technician): Air Conditioner,
     * Polar Air, Window, Service, IN Warranty, serial "SN" + model, bought 5-6-2023, unless fields (name, value
     * pairs) say otherwise; returns its call id.
     */
    public static String docket(String customer, String model, String... fields) throws Exception {
        String[] defaults = {"unm", customer, "cat", "1", "brand", "2", "mtyp", "win", "call_type", "3", "w_type",
                "inw", "model", model, "serial_no", "SN" + model, "pdt", "5-6-2023", "remk", "Not cooling"};
        Map<String, String> form = new LinkedHashMap<>();
        // Entries in fields replace defaults with the same name. LinkedHashMap keeps the defaults'
        // order and adds new names after them.
        for (String[] pairs : new String[][]{defaults, fields}) {
            for (int i = 0; i < pairs.length; i += 2) {
                form.put(pairs[i], pairs[i + 1]);
            }
        }
        // Flattened back into name, value pairs for post().
        return post("docket_calls", form.entrySet().stream().flatMap(e -> Stream.of(e.getKey(), e.getValue()))
                .toArray(String[]::new)).getString("call_id");
    }
}
