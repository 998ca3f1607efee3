/*
 * Checks the dealer's docket screen against the stub server. A docketed call must become the
 * newest call in both the dealer's and the chosen customer's call status lists. Submit must name
 * the first missing choice in a fixed order, the photo row must follow the warranty choice, and
 * submit must still answer after the lists fail to load. Spinners are chosen by their text, so
 * each test first waits for the lists to arrive.
 */
package com.tordaria.sahacrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import com.tordaria.sahacrm.Ui.ActivityDashboard;
import com.tordaria.sahacrm.Ui.Customer.ActivityCustomerCallStatus;
import com.tordaria.sahacrm.Ui.Dealer.ActivityDealerCallDocket;
import com.tordaria.sahacrm.UtilHelper.DBController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DealerTest extends ScreenTestBase {

    static Spinner spinner(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Selects the first position whose item equals the given text, through the base class's
     * positional select, which also idles the main looper so the screen reacts. A text that is not
     * in the spinner fails the test instead of leaving the selection unchanged.
     */
    static void select(Activity a, int id, String item) {
        Spinner s = spinner(a, id);
        for (int i = 0; i < s.getCount(); i++) {
            if (item.equals(s.getItemAtPosition(i))) {
                select(a, id, i);
                return;
            }
        }
        throw new AssertionError(item + " not in the spinner");
    }

    /** Opens the details of the newest call of a call status screen: its call id, customer and model. */
    static List<String> newestCall(Activity status) {
        Dialog details = tap(newest(status));
        List<String> shown = new ArrayList<>();
        // The id order fixes the list: index 0 is the call id, 1 the customer and 2 the model,
        // which the first test compares with subList(1, 3).
        for (int id : new int[]{R.id.title, R.id.cnm, R.id.model}) {
            shown.add(text(details, id));
        }
        return shown;
    }

    @Test
    public void dealerDocketsACallForItsCustomerShownInBothCallStatuses() {
        ActivityDashboard dashboard = login(DEALER);
        click(dashboard, R.id.dealerDocketBtn);
        ActivityDealerCallDocket docket = next(dashboard, ActivityDealerCallDocket.class);
        // The customer list arrives asynchronously and until then holds only its first entry, so a
        // count above one means it has loaded.
        waitFor(() -> spinner(docket, R.id.spinnerCustomer).getCount() > 1);
        Spinner customers = spinner(docket, R.id.spinnerCustomer);
        // Only the logged-in dealer's two customers follow the placeholder, and the count check
        // rules out any further entries.
        assertEquals(Arrays.asList("Select", "Bikash Roy (" + DEALERS_CUSTOMER + ")", "Meera Das (5550000012)"),
                Arrays.asList(customers.getItemAtPosition(0), customers.getItemAtPosition(1),
                        customers.getItemAtPosition(2)));
        assertEquals(3, customers.getCount());
        String model = "DLR-" + System.nanoTime();
        select(docket, R.id.spinnerCustomer, "Bikash Roy (" + DEALERS_CUSTOMER + ")");
        select(docket, R.id.spinnerCategory, "Refrigerator");
        // The brand comes from a separate chooser screen whose result is handed back to the
        // docket, so its text is checked on the chooser button.
        chooseBrand(docket, "Polar Air");
        assertEquals("Polar Air", text(docket, R.id.brandChooser));
        select(docket, R.id.spinnerMachine, "Split");
        select(docket, R.id.spinnerCall, "Repair");
        select(docket, R.id.spinnerWarranty, "AMC");
        type(docket, R.id.model, model);
        type(docket, R.id.serial, "SN-" + model);
        submit(docket);

        click(dashboard, R.id.dealerCallStatusBtn);
        List<String> call = newestCall(next(dashboard, ActivityCustomerCallStatus.class));
        assertEquals(Arrays.asList("Bikash Roy", model), call.subList(1, 3));
        // Logging in as the customer the call was docketed for must show the same call id, name
        // and model as that customer's newest call. This shows the call is recorded for the
        // customer, not only for the dealer.
        ActivityDashboard customer = login(DEALERS_CUSTOMER);
        click(customer, R.id.callStatusBtn);
        assertEquals(call, newestCall(next(customer, ActivityCustomerCallStatus.class)));
    }

    @Test
    public void eachMissingChoiceShowsItsMessageInOrderAndInWarrantyShowsThePhotoRow() {
        // Writes the dealer's record straight into the local database, since the docket screen is
        // opened directly below without a login.
        new DBController(RuntimeEnvironment.getApplication()).insertPersonal(DEALER, "3", "Ravi Traders", DEALER, "",
                password(DEALER), "", "", "10", "1", "");
        ActivityDealerCallDocket docket = open(ActivityDealerCallDocket.class);
        waitFor(() -> spinner(docket, R.id.spinnerWarranty).getCount() > 1);
        // Each submit names only the first missing choice, so filling the choices one at a time in
        // this order pins the order in which the screen checks them.
        assertEquals("Please select customer", submitToast(docket));
        select(docket, R.id.spinnerCustomer, "Meera Das (5550000012)");
        assertEquals("Please select category", submitToast(docket));
        select(docket, R.id.spinnerCategory, "Air Conditioner");
        assertEquals("Please select brand", submitToast(docket));
        chooseBrand(docket, "Coolmax");
        assertEquals("Coolmax", text(docket, R.id.brandChooser));
        assertEquals("Please select machine type", submitToast(docket));
        select(docket, R.id.spinnerMachine, "Window");
        assertEquals("Please select call type", submitToast(docket));
        select(docket, R.id.spinnerCall, "Installation");
        assertEquals("Please select warranty type", submitToast(docket));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        View photoRow = docket.findViewById(R.id.imgLayout);
        assertEquals(View.GONE, photoRow.getVisibility());
        // The photo row appears only for the IN Warranty choice and hides again for another
        // choice.
        select(docket, R.id.spinnerWarranty, "IN Warranty");
        assertEquals(View.VISIBLE, photoRow.getVisibility());
        select(docket, R.id.spinnerWarranty, "Out of Warranty");
        assertEquals(View.GONE, photoRow.getVisibility());
    }

    @Test
    public void submitAfterTheListsFailedToLoadAsksForACustomer() throws Exception {
        // The login happens before the lists fail, so only the docket screen's loading sees the
        // error answer.
        ActivityDashboard dashboard = login(DEALER);
        whileListsFail(() -> {
            click(dashboard, R.id.dealerDocketBtn);
            ActivityDealerCallDocket docket = next(dashboard, ActivityDealerCallDocket.class);
            // The load's progress dialog closing shows that the failed request has been handled.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Please select customer", submitToast(docket));
        });
    }
}
