/*
 * Calls are created directly on the stub server through form posts, allocated to the seeded
 * technician, and some are marked done by posting the technician's done remark. The screens are
 * then opened through a fresh login and a dashboard tap. Each list is read only after its progress
 * bar is gone, and rows are found by their call number. Tapping a row opens a details dialog,
 * whose Done and Pending sections and product rows are checked.
 */
package com.tordaria.sahacrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.sahacrm.Ui.ActivityDashboard;
import com.tordaria.sahacrm.Ui.Admin.ActivityAdminCallList;
import com.tordaria.sahacrm.Ui.Admin.new_admin.ActivityNewAdmin;
import com.tordaria.sahacrm.Ui.Technician.new_allocated.ActivityNewAllocatedList;
import com.tordaria.sahacrm.Ui.Technician.new_allocated.ActivityUpdateProduct;
import com.tordaria.sahacrm.Ui.Technician.new_done.ActivityNewDone;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The technician's new allocated and done lists, updating a call's product, and the admin's call lists. */
public class NewListsAdminTest extends ScreenTestBase {

    /**
     * Dockets a call and then posts the technician's done remark for it, so the call starts out
     * done. Returns its call id.
     */
    static String docketDone(String customer, String model) throws Exception {
        String id = docket(customer, model);
        post("done_by_tech", "call_id", id, "remk", "Gas refilled");
        return id;
    }

    /**
     * Logs the user in anew each time, taps the dashboard item, checks the class of the screen
     * that tap starts and opens it.
     */
    static <T extends Activity> T screen(String user, int item, Class<T> screen) {
        ActivityDashboard dashboard = login(user);
        click(dashboard, item);
        return next(dashboard, screen);
    }

