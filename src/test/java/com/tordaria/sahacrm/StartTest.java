/*
 * Checks screen navigation in Robolectric using the ScreenTestBase helpers. The two welcome
 * buttons must lead to login and guest, and every technician item on the dashboard must start its
 * own screen. The dashboard test reads each started intent straight from the activity's shadow.
 * That lets it check both the target class and the extra that tells the done list from the pending
 * list, since the two share one activity.
 */
package com.tordaria.sahacrm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tordaria.sahacrm.Ui.ActivityDashboard;
import com.tordaria.sahacrm.Ui.ActivityGuest;
import com.tordaria.sahacrm.Ui.ActivityLogin;
import com.tordaria.sahacrm.Ui.ActivityWelcome;
import com.tordaria.sahacrm.Ui.Technician.ActivityDonePendingList;
import com.tordaria.sahacrm.Ui.Technician.ActivityPartReceive;
import com.tordaria.sahacrm.Ui.Technician.ActivityTechnicianCallStatus;
import com.tordaria.sahacrm.Ui.Technician.new_allocated.ActivityNewAllocatedList;
import com.tordaria.sahacrm.Ui.Technician.new_done.ActivityNewDone;
import com.tordaria.sahacrm.UtilHelper.DBController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends ScreenTestBase {

    @Test
    public void launcherLoginOpensLogin() {
        ActivityWelcome welcome = open(ActivityWelcome.class);
        click(welcome, R.id.loginBtn);
        next(welcome, ActivityLogin.class);
    }

    @Test
    public void launcherGuestOpensGuest() {
        ActivityWelcome welcome = open(ActivityWelcome.class);
        click(welcome, R.id.guestBtn);
        next(welcome, ActivityGuest.class);
    }

    @Test
    public void technicianDashboardItemsOpenTheirScreens() {
        // Before the dashboard is created, the local database gets a record for TECHNICIAN that
        // carries its password, so the dashboard starts with that user already stored.
        new DBController(RuntimeEnvironment.getApplication()).insertPersonal(TECHNICIAN, "", "Tech", TECHNICIAN, "",
                password(TECHNICIAN), "", "", "15", "1", "");
        ActivityDashboard dashboard = open(ActivityDashboard.class);
        int[] items = {R.id.techCallStatusBtn, R.id.allocatedBtn, R.id.doneBtn, R.id.pendingBtn, R.id.newDoneBtn,
                R.id.partReceiveBtn};
        Class<?>[] screens = {ActivityTechnicianCallStatus.class, ActivityNewAllocatedList.class,
                ActivityDonePendingList.class, ActivityDonePendingList.class, ActivityNewDone.class,
                ActivityPartReceive.class};
        for (int i = 0; i < items.length; i++) {
            click(dashboard, items[i]);
            // getNextStartedActivity removes the intent from the shadow's queue, so each round
            // reads only the intent started by its own click.
            Intent intent = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Items 2 and 3 (done and pending) both open ActivityDonePendingList, so only the
            // extra tells them apart: isDoneOrPending is "1" for done and "2" for pending.
            if (i == 2 || i == 3) {
                assertEquals(i == 2 ? "1" : "2", intent.getStringExtra("isDoneOrPending"));
            }
        }
    }
}
