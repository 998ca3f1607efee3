/*
 * Reads the stored user level once in onCreate and reveals only the matching menu container. All
 * thirteen menu buttons are looked up and wired to the single onClick, whatever the level. onClick
 * compares the clicked view with each button field and starts the matching screen without
 * finishing the dashboard. The done and pending buttons share one list screen and differ only in
 * the extras they pass.
 */
package com.tordaria.sahacrm.Ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordaria.sahacrm.R;
import com.tordaria.sahacrm.Ui.Admin.ActivityAdminCallList;
import com.tordaria.sahacrm.Ui.Admin.new_admin.ActivityNewAdmin;
import com.tordaria.sahacrm.Ui.Customer.ActivityCustomerCallStatus;
import com.tordaria.sahacrm.Ui.Customer.ActivityCustomerDocketCall;
import com.tordaria.sahacrm.Ui.Customer.ActivityMyProducts;
import com.tordaria.sahacrm.Ui.Dealer.ActivityDealerCallDocket;
import com.tordaria.sahacrm.Ui.Technician.ActivityDonePendingList;
import com.tordaria.sahacrm.Ui.Technician.ActivityPartReceive;
import com.tordaria.sahacrm.Ui.Technician.ActivityTechnicianCallStatus;
import com.tordaria.sahacrm.Ui.Technician.new_allocated.ActivityNewAllocatedList;
import com.tordaria.sahacrm.Ui.Technician.new_done.ActivityNewDone;
import com.tordaria.sahacrm.UtilHelper.DBController;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shows the menu group of the logged in user's level (admin "1", customer "5", dealer "10",
 * technician "15"); each item opens its screen on top of the dashboard.
 */
public class ActivityDashboard extends AppCompatActivity implements View.OnClickListener {

    TextView myProductBtn, docketBtn, callStatusBtn, dealerDocketBtn, dealerCallStatusBtn, techCallStatusBtn,
            allocatedBtn, doneBtn, pendingBtn, newDoneBtn, partReceiveBtn, adminCallListBtn, newAdminBtn;
    /**
     * At construction the helper only keeps the context; the database file is opened by the first
     * query in onCreate.
     */
    DBController controller = new DBController(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // An empty string comes back when no personal row with id "1" exists, and then none of the
        // four menus becomes visible.
        String lvl = controller.getPersonLvl();
        if (lvl.equals("1")) {
            findViewById(R.id.adminMenu).setVisibility(View.VISIBLE);
        } else if (lvl.equals("5")) {
            findViewById(R.id.customerMenu).setVisibility(View.VISIBLE);
        } else if (lvl.equals("10")) {
            findViewById(R.id.dealerMenu).setVisibility(View.VISIBLE);
        } else if (lvl.equals("15")) {
            findViewById(R.id.technicianMenu).setVisibility(View.VISIBLE);
        }

        myProductBtn = findViewById(R.id.myProductBtn);
        docketBtn = findViewById(R.id.docketBtn);
        callStatusBtn = findViewById(R.id.callStatusBtn);
        dealerDocketBtn = findViewById(R.id.dealerDocketBtn);
        dealerCallStatusBtn = findViewById(R.id.dealerCallStatusBtn);
        techCallStatusBtn = findViewById(R.id.techCallStatusBtn);
        allocatedBtn = findViewById(R.id.allocatedBtn);
        doneBtn = findViewById(R.id.doneBtn);
        pendingBtn = findViewById(R.id.pendingBtn);
        newDoneBtn = findViewById(R.id.newDoneBtn);
        partReceiveBtn = findViewById(R.id.partReceiveBtn);
        adminCallListBtn = findViewById(R.id.adminCallListBtn);
        newAdminBtn = findViewById(R.id.newAdminBtn);

        // Listeners are set on all thirteen buttons for every level, so each id must exist in
        // activity_dashboard; a missing one would give null here and throw.
        for (TextView btn : new TextView[]{myProductBtn, docketBtn, callStatusBtn, dealerDocketBtn,
                dealerCallStatusBtn, techCallStatusBtn, allocatedBtn, doneBtn, pendingBtn, newDoneBtn,
                partReceiveBtn, adminCallListBtn, newAdminBtn}) {
            btn.setOnClickListener(this);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // These are independent ifs rather than an else chain, but each of the thirteen buttons
        // matches exactly one branch, so each tap opens one screen.
        if (v == myProductBtn) open(ActivityMyProducts.class);
        if (v == docketBtn) open(ActivityCustomerDocketCall.class);
        // Customers and dealers reach the same call status screen.
        if (v == callStatusBtn || v == dealerCallStatusBtn) open(ActivityCustomerCallStatus.class);
        if (v == dealerDocketBtn) open(ActivityDealerCallDocket.class);
        if (v == techCallStatusBtn) open(ActivityTechnicianCallStatus.class);
        if (v == allocatedBtn) open(ActivityNewAllocatedList.class);
        if (v == newDoneBtn) open(ActivityNewDone.class);
        if (v == partReceiveBtn) open(ActivityPartReceive.class);
        if (v == adminCallListBtn) open(ActivityAdminCallList.class);
        if (v == newAdminBtn) open(ActivityNewAdmin.class);
        if (v == doneBtn || v == pendingBtn) {
            Intent intent = new Intent(this, ActivityDonePendingList.class);
            // doneBtn sends "1" and pendingBtn sends "2". The title is the tapped button's own
            // text, so changing that label changes the list screen's title.
            intent.putExtra("isDoneOrPending", v == doneBtn ? "1" : "2");
            intent.putExtra("title", ((TextView) v).getText().toString());
            startActivity(intent);
        }
    }

    /**
     * The dashboard is not finished, so Back from the opened screen returns to it.
     */
    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }
}