    /**
     * A hidden progress bar marks the end of the list's fetch, so rows are read only after that.
     */
    static RecyclerView loaded(Activity list) {
        waitFor(() -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return list.findViewById(R.id.recyclerProject);
    }

    /**
     * Returns null when no row reads "# " plus the id, which the tests use to assert that a call
     * is absent.
     */
    static View row(RecyclerView r, String id) {
        return find(r, R.id.callno, "# " + id);
    }

    /**
     * Each flag tells whether the details dialog's Done or Pending section must be visible.
     */
    static void offers(Dialog d, boolean done, boolean pending) {
        assertEquals(done, d.findViewById(R.id.doneLayout).getVisibility() == View.VISIBLE);
        assertEquals(pending, d.findViewById(R.id.pendingLayout).getVisibility() == View.VISIBLE);
    }

    /** The product row of the call's details on a new list (done or admin). */
    static View product(Activity list, String id) {
        return item(tap(row(loaded(list), id)).findViewById(R.id.recyclerView), 0);
    }

    /** Sends the Done or Pending remark dialog empty, then with a remark; returns the answer's message. */
    static String remark(Dialog details, int button, String title) {
        click(details, button);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(title, text(d, R.id.title));
        // The first submit is empty and must only set the field's error. The second carries a
        // remark and gets the server's answer dialog.
        click(d, R.id.submitBtn);
        assertEquals("Please enter remark", String.valueOf(((EditText) d.findViewById(R.id.remark)).getError()));
        ((EditText) d.findViewById(R.id.remark)).setText("Checked on site");
        click(d, R.id.submitBtn);
        AlertDialog answer = dialog();
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The remark dialog must be closed once the answer is confirmed and the looper has run.
        assertFalse(d.isShowing());
        return message(answer);
    }

    @Test
    public void allocatedListShowsOpenCallsAndDoneOrPendingTakesTheRowOff() throws Exception {
        // Two fresh calls are allocated to the seeded technician: one is sent Done, the other
        // Pending.
        String done = docket(CUSTOMER, unique()), pending = docket(CUSTOMER, unique());
        ActivityNewAllocatedList list = screen(TECHNICIAN, R.id.allocatedBtn, ActivityNewAllocatedList.class);
        RecyclerView r = loaded(list);
        assertEquals("Total no. of calls - " + r.getAdapter().getItemCount(), text(list, R.id.total));
        View row = row(r, done);
        assertEquals("Anita Sen - (" + CUSTOMER + ")", text(row, R.id.brandcat));
        assertEquals("Allocated", text(row, R.id.stat));

        Dialog d = tap(row);
        assertEquals(done, text(d, R.id.title));
        View product = item(d.findViewById(R.id.recyclerView), 0);
        assertEquals("Polar Air - Air Conditioner", text(product, R.id.val));
        assertEquals(View.GONE, product.findViewById(R.id.updateBtn).getVisibility());
        offers(d, true, true);
        assertEquals("Call done successfully", remark(d, R.id.doneBtn, "DONE"));
        // The row leaves the list at once, before any refetch.
        assertNull(row(r, done));
        assertEquals("This call has been successfully moved to pending",
                remark(tap(row(r, pending)), R.id.pendingBtn, "PENDING"));
        assertNull(row(r, pending));

        // fetched again: the done call is gone, the pending one is back, viewed, with Done but no Pending
        click(list, R.id.reloadBtn);
        r = loaded(list);
        assertNull(row(r, done));
        row = row(r, pending);
        assertEquals("Pending", text(row, R.id.stat));
        assertEquals(list.getColor(R.color.viewed), background(row));
        offers(tap(row), true, false);
    }

    @Test
    public void newDoneListShowsDoneCallsWithProductsAndNoDoneOrPending() throws Exception {
        String model = unique(), id = docketDone(CUSTOMER, model), open = docket(CUSTOMER, unique());
        ActivityNewDone list = screen(TECHNICIAN, R.id.newDoneBtn, ActivityNewDone.class);
        RecyclerView r = loaded(list);
        assertEquals("Total no. of calls - " + r.getAdapter().getItemCount(), text(list, R.id.total));
        // A call that is only allocated must not appear on the done list.
        assertNull(row(r, open));
        assertEquals("Done", text(row(r, id), R.id.stat));
        Dialog d = tap(row(r, id));
        offers(d, false, false);
        View product = item(d.findViewById(R.id.recyclerView), 0);
        // The info line has no space after "Serial:". The type line shows the call type and
        // warranty the call was docketed with.
        assertEquals("Model: " + model + " | Serial:SN" + model, text(product, R.id.info));
        assertEquals("TYPE: Service | IN Warranty", text(product, R.id.type));
        // Updating closes the dialog and starts the update screen, whose model field fills
        // asynchronously.
        click(product, R.id.updateBtn);
        assertFalse(d.isShowing());
        ActivityUpdateProduct u = next(list, ActivityUpdateProduct.class);
        waitFor(() -> text(u, R.id.model).equals(model));
    }

    @Test
    public void updateProductIsPrefilledChecksEachFieldAndUpdatesTheLine() throws Exception {
        String model = unique(), id = docketDone(CUSTOMER, model);
        ActivityNewDone list = screen(TECHNICIAN, R.id.newDoneBtn, ActivityNewDone.class);
        click(product(list, id), R.id.updateBtn);
        ActivityUpdateProduct u = next(list, ActivityUpdateProduct.class);
        waitFor(() -> text(u, R.id.model).equals(model));
        // Once the model is there, idling lets the spinners settle on their prefilled choices.
        idle();
        assertEquals("Air Conditioner|Polar Air|Window|Service|SN" + model + "|5-6-2023",
                String.join("|", selected(u, R.id.spinnerProduct), selected(u, R.id.spinnerBrand),
                        selected(u, R.id.spinnerMachine), selected(u, R.id.spinnerCallType), text(u, R.id.serial),
                        text(u, R.id.pdate)));
        // The invoice photo row is visible for this IN Warranty call, and so is the machine type
        // section.
        assertEquals(View.VISIBLE, u.findViewById(R.id.imgLayout).getVisibility());
        assertEquals(View.VISIBLE, u.findViewById(R.id.machineContent).getVisibility());

        // each missing field, in the order the screen checks them; the photo is needed IN Warranty
        Runnable[] clear = {() -> type(u, R.id.model, ""), () -> select(u, R.id.spinnerBrand, 0),
                () -> type(u, R.id.pdate, ""), () -> select(u, R.id.spinnerProduct, 0),
                () -> select(u, R.id.spinnerCallType, 0), () -> select(u, R.id.spinnerMachine, 0),
                () -> type(u, R.id.serial, ""), () -> { }};
        // Step i clears one field, expects message i and restores the field, so each submit lacks
        // that field and the photo, and the field's message must win. The refill positions equal
        // the ids the call was docketed with (cat 1, brand 2, call_type 3). The last step changes
        // nothing, leaving the photo as the only gap.
        Runnable[] refill = {() -> type(u, R.id.model, model), () -> select(u, R.id.spinnerBrand, 2),
                () -> type(u, R.id.pdate, "5-6-2023"), () -> select(u, R.id.spinnerProduct, 1),
                () -> select(u, R.id.spinnerCallType, 3), () -> select(u, R.id.spinnerMachine, 1),
                () -> type(u, R.id.serial, "SN" + model), () -> { }};
        String[] messages = {"Please enter model", "Please select brand", "Please enter purchase date",
                "Please select product", "Please select call type", "Please select machine type",
                "Please enter serial number", "Please upload invoice image"};
        for (int i = 0; i < messages.length; i++) {
            clear[i].run();
            assertEquals(messages[i], submitToast(u));
            refill[i].run();
        }

        // Both document buttons go through the crop flow with a generated PNG, after which the
        // form is complete.
        photo(u, R.id.upDoc1);
        photo(u, R.id.upDoc2);
        assertTrue(shows(u, R.id.imgDoc1) && shows(u, R.id.imgDoc2));
        String newModel = unique();
        type(u, R.id.model, newModel);
        type(u, R.id.serial, "NEW" + newModel);
        select(u, R.id.spinnerBrand, 3);
        submit(u);

        // the list shows the new product line, and the update screen keeps its photo
        list = screen(TECHNICIAN, R.id.newDoneBtn, ActivityNewDone.class);
        View product = product(list, id);
        assertEquals("Coolmax - Air Conditioner", text(product, R.id.val));
        assertEquals("Model: " + newModel + " | Serial:NEW" + newModel, text(product, R.id.info));
        click(product, R.id.updateBtn);
        ActivityUpdateProduct again = next(list, ActivityUpdateProduct.class);
        // The kept photo loads asynchronously, so the test waits until it shows as a bitmap.
        waitFor(() -> shows(again, R.id.imgDoc1));
    }

    static void date(Activity list, LocalDate day) {
        pickDate(list, R.id.tdt, day);
        // The field reads day-month-year without zero padding: 5 June 2023 gives "5-6-2023".
        assertEquals(day.getDayOfMonth() + "-" + day.getMonthValue() + "-" + day.getYear(), text(list, R.id.tdt));
    }

    static void staff(Dialog d) {
        // Admin details show the allocated status and the seeded technician's name, and offer
        // neither Done nor Pending.
        assertEquals("Allocated|Suman Pal", text(d, R.id.stat) + "|" + text(d, R.id.techname));
        offers(d, false, false);
    }

    @Test
    public void adminListsShowEveryCallWithoutDoneOrPendingAndFetchAgain() throws Exception {
        // The done call belongs to the dealer's customer, so the admin list must show calls across
        // customers.
        String model = unique(), done = docketDone(DEALERS_CUSTOMER, unique()), id = docket(CUSTOMER, model);
        ActivityAdminCallList list = screen(ADMIN, R.id.adminCallListBtn, ActivityAdminCallList.class);
        RecyclerView r = loaded(list);
        assertEquals("Done", text(row(r, done), R.id.stat));
        assertEquals("Polar Air - Air Conditioner - (Service)", text(row(r, id), R.id.brandcat));
        staff(tap(row(r, id)));
        // A call docketed after the list has loaded stays absent until Reload refetches.
        String later = docket(CUSTOMER, unique());
        assertNull(row(r, later));
        click(list, R.id.reloadBtn);
        assertNotNull(row(loaded(list), later));

        ActivityNewAdmin admin = screen(ADMIN, R.id.newAdminBtn, ActivityNewAdmin.class);
        r = loaded(admin);
        assertEquals("Total no. of calls - " + r.getAdapter().getItemCount(), text(admin, R.id.total));
        assertEquals("Done", text(row(r, done), R.id.stat));
        Dialog d = tap(row(r, id));
        staff(d);
        assertEquals("Model: " + model + " | Serial:SN" + model,
                text(item(d.findViewById(R.id.recyclerView), 0), R.id.info));
        click(d, R.id.closeBtn);
        // the calls are dated today: none up to yesterday, then today's again, and Reload fetches anew
        date(admin, LocalDate.now().minusDays(1));
        // With yesterday picked, the list is empty and shows its no-data view.
        assertNull(row(loaded(admin), id));
        assertEquals(View.VISIBLE, admin.findViewById(R.id.noData).getVisibility());
        date(admin, LocalDate.now());
        assertNotNull(row(loaded(admin), id));
        later = docket(CUSTOMER, unique());
        // Reload refetches with today's date still picked, and the result now includes the later
        // call.
        click(admin, R.id.reloadBtn);
        assertNotNull(row(loaded(admin), later));
    }
}
