package com.tordaria.sahacrm;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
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

import com.tordaria.sahacrm.Ui.ActivityDashboard;
import com.tordaria.sahacrm.Ui.ActivityOtpVerify;
import com.tordaria.sahacrm.Ui.ActivitySignup;
import com.tordaria.sahacrm.Ui.BrandChooser.ActivityBrandChooser;
import com.tordaria.sahacrm.Ui.Customer.ActivityCustomerCallStatus;
import com.tordaria.sahacrm.Ui.Customer.ActivityCustomerDocketCall;
import com.tordaria.sahacrm.Ui.Customer.ActivityMyProducts;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CustomerTest extends ScreenTestBase {

    @Test
    public void myProductsListsTheCustomersProductsAndReloads() {
        ActivityDashboard dash = login(CUSTOMER);
        click(dash, R.id.myProductBtn);
        ActivityMyProducts products = next(dash, ActivityMyProducts.class);
        View row = row(products, R.id.recyclerProject, "Model: FL-12S");
        String[] shown = {"Brand: Frostline", "Category: Air Conditioner", "Machine Type: Split",
                "Serial No: FL12S0001", "Warranty: IN Warranty", "Remark: Bedroom"};
        int[] ids = {R.id.brand, R.id.cat, R.id.machine_typ, R.id.serial_no, R.id.warranty, R.id.remark};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(row, ids[i]));
        }
        click(products, R.id.reloadBtn);
        assertEquals(View.VISIBLE, products.findViewById(R.id.progressBar).getVisibility());
        row(products, R.id.recyclerProject, "Model: PA-250");
    }

    @Test
    public void customerWithNoProductsSeesTheNoDataView() {
        ActivitySignup signup = open(ActivitySignup.class);
        type(signup, R.id.fnm, "New Customer");
        type(signup, R.id.mobile, unique());
        type(signup, R.id.addr, "3 New Road");
        click(signup, R.id.registerBtn);
        ActivityOtpVerify otp = next(signup, ActivityOtpVerify.class);
        type(otp, R.id.txtOtp, otp.getIntent().getStringExtra("otp"));
        ActivityDashboard dash = next(otp, ActivityDashboard.class);
        click(dash, R.id.myProductBtn);
        ActivityMyProducts products = next(dash, ActivityMyProducts.class);
        waitFor(() -> products.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, products.findViewById(R.id.recyclerProject).getVisibility());
    }

    @Test
    public void docketedCallWithPhotoReachesTheServerCallStatusAndMyProducts() throws Exception {
        ActivityDashboard dash = login(CUSTOMER);
        click(dash, R.id.myProductBtn);
        ActivityMyProducts products = next(dash, ActivityMyProducts.class);
        row(products, R.id.recyclerProject, "Model: FL-12S");
        ActivityCustomerDocketCall docket = openDocket(dash);
        select(docket, R.id.spinnerCategory, 1);
        ActivityBrandChooser chooser = chooseBrand(docket, 1);
        ImageView logo = chooser.findViewById(R.id.recyclerView).findViewById(R.id.img);
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
        assertEquals("Polar Air", text(docket, R.id.brandChooser));
        select(docket, R.id.spinnerMachine, 2);
        select(docket, R.id.spinnerCall, 2);
        select(docket, R.id.spinnerWarranty, 1);
        assertEquals(View.VISIBLE, docket.findViewById(R.id.imgLayout).getVisibility());
        File photo = cropPhoto(docket);
        assertTrue(((ImageView) docket.findViewById(R.id.imageview)).getDrawable() instanceof BitmapDrawable);
        click(docket, R.id.purchaseDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5-3-2024", text(docket, R.id.purchaseDate));
        String model = "AC-" + unique();
        type(docket, R.id.model, model);
        type(docket, R.id.serial, "SN" + model);
        submit(docket);

        click(dash, R.id.callStatusBtn);
        ActivityCustomerCallStatus status = next(dash, ActivityCustomerCallStatus.class);
        View call = newest(status);
        assertEquals("Polar Air - Air Conditioner - (Repair)", text(call, R.id.brandcat));
        JSONObject details = post("show_data_agnst_call_id", "call_id=" + text(call, R.id.callno).substring(2));
        assertEquals(model, details.getString("model"));
        assertEquals("5-3-2024", details.getString("pdt"));
        try (InputStream in = new URL(details.getString("path")).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
        click(products, R.id.reloadBtn);
        View product = row(products, R.id.recyclerProject, "Model: " + model);
        assertEquals("Machine Type: Split", text(product, R.id.machine_typ));
        assertEquals("Warranty: IN Warranty", text(product, R.id.warranty));
    }

    @Test
    public void docketNamesEachMissingChoiceAndShowsRowsByChoice() {
        ActivityCustomerDocketCall docket = openDocket(login(CUSTOMER));
        View machine = docket.findViewById(R.id.machineContent), photo = docket.findViewById(R.id.imgLayout);
        assertEquals("Please select category", submitToast(docket));
        select(docket, R.id.spinnerCategory, 1);
        assertEquals(View.VISIBLE, machine.getVisibility());
        assertEquals("Please select brand", submitToast(docket));
        chooseBrand(docket, 0);
        assertEquals("Please select machine type", submitToast(docket));
        select(docket, R.id.spinnerCategory, 2);
        assertEquals(View.GONE, machine.getVisibility());
        assertEquals("Please select call type", submitToast(docket));
        select(docket, R.id.spinnerCall, 1);
        assertEquals("Please select warranty type", submitToast(docket));
        select(docket, R.id.spinnerWarranty, 1);
        assertEquals(View.VISIBLE, photo.getVisibility());
        select(docket, R.id.spinnerWarranty, 2);
        assertEquals(View.GONE, photo.getVisibility());
    }

    @Test
    public void callStatusShowsTheCallsDetailsAndMarksItViewed() {
        ActivityDashboard dash = login(CUSTOMER);
        ActivityCustomerDocketCall docket = openDocket(dash);
        select(docket, R.id.spinnerCategory, 2);
        chooseBrand(docket, 2);
        select(docket, R.id.spinnerCall, 3);
        select(docket, R.id.spinnerWarranty, 2);
        String model = "RF-" + unique();
        type(docket, R.id.model, model);
        submit(docket);
        click(dash, R.id.callStatusBtn);
        ActivityCustomerCallStatus status = next(dash, ActivityCustomerCallStatus.class);
        View call = newest(status);
        String id = text(call, R.id.callno).substring(2);
        assertEquals("Coolmax - Refrigerator - (Service)", text(call, R.id.brandcat));
        assertEquals("Allocated", text(call, R.id.stat));
        assertEquals(color(R.color.notviewed), background(call));
        assertTrue(call.performClick());
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(id, text(details.getWindow().getDecorView(), R.id.title));
        assertEquals(model, text(details.getWindow().getDecorView(), R.id.model));
        assertEquals(View.GONE, details.findViewById(R.id.doneLayout).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.pendingLayout).getVisibility());
        waitFor(() -> background(call) == color(R.color.viewed));
        assertTrue(details.findViewById(R.id.closeBtn).performClick());
        click(status, R.id.reloadBtn);
        View again = newest(status);
        assertEquals("# " + id, text(again, R.id.callno));
        assertEquals(color(R.color.viewed), background(again));
    }

    static String unique() {
        return String.valueOf(5560000000L + System.nanoTime() % 10000000L);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    static int background(View callRow) {
        return ((ColorDrawable) callRow.findViewById(R.id.content).getBackground()).getColor();
    }

    static View laidOutRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the list's row whose model line reads model. */
    static View row(Activity screen, int listId, String model) {
        RecyclerView list = screen.findViewById(listId);
        View[] found = new View[1];
        waitFor(() -> {
            if (list.getVisibility() != View.VISIBLE) {
                return false;
            }
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                View row = laidOutRow(list, i);
                if (model.equals(text(row, R.id.model))) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The customer's newest call. */
    static View newest(ActivityCustomerCallStatus status) {
        RecyclerView list = status.findViewById(R.id.recyclerProject);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        return laidOutRow(list, list.getAdapter().getItemCount() - 1);
    }

    static ActivityCustomerDocketCall openDocket(ActivityDashboard dash) {
        click(dash, R.id.docketBtn);
        ActivityCustomerDocketCall docket = next(dash, ActivityCustomerDocketCall.class);
        waitFor(() -> ((Spinner) docket.findViewById(R.id.spinnerWarranty)).getCount() == 4);
        return docket;
    }

    static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String submitToast(ActivityCustomerDocketCall docket) {
        click(docket, R.id.submitBtn);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a brand in the chooser's grid and hands its answer back. */
    static ActivityBrandChooser chooseBrand(ActivityCustomerDocketCall docket, int position) {
        click(docket, R.id.brandChooser);
        ShadowActivity.IntentForResult started = shadowOf(docket).getNextStartedActivityForResult();
        ActivityBrandChooser chooser = Robolectric.buildActivity(ActivityBrandChooser.class, started.intent)
                .setup().get();
        RecyclerView grid = chooser.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() == 3);
        View cell = laidOutRow(grid, position);
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(chooser.isFinishing());
        shadowOf(docket).receiveResult(started.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        return chooser;
    }

    /** Picks a photo through the crop stand-in; returns the cropped file. */
    static File cropPhoto(ActivityCustomerDocketCall docket) {
        click(docket, R.id.imageview);
        ShadowActivity.IntentForResult r = shadowOf(docket).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, r.intent).setup().get();
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://test/photo.png");
        shadowOf(crop.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent result = shadowOf(crop).getResultIntent();
        shadowOf(docket).receiveResult(r.intent, shadowOf(crop).getResultCode(), result);
        return new File(((Uri) result.getParcelableExtra("result")).getPath());
    }

    static void submit(ActivityCustomerDocketCall docket) {
        click(docket, R.id.submitBtn);
        AlertDialog done = dialog();
        assertEquals("You have successfully submitted this call docket application.", message(done));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(docket.isFinishing());
    }

    /** Asks the stand-in directly what it stored (a form POST). */
    static JSONObject post(String script, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("sahacrm.root_url") + script
                + ".php").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes(UTF_8));
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), UTF_8));
        }
    }
}
