/*
 * Verifies a phone number by OTP before opening the dashboard. onCreate copies user details from
 * the launching intent, then initElements prepares the HUD and pin field and starts a 120-second
 * resend cooldown, first requesting a code if none was passed. A code reaches the pin field by
 * typing, or by a local "otp" broadcast received only between onResume and onPause. Four digits or
 * the verify button run checkOTP against the held otp; a match runs activateAndOpen, which saves
 * the user locally and opens the dashboard on a non-error reply, while otpResend swaps in a new
 * server code.
 */
package com.tordaria.sahacrm.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.goodiebag.pinview.Pinview;
import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.sahacrm.R;
import com.tordaria.sahacrm.UtilHelper.DBController;
import com.tordaria.sahacrm.UtilHelper.RequestHandler;
import com.tordaria.sahacrm.UtilHelper.ShowErrorDialog;
import com.tordaria.sahacrm.UtilHelper.UrlConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOtpVerify extends AppCompatActivity implements View.OnClickListener {
    private KProgressHUD hud;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 0x1;
    /**
     * Filled from the intent extras in onCreate. otp is the expected code and is replaced by
     * otpResend; otp_val keeps the last entered value; stat decides whether nmm and nmmob are
     * saved after activation.
     */
    String username, password, name, mob, addr, userlevel, otp_val, stat, nmmob, nmm, otp, cust_sl;

    TextView btnVerify;
    Button resendBtn;
    Pinview txtOtp;
    CountDownTimer countDownTimer;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Built at field initialisation with the activity as its context, and used only in
     * activateAndOpen's success path.
     */
    DBController controller = new DBController(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);

        // Any exception here is swallowed. For example, if getExtras() returns null, the first
        // read throws and every field stays null.
        try {
            username = getIntent().getExtras().getString("username");
            password = getIntent().getExtras().getString("password");
            name = getIntent().getExtras().getString("name");
            mob = getIntent().getExtras().getString("mob");
            addr = getIntent().getExtras().getString("addr");
            userlevel = getIntent().getExtras().getString("userlevel");
            otp = getIntent().getExtras().getString("otp");
            cust_sl = getIntent().getExtras().getString("cust_sl");
            nmmob = getIntent().getExtras().getString("nmmob");
            nmm = getIntent().getExtras().getString("nmm");
            stat = getIntent().getExtras().getString("stat");
        } catch (Exception e) {
        }

        initElements();
        onClickElements();
    }

    private void initElements() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        btnVerify = findViewById(R.id.btnVerify);
        resendBtn = findViewById(R.id.resendBtn);
        txtOtp = findViewById(R.id.txtOtp);
        // An empty otp extra means no code is held yet, so one is requested before the cooldown.
        // otpResend restarts the cooldown itself when it succeeds.
        if (otp.equals("")) {
            otpResend();
        }
        resendCounter();
        txtOtp.setPinViewEventListener(new Pinview.PinViewEventListener() {
            @Override
            public void onDataEntered(Pinview pinview, boolean fromUser) {
                // Verification fires as soon as the fourth digit is present, without the verify
                // button being pressed.
                if (pinview.getValue().length() == 4) {
                    checkOTP();
                }
            }
        });
    }

    /**
     * Puts the resend button into its disabled grey state. Any running timer is cancelled first,
     * so only one countdown writes to the button at a time.
     */
    private void resendCounter() {
        resendBtn.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        resendBtn.setTextColor(Color.parseColor("#9f9f9f"));
        resendBtn.setEnabled(false);
        if (countDownTimer != null)
            countDownTimer.cancel();
        // The window is 120000 ms with 1000 ms ticks. The label uses integer division, so 45999 ms
        // left shows "Resend in 45s".
        countDownTimer = new CountDownTimer(120000, 1000) {

            public void onTick(long millisUntilFinished) {
                resendBtn.setText("Resend in " + millisUntilFinished / 1000 + "s");
            }

            // When the countdown ends, resending is allowed again and the text turns darker to
            // show the button is active.
            public void onFinish() {
                resendBtn.setText("Resend OTP");
                resendBtn.setEnabled(true);
                resendBtn.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                resendBtn.setTextColor(Color.parseColor("#3b3b3b"));
            }

        };
        countDownTimer.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause, so broadcast codes are only
        // applied while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(receiver, new IntentFilter("otp"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts with action "otp" are acted on, and their "message" extra becomes
            // the pin value.
            if (intent.getAction().equalsIgnoreCase("otp")) {
                final String message = intent.getStringExtra("message");
                txtOtp.setValue(message);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling the timer stops onTick and onFinish from touching the button after the
        // activity is gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
    }

    private void onClickElements() {
        btnVerify.setOnClickListener(this);
        resendBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnVerify) {
            checkOTP();
        }
        if (v == resendBtn) {
            // A resend needs confirmation because it replaces the expected code. The Cancel
            // action's listener does nothing.
            AlertView alert = new AlertView("Resend OTP?", "Are your sure you want to resend OTP, this will discard the first OTP we have sent to your phone", AlertStyle.DIALOG);
            alert.addAction(new AlertAction("Send", AlertActionStyle.POSITIVE, new AlertActionListener() {
                @Override
                public void onActionClick(AlertAction action) {
                    otpResend();
                }
            }));
            alert.addAction(new AlertAction("Cancel", AlertActionStyle.NEGATIVE, new AlertActionListener() {
                @Override
                public void onActionClick(AlertAction action) {

                }
            }));
            alert.show(this);
        }
    }

    /**
     * Each branch dismisses the HUD at once, because the comparison is local. For example, with
     * otp "1234", an entry of "1243" shows the invalid dialog, while "1234" goes on to
     * activateAndOpen.
     */
    private void checkOTP() {
        hud.show();
        otp_val = txtOtp.getValue();
        if (otp_val.equals("")) {
            hud.dismiss();
            Toast.makeText(this, "Enter OTP", Toast.LENGTH_LONG).show();
        } else if (otp_val.equals(otp)) {
            hud.dismiss();
            Toast.makeText(this, "Mobile verified successfully", Toast.LENGTH_LONG).show();
            activateAndOpen();
        } else {
            hud.dismiss();
            ShowErrorDialog.showError(this, "Invalid OTP", "You have entered an invalid OTP, please check your inbox for OTP.");
        }
    }

    private void activateAndOpen() {
        hud.show();
        // Tells the server the user's verification is done, identified only by username. The HUD
        // stays up until one of the two callbacks runs.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_UPDATE_VERIFY_STAT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hud.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    Log.v("Response", response);
                    // On success, the local personal record is inserted when isPersonExists("1")
                    // is false, and otherwise updated with the same values, so repeating
                    // verification does not add a second record.
                    if (!obj.getBoolean("error")) {
                        if (!controller.isPersonExists("1")) {
                            controller.insertPersonal(username, cust_sl, name, mob, addr, password, "", "", userlevel, "1", "");
                        } else {
                            controller.updatePersonal(username, cust_sl, name, mob, addr, password, "", "", userlevel, "1", "");
                        }
                        // The constant goes first so a null stat, as when SignUp launches this
                        // screen without that extra, skips the call instead of throwing.
                        if ("1".equals(stat)) {
                            controller.updateSubInfo(nmm, nmmob);
                        }
                        startActivity(new Intent(ActivityOtpVerify.this, ActivityDashboard.class));
                        // Finishing removes this screen from the back stack, so Back from the
                        // dashboard does not return to OTP entry.
                        finish();
                    } else {
                        ShowErrorDialog.showError(ActivityOtpVerify.this, "Oops...", obj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowErrorDialog.showError(ActivityOtpVerify.this, "Oops...", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                ShowErrorDialog.showError(ActivityOtpVerify.this, "Oops...", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                return params;
            }
        };
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Asks the server for a new code for mob. On a non-error reply the new code becomes otp, so an
     * earlier code no longer matches, and the cooldown restarts.
     */
    public void otpResend() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_OTP_RESEND, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hud.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean("error")) {
                        otp = obj.getString("otp");
                        resendCounter();
                    } else {
                        ShowErrorDialog.showError(ActivityOtpVerify.this, "Oops...", obj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowErrorDialog.showError(ActivityOtpVerify.this, "Oops...", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                ShowErrorDialog.showError(ActivityOtpVerify.this, "Oops...", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("mob", mob);
                return params;
            }
        };
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context so its inflation hooks apply to this activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
