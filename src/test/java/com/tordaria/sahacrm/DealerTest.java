package com.tordaria.sahacrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.sahacrm.Ui.ActivityDashboard;
import com.tordaria.sahacrm.Ui.BrandChooser.ActivityBrandChooser;
import com.tordaria.sahacrm.Ui.Customer.ActivityCustomerCallStatus;
import com.tordaria.sahacrm.Ui.Dealer.ActivityDealerCallDocket;
import com.tordaria.sahacrm.UtilHelper.DBController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DealerTest extends ScreenTestBase {

    static Spinner spinner(Activity a, int id) {
        return a.findViewById(id);
    }

    static void select(Activity a, int id, String item) {
        Spinner s = spinner(a, id);
        for (int i = 0; i < s.getCount(); i++) {
            if (item.equals(s.getItemAtPosition(i))) {
                s.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(item + " not in the spinner");
    }

    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
    }

    static void submitShows(Activity docket, String message) {
        click(docket, R.id.submitBtn);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** Opens the brand chooser from the docket screen, taps the brand's tile and hands back its answer. */
    static void chooseBrand(Activity docket, String brand) {
        click(docket, R.id.brandChooser);
        ShadowActivity.IntentForResult r = shadowOf(docket).getNextStartedActivityForResult();
        shadowOf(docket).getNextStartedActivity(); // the same start, also kept in the started list
        ActivityBrandChooser chooser = Robolectric.buildActivity(ActivityBrandChooser.class, r.intent).setup().get();
        RecyclerView tiles = chooser.findViewById(R.id.recyclerView);
        waitFor(() -> tiles.getVisibility() == View.VISIBLE);
        layOut(tiles);
        View tile = null;
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (brand.equals(((TextView) tiles.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                tile = tiles.getChildAt(i);
            }
        }
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        tiles.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        tiles.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(chooser.isFinishing());
        shadowOf(docket).receiveResult(r.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(brand, ((TextView) docket.findViewById(R.id.brandChooser)).getText().toString());
    }

    /** Opens the details of the newest call of a call status screen: its call id, customer and model. */
    static List<String> newestCall(Activity status) {
        RecyclerView list = status.findViewById(R.id.recyclerProject);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        layOut(list);
        list.findViewHolderForAdapterPosition(last).itemView.performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.title, R.id.cnm, R.id.model}) {
            shown.add(((TextView) details.findViewById(id)).getText().toString());
        }
        return shown;
    }

    @Test
    public void dealerDocketsACallForItsCustomerShownInBothCallStatuses() {
        ActivityDashboard dashboard = login(DEALER);
        click(dashboard, R.id.dealerDocketBtn);
        ActivityDealerCallDocket docket = next(dashboard, ActivityDealerCallDocket.class);
        waitFor(() -> spinner(docket, R.id.spinnerCustomer).getCount() > 1);
        Spinner customers = spinner(docket, R.id.spinnerCustomer);
        assertEquals(Arrays.asList("Select", "Bikash Roy (" + DEALERS_CUSTOMER + ")", "Meera Das (5550000012)"),
                Arrays.asList(customers.getItemAtPosition(0), customers.getItemAtPosition(1),
                        customers.getItemAtPosition(2)));
        assertEquals(3, customers.getCount());
        String model = "DLR-" + System.nanoTime();
        select(docket, R.id.spinnerCustomer, "Bikash Roy (" + DEALERS_CUSTOMER + ")");
        select(docket, R.id.spinnerCategory, "Refrigerator");
        chooseBrand(docket, "Polar Air");
        select(docket, R.id.spinnerMachine, "Split");
        select(docket, R.id.spinnerCall, "Repair");
        select(docket, R.id.spinnerWarranty, "AMC");
        type(docket, R.id.model, model);
        type(docket, R.id.serial, "SN-" + model);
        click(docket, R.id.submitBtn);

        AlertDialog done = dialog();
        assertEquals("You have successfully submitted this call docket application.", message(done));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(docket.isFinishing());

        click(dashboard, R.id.dealerCallStatusBtn);
        List<String> call = newestCall(next(dashboard, ActivityCustomerCallStatus.class));
        assertEquals(Arrays.asList("Bikash Roy", model), call.subList(1, 3));
        ActivityDashboard customer = login(DEALERS_CUSTOMER);
        click(customer, R.id.callStatusBtn);
        assertEquals(call, newestCall(next(customer, ActivityCustomerCallStatus.class)));
    }

    @Test
    public void eachMissingChoiceShowsItsMessageInOrderAndInWarrantyShowsThePhotoRow() {
        new DBController(RuntimeEnvironment.getApplication()).insertPersonal(DEALER, "3", "Ravi Traders", DEALER, "",
                password(DEALER), "", "", "10", "1", "");
        ActivityDealerCallDocket docket = open(ActivityDealerCallDocket.class);
        waitFor(() -> spinner(docket, R.id.spinnerWarranty).getCount() > 1);
        submitShows(docket, "Please select customer");
        select(docket, R.id.spinnerCustomer, "Meera Das (5550000012)");
        submitShows(docket, "Please select category");
        select(docket, R.id.spinnerCategory, "Air Conditioner");
        submitShows(docket, "Please select brand");
        chooseBrand(docket, "Coolmax");
        submitShows(docket, "Please select machine type");
        select(docket, R.id.spinnerMachine, "Window");
        submitShows(docket, "Please select call type");
        select(docket, R.id.spinnerCall, "Installation");
        submitShows(docket, "Please select warranty type");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        View photoRow = docket.findViewById(R.id.imgLayout);
        assertEquals(View.GONE, photoRow.getVisibility());
        select(docket, R.id.spinnerWarranty, "IN Warranty");
        assertEquals(View.VISIBLE, photoRow.getVisibility());
        select(docket, R.id.spinnerWarranty, "Out of Warranty");
        assertEquals(View.GONE, photoRow.getVisibility());
    }
}
