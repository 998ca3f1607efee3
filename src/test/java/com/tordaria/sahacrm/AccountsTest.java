/*
 * Drives the sign-up, OTP verification, login, remember-me and password-reset screens end to end
 * under Robolectric, against the server those screens call. It checks field errors, refusal
 * dialogs, toasts and which activity opens next. Fresh mobile numbers from unique() keep each
 * run's accounts apart, while CUSTOMER is an account that already exists. The helpers here fill
 * the login form, read a screen's held OTP by reflection, derive a different valid OTP and check
 * the dialogs that refusals produce. Other helpers, such as type, click, next, dialog and waitFor,
 * come from ScreenTestBase.
 */
package com.tordaria.sahacrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordaria.sahacrm.Ui.ActivityDashboard;
import com.tordaria.sahacrm.Ui.ActivityForgetPassword;
import com.tordaria.sahacrm.Ui.ActivityLogin;
import com.tordaria.sahacrm.Ui.ActivityOtpVerify;
import com.tordaria.sahacrm.Ui.ActivityResetPassword;
import com.tordaria.sahacrm.Ui.ActivitySignup;
import com.tordaria.sahacrm.Ui.ActivitySignupDealer;
import com.tordaria.sahacrm.UtilHelper.DBController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends ScreenTestBase {

    /**
     * Message that both the wrong-password login and the old-password login must produce.
     */
    static final String REFUSED = "Wrong mobile number or password";

    /**
     * Fills mobile and password, sets Remember me and taps Login; it returns the same screen so
     * calls can be nested inside next(...).
     */
    static ActivityLogin typeLogin(ActivityLogin login, String mobile, String password, boolean remember) {
        type(login, R.id.username, mobile);
        type(login, R.id.password, password);
        ((CheckBox) login.findViewById(R.id.rememberMe)).setChecked(remember);
        click(login, R.id.loginBtn);
        return login;
    }

    /** The OTP a screen holds (sent to it by the stand-in). */
    static String heldOtp(Activity screen) {
        try {
            // Reads the screen's own otp field by reflection, since the code it holds can differ
            // from its intent extra; String.valueOf turns a null field into "null", which fails
            // the four-digit checks.
            Field f = screen.getClass().getDeclaredField("otp");
            f.setAccessible(true);
            return String.valueOf(f.get(screen));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gives a four-digit code that always differs from otp: "0042" becomes "0043", and "9999"
     * wraps to "0000".
     */
    static String other(String otp) {
        return String.format("%04d", (Integer.parseInt(otp) + 1) % 10000);
    }

    /**
     * Returns the field's error text, or "null" when none is set.
     */
    static String error(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getError());
    }

    /** Waits for the server's refusal and checks its message. */
    static void refused(String message) {
        AlertDialog d = dialog();
        assertEquals(message, message(d));
        d.dismiss();
    }

    static void invalidOtp() {
        // Only the title is checked; dismissing the dialog clears the way for the next OTP
        // attempt.
        AlertDialog d = dialog();
        assertEquals("Invalid OTP", String.valueOf(shadowOf(d).getTitle()));
        d.dismiss();
    }

    @Test
    public void customerSignupOpensOtpScreenWithTheStandInsOtp() {
        // A fresh number keeps the server from refusing it as already registered.
        String mobile = unique();
        Bundle sent = signUp(ActivitySignup.class, mobile).getIntent().getExtras();
        assertEquals(mobile, sent.getString("mob"));
        assertEquals("New Person", sent.getString("name"));
        // Customer sign-up is expected to pass level "5" to the OTP screen along with the other
        // extras.
        assertEquals("5", sent.getString("userlevel"));
        assertTrue(sent.getString("otp").matches("\\d{4}"));
    }

    @Test
    public void signupFieldErrorsRegisteredMobileAndBack() {
        // Both sign-up screens run the same checks, each reported one at a time in the order name,
        // mobile, address.
        for (Class<? extends Activity> screen : Arrays.asList(ActivitySignup.class, ActivitySignupDealer.class)) {
            Activity s = open(screen);
            click(s, R.id.registerBtn);
            assertEquals("Please enter your full name", error(s, R.id.fnm));
            type(s, R.id.fnm, "Someone");
            click(s, R.id.registerBtn);
            assertEquals("Please enter your mobile number", error(s, R.id.mobile));
            type(s, R.id.mobile, CUSTOMER);
            click(s, R.id.registerBtn);
            assertEquals("Please enter your address", error(s, R.id.addr));
            type(s, R.id.addr, "Somewhere");
            click(s, R.id.registerBtn);
            // CUSTOMER is registered already, so the server refuses and no screen opens.
            refused("This mobile number is already registered");
            assertNull(shadowOf(s).getNextStartedActivity());
            click(s, R.id.bacnBtn);
            next(s, ActivityLogin.class);
        }
    }

    @Test
    public void dealerSignupVerifiedIsStoredWithTheDealersLevel() {
        ActivityOtpVerify otp = signUp(ActivitySignupDealer.class, unique());
        ActivityDashboard dashboard = verify(otp);
        // The level is read from the local DBController after verification, not from the intent.
        assertEquals("10", new DBController(dashboard).getPersonLvl());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.dealerMenu).getVisibility());
    }

    @Test
    public void rightOtpMarksVerifiedStoresThePersonAndOpensDashboard() {
        String mobile = unique();
        ActivityOtpVerify otp = signUp(ActivitySignup.class, mobile);
        DBController stored = new DBController(verify(otp));
        assertEquals("Mobile verified successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(mobile, stored.getPersonUsername());
        assertEquals("5", stored.getPersonLvl());
        // verified on the stand-in: logging in now goes straight to the Dashboard
        next(typeLogin(open(ActivityLogin.class), mobile, otp.getIntent().getStringExtra("password"), false),
                ActivityDashboard.class);
    }

    @Test
    public void wrongOtpIsRefusedAndResendReplacesIt() {
        ActivityOtpVerify screen = signUp(ActivitySignup.class, unique());
        String first = screen.getIntent().getStringExtra("otp");
        // other(first) is always a different four-digit code, so this entry must fail.
        type(screen, R.id.txtOtp, other(first));
        invalidOtp();

        Button resend = screen.findViewById(R.id.resendBtn);
        assertFalse(resend.isEnabled());
        // Advances the paused main looper by 121 seconds so the resend countdown can finish; the
        // test assumes the countdown is shorter than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(resend.isEnabled());
        click(screen, R.id.resendBtn);
        // Resend first asks in a dialog whose view is a row of buttons; only the button labelled
        // Send is pressed.
        LinearLayout actions = (LinearLayout) shadowOf(dialog()).getView();
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (((Button) actions.getChildAt(i)).getText().toString().equals("Send")) {
                actions.getChildAt(i).performClick();
            }
        }
        waitFor(() -> !resend.isEnabled()); // the countdown starts again once the new OTP is in
        String second = heldOtp(screen);
        assertTrue(second.matches("\\d{4}"));
        // The new code may equal the old one by chance, and then the old code can't be shown to be
        // refused.
        if (!second.equals(first)) {
            type(screen, R.id.txtOtp, first);
            invalidOtp();
        }
        type(screen, R.id.txtOtp, second);
        next(screen, ActivityDashboard.class);
    }

    @Test
    public void unverifiedLoginOpensOtpScreenWhichAsksForItsOwnOtp() {
        String mobile = unique();
        String password = signUp(ActivitySignup.class, mobile).getIntent().getStringExtra("password");
        ActivityOtpVerify screen = next(typeLogin(open(ActivityLogin.class), mobile, password, false),
                ActivityOtpVerify.class);
        // A login by an unverified number passes an empty otp extra, so the screen must fetch its
        // own code, which the test awaits through the screen's otp field.
        assertEquals("", screen.getIntent().getStringExtra("otp"));
        waitFor(() -> heldOtp(screen).matches("\\d{4}"));
        type(screen, R.id.txtOtp, heldOtp(screen));
        assertEquals(mobile, new DBController(next(screen, ActivityDashboard.class)).getPersonUsername());
    }

    @Test
    public void verifiedLoginStoresThePersonAndRememberMeFillsTheNextLogin() {
        // With Remember me ticked, the next login screen must come back prefilled and ticked.
        ActivityDashboard dashboard = next(typeLogin(open(ActivityLogin.class), CUSTOMER, password(CUSTOMER), true),
                ActivityDashboard.class);
        assertEquals(CUSTOMER, new DBController(dashboard).getPersonUsername());
        assertEquals("5", new DBController(dashboard).getPersonLvl());

        ActivityLogin again = open(ActivityLogin.class);
        assertEquals(CUSTOMER, text(again, R.id.username));
        assertEquals(password(CUSTOMER), text(again, R.id.password));
        assertTrue(((CheckBox) again.findViewById(R.id.rememberMe)).isChecked());
        // Logging in again with Remember me unticked is expected to wipe the stored credentials,
        // so the third screen is blank.
        next(typeLogin(again, CUSTOMER, password(CUSTOMER), false), ActivityDashboard.class);

        ActivityLogin cleared = open(ActivityLogin.class);
        assertEquals("", text(cleared, R.id.username));
        assertEquals("", text(cleared, R.id.password));
        assertFalse(((CheckBox) cleared.findViewById(R.id.rememberMe)).isChecked());
    }

    @Test
    public void loginFieldErrorsWrongPasswordAndNoNetwork() {
        ActivityLogin login = open(ActivityLogin.class);
        click(login, R.id.loginBtn);
        assertEquals("Enter mobile", error(login, R.id.username));
        type(login, R.id.username, CUSTOMER);
        click(login, R.id.loginBtn);
        assertEquals("Enter password", error(login, R.id.password));
        // Prefixing "not-" guarantees a wrong password for the registered account.
        typeLogin(login, CUSTOMER, "not-" + password(CUSTOMER), false);
        refused(REFUSED);
        assertNull(shadowOf(login).getNextStartedActivity());

        // With no active network, the login is expected to stop at a toast instead of calling the
        // server.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(login, R.id.loginBtn);
        assertEquals("No Network Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordIsResetOnTheStandIn() {
        String mobile = unique();
        ActivityOtpVerify otp = signUp(ActivitySignup.class, mobile);
        String old = otp.getIntent().getStringExtra("password");
        // Verifies the new account first so the later logins with it reach the Dashboard.
        verify(otp);

        ActivityLogin login = open(ActivityLogin.class);
        click(login, R.id.forgetBtn);
        ActivityForgetPassword forget = next(login, ActivityForgetPassword.class);
        View otpLayout = forget.findViewById(R.id.otpLayout);
        // The OTP entry row stays hidden until a code has been sent.
        assertEquals(View.GONE, otpLayout.getVisibility());
        type(forget, R.id.mobile, mobile);
        click(forget, R.id.sendBtn);
        waitFor(() -> otpLayout.getVisibility() == View.VISIBLE);
        assertTrue(heldOtp(forget).matches("\\d{4}"));
        type(forget, R.id.txtOtp, heldOtp(forget));
        click(forget, R.id.btnVerify);

        ActivityResetPassword reset = next(forget, ActivityResetPassword.class);
        // The reset screen shows the number with a fixed "(+91) " prefix.
        assertEquals("(+91) " + mobile, text(reset, R.id.mobile));
        type(reset, R.id.newpass, "fresh123");
        type(reset, R.id.renewpass, "fresh123");
        click(reset, R.id.resetBtn);
        ActivityLogin after = next(reset, ActivityLogin.class);
        assertEquals("Password Changed Successfully", ShadowToast.getTextOfLatestToast());
        next(typeLogin(after, mobile, "fresh123", false), ActivityDashboard.class);
        // After the reset, the old password must be refused.
        typeLogin(open(ActivityLogin.class), mobile, old, false);
        refused(REFUSED);
    }

    @Test
    public void forgottenPasswordRefusalsAndNewPasswordErrors() {
        ActivityForgetPassword forget = open(ActivityForgetPassword.class);
        click(forget, R.id.sendBtn);
        assertEquals("Please enter your mobile number", error(forget, R.id.mobile));
        type(forget, R.id.mobile, unique());
        // A fresh number is unknown to the server, so sending is refused.
        click(forget, R.id.sendBtn);
        refused("This mobile number is not registered");
        type(forget, R.id.mobile, CUSTOMER);
        click(forget, R.id.sendBtn);
        waitFor(() -> forget.findViewById(R.id.otpLayout).getVisibility() == View.VISIBLE);
        type(forget, R.id.txtOtp, other(heldOtp(forget)));
        click(forget, R.id.btnVerify);
        invalidOtp();
        assertNull(shadowOf(forget).getNextStartedActivity());

        // Opens the reset screen directly with only a "mob" extra, so its password checks can be
        // tested apart from the OTP steps.
        ActivityResetPassword reset = Robolectric.buildActivity(ActivityResetPassword.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityResetPassword.class).putExtra("mob", CUSTOMER))
                .setup().get();
        // Each row holds the new password, the re-entered password and the expected error, and
        // each row fixes one more problem than the last.
        String[][] cases = {{"", "", "Enter new password"}, {"abc", "", "Minimum 6 characters"},
                {"abcdef", "", "Reenter new password"}, {"abcdef", "abc", "Minimum Characters"},
                {"abcdef", "abcdeg", "Password Mismatched"}};
        for (String[] c : cases) {
            type(reset, R.id.newpass, c[0]);
            type(reset, R.id.renewpass, c[1]);
            click(reset, R.id.resetBtn);
            // Errors starting with "Enter" or "Minimum 6" belong to the new-password field and the
            // rest to the re-entry field; {"abcdef", "abc"} gives "Minimum Characters" on
            // renewpass.
            int field = c[2].startsWith("Enter") || c[2].startsWith("Minimum 6") ? R.id.newpass : R.id.renewpass;
            assertEquals(c[2], error(reset, field));
        }
        // None of the rejected attempts may leave the reset screen.
        assertNull(shadowOf(reset).getNextStartedActivity());
    }
}
