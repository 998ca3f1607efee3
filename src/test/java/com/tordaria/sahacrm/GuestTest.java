/*
 * Exercises the guest screen without a login. The banner fills from the server and turns its pages
 * on a timer. The call button offers two numbers that each dial, and the mail button opens a
 * chooser around a send intent. Member-only items ask for a login, and that dialog either closes
 * with nothing started or opens the login screen. Time is moved with the main looper's paused
 * clock.
 */
package com.tordaria.sahacrm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordaria.sahacrm.Ui.ActivityGuest;
import com.tordaria.sahacrm.Ui.ActivityLogin;
import com.tordaria.sahacrm.Ui.ActivityWelcome;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GuestTest extends ScreenTestBase {

    /** The index of the one visible page of the banner's pages (all children but the indicator). */
    static int shownPage(ViewGroup banner) {
        // Stays -1 if no page is visible. The loop stops before the last child, which is the page
        // indicator, and fails if it finds a second visible page.
        int shown = -1;
        for (int i = 0; i < banner.getChildCount() - 1; i++) {
            if (banner.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertEquals("one page shown", -1, shown);
                shown = i;
            }
        }
        return shown;
    }

    @Test
    public void bannerFillsFromHomeAndTurnsItsPages() {
        ActivityGuest guest = open(ActivityGuest.class);
        ViewGroup banner = guest.findViewById(R.id.material_banner);
        waitFor(() -> banner.getChildCount() == 4); // the stand-in's 3 banners and the indicator
        assertEquals(0, shownPage(banner));
        // Picasso hands finished images over after a delay on the (paused) clock
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int i = 0; i < 3; i++) {
                if (((ImageView) banner.getChildAt(i)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        // The idling above may already have turned the banner, so turns are counted from the page
        // shown now.
        int first = shownPage(banner);
        for (int turn = 1; turn <= 3; turn++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            // Each 5000 ms moves one page further, wrapping after three: starting at page 2, the
            // turns show pages 0, 1 and 2.
            assertEquals((first + turn) % 3, shownPage(banner));
        }
    }

    @Test
    public void callOffersBothNumbersEachDialsItAndMailOffersAChooser() {
        ActivityGuest guest = open(ActivityGuest.class);
        // The dialog is opened anew each round because tapping a number closes it; round i taps
        // button i.
        for (int i = 0; i < 2; i++) {
            click(guest, R.id.callBtn);
            AlertDialog alert = dialog();
            LinearLayout actions = (LinearLayout) shadowOf(alert).getView();
            assertEquals(2, actions.getChildCount());
            String number = i == 0 ? "5550100000" : "5550100001";
            assertEquals("Call " + number, ((Button) actions.getChildAt(i)).getText().toString());
            actions.getChildAt(i).performClick();
            assertFalse(alert.isShowing());
            Intent dial = shadowOf(guest).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + number, dial.getDataString());
        }
        click(guest, R.id.mailBtn);
        Intent chooser = shadowOf(guest).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent sits inside the chooser as its extra intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void memberItemsAskForLoginWhichOpensLoginAndBackOpensWelcome() {
        ActivityGuest guest = open(ActivityGuest.class);
        for (int item : new int[]{R.id.myProductBtn, R.id.docketBtn, R.id.callStatusBtn}) {
            click(guest, item);
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            // Closing must dismiss the ask dialog without starting any screen.
            assertTrue(ask.findViewById(R.id.closeBtn).performClick());
            assertFalse(ask.isShowing());
            assertNull(shadowOf(guest).getNextStartedActivity());
        }
        click(guest, R.id.backBtn);
        next(guest, ActivityWelcome.class);

        // The login path starts on a fresh guest screen. Its login button must open the login
        // screen and finish the guest screen.
        guest = open(ActivityGuest.class);
        click(guest, R.id.docketBtn);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.findViewById(R.id.loginBtn).performClick());
        assertFalse(ask.isShowing());
        next(guest, ActivityLogin.class);
        assertTrue(guest.isFinishing());
    }
}
