package com.tordaria.sahacrm;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.tordaria.sahacrm.Ui.ActivityDashboard;
import com.tordaria.sahacrm.Ui.Admin.ActivityAdminCallList;
import com.tordaria.sahacrm.Ui.Admin.new_admin.ActivityNewAdmin;
import com.tordaria.sahacrm.Ui.Technician.new_allocated.ActivityNewAllocatedList;
import com.tordaria.sahacrm.Ui.Technician.new_allocated.ActivityUpdateProduct;
import com.tordaria.sahacrm.Ui.Technician.new_done.ActivityNewDone;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The technician's new allocated and done lists, updating a call's product, and the admin's call lists. */
public class NewListsAdminTest extends ScreenTestBase {

    /** Posts a form to the stand-in as another user would; the answer must not be an error. */
    static JSONObject post(String script, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sahacrm.root_url") + script + ".php")
                .openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.substring(1).getBytes(UTF_8));
        JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
        assertFalse(answer.toString(), answer.getBoolean("error"));
        return answer;
    }

    /** Dockets a call for customer: Air Conditioner, Polar Air, Window, Service, IN Warranty; returns its id. */
    static String docket(String customer, String model) throws Exception {
        return post("docket_calls", "unm", customer, "cat", "1", "brand", "2", "mtyp", "win", "call_type", "3",
                "w_type", "inw", "model", model, "serial_no", "SN" + model, "pdt", "5-6-2023", "remk", "Not cooling")
                .getString("call_id");
    }

    static String docketDone(String customer, String model) throws Exception {
        String id = docket(customer, model);
        post("done_by_tech", "call_id", id, "remk", "Gas refilled");
        return id;
    }

    static String unique() {
        return "M" + (100000 + new Random().nextInt(900000));
    }

    static <T extends Activity> T screen(String user, int item, Class<T> screen) {
        ActivityDashboard dashboard = login(user);
        click(dashboard, item);
        return next(dashboard, screen);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView loaded(Activity list) {
        waitFor(() -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return list.findViewById(R.id.recyclerProject);
    }

    static View item(RecyclerView r, int i) {
        r.scrollToPosition(i);
        r.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1000, 2000);
        return r.findViewHolderForAdapterPosition(i).itemView;
    }

    static View row(RecyclerView r, String id) {
        for (int i = 0; r.getAdapter() != null && i < r.getAdapter().getItemCount(); i++) {
            if (text(item(r, i), R.id.callno).equals("# " + id)) {
                return item(r, i);
            }
        }
        return null;
    }

    static Dialog details(View row) {
        assertTrue(row.performClick());
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    static void offers(Dialog d, boolean done, boolean pending) {
        assertEquals(done, d.findViewById(R.id.doneLayout).getVisibility() == View.VISIBLE);
        assertEquals(pending, d.findViewById(R.id.pendingLayout).getVisibility() == View.VISIBLE);
    }

    /** The product row of the call's details on a new list (done or admin). */
    static View product(Activity list, String id) {
        return item(details(row(loaded(list), id)).findViewById(R.id.recyclerView), 0);
    }

    /** Sends the Done or Pending remark dialog empty, then with a remark; returns the answer's message. */
    static String remark(Dialog details, int button, String title) {
        click(details.getWindow().getDecorView(), button);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(title, text(d, R.id.title));
        click(d.getWindow().getDecorView(), R.id.submitBtn);
        assertEquals("Please enter remark", String.valueOf(((EditText) d.findViewById(R.id.remark)).getError()));
        ((EditText) d.findViewById(R.id.remark)).setText("Checked on site");
        click(d.getWindow().getDecorView(), R.id.submitBtn);
        AlertDialog answer = dialog();
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        return message(answer);
    }

    @Test
    public void allocatedListShowsOpenCallsAndDoneOrPendingTakesTheRowOff() throws Exception {
        String done = docket(CUSTOMER, unique()), pending = docket(CUSTOMER, unique());
        ActivityNewAllocatedList list = screen(TECHNICIAN, R.id.allocatedBtn, ActivityNewAllocatedList.class);
        RecyclerView r = loaded(list);
        assertEquals("Total no. of calls - " + r.getAdapter().getItemCount(), text(list, R.id.total));
        View row = row(r, done);
        assertEquals("Anita Sen - (" + CUSTOMER + ")", text(row, R.id.brandcat));
        assertEquals("Allocated", text(row, R.id.stat));

        Dialog d = details(row);
        assertEquals(done, text(d, R.id.title));
        View product = item(d.findViewById(R.id.recyclerView), 0);
        assertEquals("Polar Air - Air Conditioner", text(product, R.id.val));
        assertEquals(View.GONE, product.findViewById(R.id.updateBtn).getVisibility());
        offers(d, true, true);
        assertEquals("Call done successfully", remark(d, R.id.doneBtn, "DONE"));
        assertNull(row(r, done));
        assertEquals("This call has been successfully moved to pending",
                remark(details(row(r, pending)), R.id.pendingBtn, "PENDING"));
        assertNull(row(r, pending));

        // fetched again: the done call is gone, the pending one is back, viewed, with Done but no Pending
        click(list, R.id.reloadBtn);
        r = loaded(list);
        assertNull(row(r, done));
        row = row(r, pending);
        assertEquals("Pending", text(row, R.id.stat));
        assertEquals(list.getColor(R.color.viewed),
                ((ColorDrawable) row.findViewById(R.id.content).getBackground()).getColor());
        offers(details(row), true, false);
    }

    @Test
    public void newDoneListShowsDoneCallsWithProductsAndNoDoneOrPending() throws Exception {
        String model = unique(), id = docketDone(CUSTOMER, model), open = docket(CUSTOMER, unique());
        ActivityNewDone list = screen(TECHNICIAN, R.id.newDoneBtn, ActivityNewDone.class);
        RecyclerView r = loaded(list);
        assertEquals("Total no. of calls - " + r.getAdapter().getItemCount(), text(list, R.id.total));
        assertNull(row(r, open));
        assertEquals("Done", text(row(r, id), R.id.stat));
        Dialog d = details(row(r, id));
        offers(d, false, false);
        View product = item(d.findViewById(R.id.recyclerView), 0);
        assertEquals("Model: " + model + " | Serial:SN" + model, text(product, R.id.info));
        assertEquals("TYPE: Service | IN Warranty", text(product, R.id.type));
        click(product, R.id.updateBtn);
        assertFalse(d.isShowing());
        ActivityUpdateProduct u = next(list, ActivityUpdateProduct.class);
        waitFor(() -> text(u, R.id.model).equals(model));
    }

    static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        idle();
    }

    static String selected(Activity a, int spinner) {
        return String.valueOf(((Spinner) a.findViewById(spinner)).getSelectedItem());
    }

    static void photo(Activity screen, int button) {
        click(screen, button);
        ShadowActivity.IntentForResult r = shadowOf(screen).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, r.intent).setup().get();
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://test/photo.png");
        shadowOf(crop.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(screen).receiveResult(r.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the crop and pick intents would stay queued for next()
        }
    }

    static boolean shows(Activity a, int image) {
        return ((ImageView) a.findViewById(image)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void updateProductIsPrefilledChecksEachFieldAndUpdatesTheLine() throws Exception {
        String model = unique(), id = docketDone(CUSTOMER, model);
        ActivityNewDone list = screen(TECHNICIAN, R.id.newDoneBtn, ActivityNewDone.class);
        click(product(list, id), R.id.updateBtn);
        ActivityUpdateProduct u = next(list, ActivityUpdateProduct.class);
        waitFor(() -> text(u, R.id.model).equals(model));
        idle();
        assertEquals("Air Conditioner|Polar Air|Window|Service|SN" + model + "|5-6-2023",
                String.join("|", selected(u, R.id.spinnerProduct), selected(u, R.id.spinnerBrand),
                        selected(u, R.id.spinnerMachine), selected(u, R.id.spinnerCallType), text(u, R.id.serial),
                        text(u, R.id.pdate)));
        assertEquals(View.VISIBLE, u.findViewById(R.id.imgLayout).getVisibility());
        assertEquals(View.VISIBLE, u.findViewById(R.id.machineContent).getVisibility());

        // each missing field, in the order the screen checks them; the photo is needed IN Warranty
        Runnable[] clear = {() -> type(u, R.id.model, ""), () -> select(u, R.id.spinnerBrand, 0),
                () -> type(u, R.id.pdate, ""), () -> select(u, R.id.spinnerProduct, 0),
                () -> select(u, R.id.spinnerCallType, 0), () -> select(u, R.id.spinnerMachine, 0),
                () -> type(u, R.id.serial, ""), () -> { }};
        Runnable[] refill = {() -> type(u, R.id.model, model), () -> select(u, R.id.spinnerBrand, 2),
                () -> type(u, R.id.pdate, "5-6-2023"), () -> select(u, R.id.spinnerProduct, 1),
                () -> select(u, R.id.spinnerCallType, 3), () -> select(u, R.id.spinnerMachine, 1),
                () -> type(u, R.id.serial, "SN" + model), () -> { }};
        String[] messages = {"Please enter model", "Please select brand", "Please enter purchase date",
                "Please select product", "Please select call type", "Please select machine type",
                "Please enter serial number", "Please upload invoice image"};
        for (int i = 0; i < messages.length; i++) {
            clear[i].run();
            click(u, R.id.submitBtn);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            refill[i].run();
        }

        photo(u, R.id.upDoc1);
        photo(u, R.id.upDoc2);
        assertTrue(shows(u, R.id.imgDoc1) && shows(u, R.id.imgDoc2));
        String newModel = unique();
        type(u, R.id.model, newModel);
        type(u, R.id.serial, "NEW" + newModel);
        select(u, R.id.spinnerBrand, 3);
        click(u, R.id.submitBtn);
        AlertDialog ok = dialog();
        assertEquals("You have successfully submitted this call docket application.", message(ok));
        ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(u.isFinishing());

        // the list shows the new product line, and the update screen keeps its photo
        list = screen(TECHNICIAN, R.id.newDoneBtn, ActivityNewDone.class);
        View product = product(list, id);
        assertEquals("Coolmax - Air Conditioner", text(product, R.id.val));
        assertEquals("Model: " + newModel + " | Serial:NEW" + newModel, text(product, R.id.info));
        click(product, R.id.updateBtn);
        ActivityUpdateProduct again = next(list, ActivityUpdateProduct.class);
        waitFor(() -> { // Picasso sends its result on a delayed message: let the clock run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return shows(again, R.id.imgDoc1);
        });
    }

    static void date(Activity list, LocalDate day) {
        click(list, R.id.tdt);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(day.getDayOfMonth() + "-" + day.getMonthValue() + "-" + day.getYear(), text(list, R.id.tdt));
    }

    static void staff(Dialog d) {
        assertEquals("Allocated|Suman Pal", text(d, R.id.stat) + "|" + text(d, R.id.techname));
        offers(d, false, false);
    }

    @Test
    public void adminListsShowEveryCallWithoutDoneOrPendingAndFetchAgain() throws Exception {
        String model = unique(), done = docketDone(DEALERS_CUSTOMER, unique()), id = docket(CUSTOMER, model);
        ActivityAdminCallList list = screen(ADMIN, R.id.adminCallListBtn, ActivityAdminCallList.class);
        RecyclerView r = loaded(list);
        assertEquals("Done", text(row(r, done), R.id.stat));
        assertEquals("Polar Air - Air Conditioner - (Service)", text(row(r, id), R.id.brandcat));
        staff(details(row(r, id)));
        String later = docket(CUSTOMER, unique());
        assertNull(row(r, later));
        click(list, R.id.reloadBtn);
        assertNotNull(row(loaded(list), later));

        ActivityNewAdmin admin = screen(ADMIN, R.id.newAdminBtn, ActivityNewAdmin.class);
        r = loaded(admin);
        assertEquals("Total no. of calls - " + r.getAdapter().getItemCount(), text(admin, R.id.total));
        assertEquals("Done", text(row(r, done), R.id.stat));
        Dialog d = details(row(r, id));
        staff(d);
        assertEquals("Model: " + model + " | Serial:SN" + model,
                text(item(d.findViewById(R.id.recyclerView), 0), R.id.info));
        click(d.getWindow().getDecorView(), R.id.closeBtn);
        // the calls are dated today: none up to yesterday, then today's again, and Reload fetches anew
        date(admin, LocalDate.now().minusDays(1));
        assertNull(row(loaded(admin), id));
        assertEquals(View.VISIBLE, admin.findViewById(R.id.noData).getVisibility());
        date(admin, LocalDate.now());
        assertNotNull(row(loaded(admin), id));
        later = docket(CUSTOMER, unique());
        click(admin, R.id.reloadBtn);
        assertNotNull(row(loaded(admin), later));
    }
}
