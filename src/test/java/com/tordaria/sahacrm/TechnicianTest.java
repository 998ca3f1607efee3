/*
 * Drives the technician screens end to end in Robolectric against the app's server. Each test
 * dockets a fresh call with a model made unique by System.nanoTime(), logs in as TECHNICIAN and
 * opens a list from the dashboard. It then checks rows, the details dialog, the pending and done
 * forms, and part receipt against what the server answers next. The static helpers are shared by
 * all tests. settle blocks until the app's Volley queue is empty, and list clicks a dashboard
 * button, takes the screen it starts and waits for that screen's first load.
 */
package com.tordaria.sahacrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.tordaria.sahacrm.Ui.ActivityDashboard;
import com.tordaria.sahacrm.Ui.Technician.ActivityDoneCall;
import com.tordaria.sahacrm.Ui.Technician.ActivityDonePendingList;
import com.tordaria.sahacrm.Ui.Technician.ActivityPartReceive;
import com.tordaria.sahacrm.Ui.Technician.ActivityTechnicianCallStatus;
import com.tordaria.sahacrm.UtilHelper.RequestHandler;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TechnicianTest extends ScreenTestBase {

    @Test
    public void allocatedCallsByDateDetailsViewedAndPending() throws Exception {
        // A new allocated call whose model no other test uses. Its id is the text that rows show
        // after "# ".
        String id = docket("2", "", "owa", "AL-" + System.nanoTime(), "");
        ActivityTechnicianCallStatus list = list(login(TECHNICIAN), R.id.techCallStatusBtn, ActivityTechnicianCallStatus.class);
        RecyclerView rows = list.findViewById(R.id.recyclerProject);
        // The count is read after settle, so it already includes the call just docketed; later
        // checks are measured against it.
        int count = rows.getAdapter().getItemCount();
        assertEquals("Total no. of calls - " + count, text(list, R.id.total));
        LocalDate yesterday = LocalDate.now().minusDays(1); // every call is dated today
        pickDate(list, R.id.tdt, yesterday);
        // Waits for whatever request the date change started before the list is read.
        settle();
        // The field shows day-month-year without zero padding; for example, 5 March 2024 reads
        // "5-3-2024".
        assertEquals(yesterday.getDayOfMonth() + "-" + yesterday.getMonthValue() + "-" + yesterday.getYear(),
                text(list, R.id.tdt));
        // No call is dated yesterday, so the no-data view shows and the total line is gone rather
        // than reading zero.
        assertEquals(View.VISIBLE, list.findViewById(R.id.noData).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.total).getVisibility());
        pickDate(list, R.id.tdt, LocalDate.now());
        settle();
        // find returns the row whose callno text matches, or null when there is none, which later
        // asserts rely on.
        View row = find(rows, R.id.callno, "# " + id);
        Dialog details = tap(row);
        assertEquals(id, text(details, R.id.title));
        assertEquals(View.VISIBLE, details.findViewById(R.id.doneLayout).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.pendingLayout).getVisibility());
        // Tapping a row marks the call viewed on the server, and the row turns the viewed colour
        // only after the answer arrives, so this polls instead of asserting once.
        waitFor(() -> background(row) == list.getColor(R.color.viewed));

        click(details, R.id.pendingBtn);
        View pending = details();
        TextView remark = pending.findViewById(R.id.remark), model = pending.findViewById(R.id.model);
        // Submit checks remark before model: each empty field puts its error on itself and stops
        // the submit, so both must be filled before the call moves.
        click(pending, R.id.submitBtn);
        assertEquals("Please enter remark", remark.getError());
        remark.setText("customer away");
        click(pending, R.id.submitBtn);
        assertEquals("Please enter model", model.getError());
        model.setText("PM-7");
        click(pending, R.id.submitBtn);
        assertEquals("This call has been successfully moved to pending", message(dialog()));
        // The row leaves the adapter as soon as the success dialog shows, so the count drops by
        // one without a reload.
        assertEquals(count - 1, rows.getAdapter().getItemCount());
        assertNull(find(rows, R.id.callno, "# " + id));

        click(list, R.id.reloadBtn); // pending on the stand-in, still allocated: no more Pending
        settle();
        details = tap(find(rows, R.id.callno, "# " + id));
        // After the reload, the row carries the pending state, remark and model just sent. Its
        // details hide the Pending section, so the call cannot be pended twice.
        assertEquals("Pending|customer away|PM-7", text(details, R.id.stat) + "|" + text(details, R.id.remark) + "|"
                + text(details, R.id.model));
        assertEquals(View.GONE, details.findViewById(R.id.pendingLayout).getVisibility());
        // Drains the requests started by reopening the details, so none is still in flight when
        // the test ends.
        settle();
    }

    @Test
    public void doneFormPrefillsSendsPhotosAndTheCallMovesToTheDoneList() throws Exception {
        String model = "DN-" + System.nanoTime();
        String id = docket("1", "spl", "amc", model, "brand1.png"); // a photo kept on the stand-in
        ActivityDashboard dashboard = login(TECHNICIAN);
        ActivityTechnicianCallStatus list = list(dashboard, R.id.techCallStatusBtn, ActivityTechnicianCallStatus.class);
        RecyclerView rows = list.findViewById(R.id.recyclerProject);
        // The Done button lives in the row's details dialog, and it starts ActivityDoneCall for
        // that call.
        click(tap(find(rows, R.id.callno, "# " + id)), R.id.doneBtn);
        ActivityDoneCall form = next(list, ActivityDoneCall.class);
        // The form loads its spinner lists and the call's saved data over the network; settle lets
        // both arrive before the prefill is checked.
        settle();
        int[] spinners = {R.id.spinnerProduct, R.id.spinnerBrand, R.id.spinnerMachine, R.id.spinnerCallType};
        String[] values = {"Air Conditioner", "Polar Air", "Split", "Service"};
        for (int i = 0; i < spinners.length; i++) {
            assertEquals(values[i], selected(form, spinners[i]));
        }
        // These are the model, the serial (the model plus "-SN") and the purchase date that docket
        // sent.
        assertEquals(model + "|" + model + "-SN|5-3-2024",
                text(form, R.id.model) + "|" + text(form, R.id.serial) + "|" + text(form, R.id.pdate));
        // The saved photo is fetched asynchronously, so its image view is polled until it shows.
        waitFor(() -> shows(form, R.id.imgDoc1));
        // The docketed product shows the machine section. The next select proves that the section
        // follows the chosen product.
        assertEquals(View.VISIBLE, form.findViewById(R.id.machineContent).getVisibility());
        select(form, R.id.spinnerProduct, 2); // Refrigerator, mstat "0"
        assertEquals(View.GONE, form.findViewById(R.id.machineContent).getVisibility());

        // Fills the first and the last of the six photo slots.
        photo(form, R.id.upDoc1);
        photo(form, R.id.upDoc6);
        assertTrue(shows(form, R.id.imgDoc6));
        type(form, R.id.remark, "replaced capacitor");
        submit(form);
        // Reads the call back from the server to confirm that the newly sent first photo replaced
        // the .png that was docketed.
        assertTrue(post("show_data_agnst_call_id", "call_id", id).getString("path").endsWith(".jpg")); // photo 1 kept

        click(list, R.id.reloadBtn);
        settle();
        // A done call no longer appears in the allocated list.
        assertNull(find(rows, R.id.callno, "# " + id));
        // The same dashboard is still alive, so the done list opens from it without a new login.
        ActivityDonePendingList doneList = list(dashboard, R.id.doneBtn, ActivityDonePendingList.class);
        RecyclerView doneRows = doneList.findViewById(R.id.recyclerProject);
        assertEquals("Total no. of calls - " + doneRows.getAdapter().getItemCount(), text(doneList, R.id.total));
        Dialog details = tap(find(doneRows, R.id.callno, "# " + id));
        assertEquals("Done|replaced capacitor|Service", text(details, R.id.stat) + "|" + text(details, R.id.remark) + "|"
                + text(details, R.id.calltype));
        // A done call's details hide both the Done and the Pending actions.
        assertEquals(View.GONE, details.findViewById(R.id.doneLayout).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.pendingLayout).getVisibility());
    }

    @Test
    public void doneFormNamesEachMissingField() throws Exception {
        String id = docket("1", "win", "inw", "VM-" + System.nanoTime(), ""); // IN Warranty: invoice needed
        login(TECHNICIAN);
        // Opens the form directly with the extras the details dialog would pass; login must come
        // first so the form has a stored user.
        ActivityDoneCall form = Robolectric.buildActivity(ActivityDoneCall.class,
                new Intent().putExtra("call_id", id).putExtra("cmob", CUSTOMER)).setup().get();
        settle();
        // Every field is emptied and every spinner is put on position 0, so each check in the form
        // has something missing.
        type(form, R.id.model, "");
        type(form, R.id.serial, "");
        type(form, R.id.pdate, "");
        for (int spinner : new int[]{R.id.spinnerBrand, R.id.spinnerProduct, R.id.spinnerCallType, R.id.spinnerMachine}) {
            select(form, spinner, 0);
        }
        // Messages are listed in the order the form checks its fields. Each round submits, expects
        // the message for the first field still missing, and then fills only that field. Both
        // arrays must therefore follow the form's order: the first submit names model, and after
        // VM-1 is typed the next one names brand.
        String[] messages = {"Please enter model", "Please select brand", "Please enter purchase date",
                "Please select product", "Please select call type", "Please select machine type",
                "Please enter serial number", "Please upload invoice image"};
        Runnable[] fills = {() -> type(form, R.id.model, "VM-1"), () -> select(form, R.id.spinnerBrand, 1),
                () -> pickDate(form, R.id.pdate, LocalDate.of(2024, 1, 9)), () -> select(form, R.id.spinnerProduct, 1),
                () -> select(form, R.id.spinnerCallType, 1), () -> select(form, R.id.spinnerMachine, 1),
                () -> type(form, R.id.serial, "VM-1-SN"), () -> photo(form, R.id.upDoc1)};
        for (int i = 0; i < messages.length; i++) {
            assertEquals(messages[i], submitToast(form));
            fills[i].run();
        }
        // The picked date 2024-01-09 is shown unpadded as "9-1-2024".
        assertEquals("9-1-2024", text(form, R.id.pdate));
        click(form, R.id.submitBtn);
        // With every field filled, submit opens a dialog titled with the success text instead of
        // showing a toast.
        assertEquals("Successfully Submitted", String.valueOf(shadowOf(dialog()).getTitle()));
    }

    @Test
    public void pendingListRowsAndPendingTheLastRowShowsItsOwnNoDataView() throws Exception {
        String id = docket("3", "", "owa", "PL-" + System.nanoTime(), "");
        // The call is moved to pending directly on the server before the list opens, so it appears
        // among the pending rows.
        post("pending", "call_id", id, "remark", "part on order", "model", "PL-1", "serial", "");
        ActivityDonePendingList list = list(login(TECHNICIAN), R.id.pendingBtn, ActivityDonePendingList.class);
        RecyclerView rows = list.findViewById(R.id.recyclerProject);
        assertEquals("Total no. of calls - " + rows.getAdapter().getItemCount(), text(list, R.id.total));
        Dialog details = tap(find(rows, R.id.callno, "# " + id));
        assertEquals("part on order", text(details, R.id.remark));
        // A row that is already pending hides its Pending section in the details dialog.
        assertEquals(View.GONE, details.findViewById(R.id.pendingLayout).getVisibility());

        // Pending (hidden on rows already pending) on every row: the last removal shows this screen's
        // no-data view, whether ActivityTechnicianCallStatus was opened before in this sandbox or never
        rows.setItemAnimator(null);
        // Each round removes one row from the adapter, so the loop ends when the last row is gone.
        while (rows.getAdapter().getItemCount() > 0) {
            click(tap(find(rows, R.id.callno, null)), R.id.pendingBtn);
            View pending = details();
            ((TextView) pending.findViewById(R.id.remark)).setText("part on order");
            ((TextView) pending.findViewById(R.id.model)).setText("PL-1");
            click(pending, R.id.submitBtn);
            AlertDialog moved = dialog();
            assertEquals("This call has been successfully moved to pending", message(moved));
            // Dismissed so it does not stay on top for the next round.
            moved.dismiss();
        }
        // Once the last row is removed, this screen's own no-data view shows and the list itself
        // is gone.
        assertEquals(View.VISIBLE, list.findViewById(R.id.noData).getVisibility());
        assertEquals(View.GONE, rows.getVisibility());
    }

    @Test
    public void receivePartConfirmsHidesItsButtonAndAStaleSecondReceiveShowsTheRefusal() {
        ActivityDashboard dashboard = login(TECHNICIAN);
        // Two copies of the part screen load the same part list. The second one is later used as
        // the stale screen.
        ActivityPartReceive screen = list(dashboard, R.id.partReceiveBtn, ActivityPartReceive.class);
        ActivityPartReceive stale = list(dashboard, R.id.partReceiveBtn, ActivityPartReceive.class);
        RecyclerView rows = screen.findViewById(R.id.recyclerProject);
        // A null text takes a part row whichever its code; its code is kept to find the same part
        // again.
        View part = find(rows, R.id.part_code, null), receive = part.findViewById(R.id.receiveBtn);
        String code = text(part, R.id.part_code);
        receive.performClick();
        AlertDialog confirm = dialog();
        assertEquals("Do you want to receive this part?", message(confirm));
        yes(confirm);
        // The receive button hides only after the server accepts, so this polls for it.
        waitFor(() -> receive.getVisibility() == View.GONE);
        assertEquals("Product Received Successfully", ShadowToast.getTextOfLatestToast());

        // The stale copy still lists the part. Receiving it again reaches the server, which
        // refuses, and the refusal shows in a dialog.
        click(find(stale.findViewById(R.id.recyclerProject), R.id.part_code, code), R.id.receiveBtn);
        yes(dialog());
        assertEquals("This part has already been received", message(dialog()));
        click(screen, R.id.reloadBtn);
        settle();
        // After a reload the received part is no longer listed.
        assertNull(find(rows, R.id.part_code, code));
    }

    /** Dockets a call (allocated to the seeded technician) as the customer, straight on the stand-in. */
    static String docket(String cat, String mtyp, String wtype, String model, String file) throws Exception {
        // Forwards to the base-class docket with the customer's fields. The fixed serial
        // model+"-SN" and date "5-3-2024" are what the done-form test expects to find prefilled.
        return docket(CUSTOMER, model, "cat", cat, "mtyp", mtyp, "w_type", wtype, "serial_no", model + "-SN",
                "pdt", "5-3-2024", "remk", "noisy", "file", file);
    }

    /** Waits until the app's Volley queue has delivered every answer. */
    static void settle() {
        // idle runs the tasks already queued on the main thread first, so requests they add are in
        // the queue before it is polled.
        idle();
        waitFor(() -> {
            try {
                // Reflection reaches the private RequestQueue of the RequestHandler singleton and
                // its set of current requests. Volley keeps a request in that set until the
                // request finishes, which happens after its response has been delivered.
                Field q = RequestHandler.class.getDeclaredField("mRequestQueue");
                Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
                q.setAccessible(true);
                current.setAccessible(true);
                Set<?> requests = (Set<?>) current.get(q.get(RequestHandler.getInstance(RuntimeEnvironment.getApplication())));
                // Volley changes this set only while holding its lock, so reading it under the
                // same lock avoids reading it mid-change.
                synchronized (requests) {
                    return requests.isEmpty();
                }
            } catch (ReflectiveOperationException e) {
                // A missing field makes the test fail at once rather than leaving the wait
                // unresolved.
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Clicks a dashboard button, takes the activity it starts as type T, and waits for that
     * screen's first requests before returning it.
     */
    static <T extends Activity> T list(ActivityDashboard dashboard, int button, Class<T> screen) {
        click(dashboard, button);
        T list = next(dashboard, screen);
        settle();
        return list;
    }

    /** The content of the latest androidx dialog (the pending form). */
    static View details() {
        // The cast fails if the latest dialog is not an androidx AlertDialog, so this only suits
        // forms such as the pending one.
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // closeBtn is looked up only to reach the root view that holds the whole form.
        return d.findViewById(R.id.closeBtn).getRootView();
    }

    /** Clicks an AlertView's first action (Yes). */
    static void yes(AlertDialog d) {
        // The Yes action is taken to be the first child of the dialog's view. Its text is checked
        // before the click, so a changed layout fails here rather than clicking the wrong action.
        TextView yes = (TextView) ((ViewGroup) shadowOf(d).getView()).getChildAt(0);
        assertEquals("Yes", yes.getText().toString());
        yes.performClick();
    }
}
