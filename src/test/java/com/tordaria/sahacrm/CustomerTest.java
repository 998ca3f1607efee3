/*
 * Checks the customer screens reached from the Dashboard: the product list and its reload, an
 * empty list, docketing a service call with its spinners, brand chooser, photo and purchase date,
 * and the call-status list with its detail dialog. Each test logs in as CUSTOMER or as a freshly
 * verified number and waits on the UI through ScreenTestBase helpers. It then confirms what
 * reached the server by posting to it directly or by reloading the lists.
 */
package com.tordaria.sahacrm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.sahacrm.Ui.ActivityDashboard;
import com.tordaria.sahacrm.Ui.ActivitySignup;
import com.tordaria.sahacrm.Ui.BrandChooser.ActivityBrandChooser;
import com.tordaria.sahacrm.Ui.Customer.ActivityCustomerCallStatus;
import com.tordaria.sahacrm.Ui.Customer.ActivityCustomerDocketCall;
import com.tordaria.sahacrm.Ui.Customer.ActivityMyProducts;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CustomerTest extends ScreenTestBase {

    @Test
    public void myProductsListsTheCustomersProductsAndReloads() {
        ActivityDashboard dash = login(CUSTOMER);
        click(dash, R.id.myProductBtn);
        ActivityMyProducts products = next(dash, ActivityMyProducts.class);
        // Waits until the row appears, since the list fills only after a server reply.
        View row = row(products, R.id.recyclerProject, "Model: FL-12S");
        // The labels in shown line up index by index with the view ids in ids.
        String[] shown = {"Brand: Frostline", "Category: Air Conditioner", "Machine Type: Split",
                "Serial No: FL12S0001", "Warranty: IN Warranty", "Remark: Bedroom"};
        int[] ids = {R.id.brand, R.id.cat, R.id.machine_typ, R.id.serial_no, R.id.warranty, R.id.remark};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(row, ids[i]));
        }
        // Reload must show the progress bar straight away and then list the products again.
        click(products, R.id.reloadBtn);
        assertEquals(View.VISIBLE, products.findViewById(R.id.progressBar).getVisibility());
        row(products, R.id.recyclerProject, "Model: PA-250");
    }

    @Test
    public void customerWithNoProductsSeesTheNoDataView() {
        ActivityDashboard dash = verify(signUp(ActivitySignup.class, unique()));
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
        // Loading the list first keeps this screen open under the Dashboard, so it can be reloaded
        // after the docket is submitted.
        row(products, R.id.recyclerProject, "Model: FL-12S");
        ActivityCustomerDocketCall docket = openDocket(dash);
        // Spinner positions are indices into the loaded lists; category 1 is the one the call
        // status later reports as Air Conditioner.
        select(docket, R.id.spinnerCategory, 1);
        ActivityBrandChooser chooser = chooseBrand(docket, "Polar Air");
        ImageView logo = chooser.findViewById(R.id.recyclerView).findViewById(R.id.img);
        // The chooser's logo must finish loading as a bitmap before the test goes on.
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
        assertEquals("Polar Air", text(docket, R.id.brandChooser));
        select(docket, R.id.spinnerMachine, 2);
        select(docket, R.id.spinnerCall, 2);
        select(docket, R.id.spinnerWarranty, 1);
        // The photo row appears for warranty choice 1.
        assertEquals(View.VISIBLE, docket.findViewById(R.id.imgLayout).getVisibility());
        File photo = photo(docket, R.id.imageview);
        assertTrue(shows(docket, R.id.imageview));
        pickDate(docket, R.id.purchaseDate, LocalDate.of(2024, 3, 5));
        // The picked date is shown as day-month-year without zero padding.
        assertEquals("5-3-2024", text(docket, R.id.purchaseDate));
        // A unique model lets this call and this product be found among those from earlier runs.
        String model = "AC-" + unique();
        type(docket, R.id.model, model);
        type(docket, R.id.serial, "SN" + model);
        submit(docket);

        click(dash, R.id.callStatusBtn);
        ActivityCustomerCallStatus status = next(dash, ActivityCustomerCallStatus.class);
        View call = newest(status);
        assertEquals("Polar Air - Air Conditioner - (Repair)", text(call, R.id.brandcat));
        // The call number is shown as "# " plus the id, so substring(2) leaves the id that the
        // server query needs.
        JSONObject details = post("show_data_agnst_call_id", "call_id", text(call, R.id.callno).substring(2));
        assertEquals(model, details.getString("model"));
        assertEquals("5-3-2024", details.getString("pdt"));
        // The stored photo, downloaded from the returned path, must match the picked file byte for
        // byte.
        try (InputStream in = new URL(details.getString("path")).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
        click(products, R.id.reloadBtn);
        // The docketed machine must now appear among the customer's products, with the chosen
        // machine type and warranty.
        View product = row(products, R.id.recyclerProject, "Model: " + model);
        assertEquals("Machine Type: Split", text(product, R.id.machine_typ));
        assertEquals("Warranty: IN Warranty", text(product, R.id.warranty));
    }

    @Test
    public void docketNamesEachMissingChoiceAndShowsRowsByChoice() {
        ActivityCustomerDocketCall docket = openDocket(login(CUSTOMER));
        View machine = docket.findViewById(R.id.machineContent), photo = docket.findViewById(R.id.imgLayout);
        // Each submit names the first missing choice, in the order category, brand, machine type,
        // call type, warranty.
        assertEquals("Please select category", submitToast(docket));
        select(docket, R.id.spinnerCategory, 1);
        assertEquals(View.VISIBLE, machine.getVisibility());
        assertEquals("Please select brand", submitToast(docket));
        chooseBrand(docket, "Frostline");
        assertEquals("Please select machine type", submitToast(docket));
        // Category 2 hides the machine row, so machine type is no longer asked for.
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
    public void submitAfterTheListsFailedToLoadAsksForACategory() throws Exception {
        ActivityDashboard dash = login(CUSTOMER);
        whileListsFail(() -> {
            click(dash, R.id.docketBtn);
            ActivityCustomerDocketCall docket = next(dash, ActivityCustomerDocketCall.class);
            // Waits until the latest dialog has closed after the failed loads.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // With no lists loaded, nothing can be selected, so the first check still fails.
            assertEquals("Please select category", submitToast(docket));
        });
    }

    @Test
    public void callStatusShowsTheCallsDetailsAndMarksItViewed() {
        ActivityDashboard dash = login(CUSTOMER);
        ActivityCustomerDocketCall docket = openDocket(dash);
        select(docket, R.id.spinnerCategory, 2);
        chooseBrand(docket, "Coolmax");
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
        // A new call starts with the not-viewed background.
        assertEquals(color(R.color.notviewed), background(call));
        Dialog details = tap(call);
        assertEquals(id, text(details, R.id.title));
        assertEquals(model, text(details, R.id.model));
        // Neither the done section nor the pending section shows for an allocated call.
        assertEquals(View.GONE, details.findViewById(R.id.doneLayout).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.pendingLayout).getVisibility());
        // Opening the details is expected to mark the call as viewed, after which the row turns to
        // the viewed colour; the reload then confirms that the mark was stored.
        waitFor(() -> background(call) == color(R.color.viewed));
        click(details, R.id.closeBtn);
        click(status, R.id.reloadBtn);
        View again = newest(status);
        assertEquals("# " + id, text(again, R.id.callno));
        assertEquals(color(R.color.viewed), background(again));
    }

    /**
     * Resolves a colour resource to the int value that background(...) is compared with.
     */
    static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    /** Waits for the list's row whose model line reads model. */
    static View row(Activity screen, int listId, String model) {
        RecyclerView list = screen.findViewById(listId);
        // A one-element array is used because the lambda can only capture effectively final
        // locals, yet it must hand back the row it finds.
        View[] found = new View[1];
        // Requires both that the list is visible and that a row's model view reads model.
        waitFor(() -> list.getVisibility() == View.VISIBLE && (found[0] = find(list, R.id.model, model)) != null);
        return found[0];
    }

    static ActivityCustomerDocketCall openDocket(ActivityDashboard dash) {
        click(dash, R.id.docketBtn);
        ActivityCustomerDocketCall docket = next(dash, ActivityCustomerDocketCall.class);
        // Returns only once the warranty spinner holds 4 entries, which is taken as the sign that
        // the lists have loaded before any select.
        waitFor(() -> ((Spinner) docket.findViewById(R.id.spinnerWarranty)).getCount() == 4);
        return docket;
    }
}
