/*
 * Handles forgotten passwords in two steps. The send button posts the trimmed mobile number with
 * Volley; when the response's error flag is false, it stores the returned OTP in otp and shows the
 * OTP entry layout. The verify button compares the Pinview's value with that stored OTP and, on a
 * match, opens the reset screen with smobile. smobile and otp are the state shared between the
 * click handler, the request and the intent.
 */
package com.tordaria.sahacrm.Ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.goodiebag.pinview.Pinview;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.sahacrm.R;
import com.tordaria.sahacrm.UtilHelper.RequestHandler;
import com.tordaria.sahacrm.UtilHelper.ShowErrorDialog;
import com.tordaria.sahacrm.UtilHelper.UrlConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an OTP to the entered mobile; the matching OTP opens ActivityResetPassword for that mobile.
 */
public class ActivityForgetPassword extends AppCompatActivity implements View.OnClickListener {
    /**
     * A non-cancellable spinner shown during the OTP request and dismissed in both the success and
     * the error listener.
     */
    private KProgressHUD hud;

    EditText mobile;
    TextView sendBtn, btnVerify, bacnBtn;
    LinearLayout otpLayout;
    Pinview txtOtp;
    /**
     * smobile is captured when send is tapped; otp stays null until a send succeeds.
     */
    String smobile, otp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initElements();
        onClickElements();
    }

    private void initElements() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        mobile = findViewById(R.id.mobile);
        sendBtn = findViewById(R.id.sendBtn);
        otpLayout = findViewById(R.id.otpLayout);
        txtOtp = findViewById(R.id.txtOtp);
        btnVerify = findViewById(R.id.btnVerify);
        bacnBtn = findViewById(R.id.bacnBtn);
    }

    private void onClickElements() {
        sendBtn.setOnClickListener(this);
        btnVerify.setOnClickListener(this);
        bacnBtn.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        if (v == sendBtn) {
            smobile = mobile.getText().toString().trim();
            // Only emptiness is checked, so any non-empty trimmed text is sent as the mobile
            // number.
            if (smobile.equals("")) {
                mobile.setError("Please enter your mobile number");
            } else {
                sendOtp();
            }
        }

        if (v == btnVerify) {
            // Before a successful send otp is null, equals returns false, and the invalid OTP
            // dialog is shown.
            if (txtOtp.getValue().equals(otp)) {
                Intent intent = new Intent(ActivityForgetPassword.this, ActivityResetPassword.class);
                // smobile changes only on send, so this is the number the OTP went to, even if the
                // field was edited afterwards.
                intent.putExtra("mob", smobile);
                startActivity(intent);
                // Finishing removes this screen from the back stack once the reset screen opens.
                finish();
            } else {
                ShowErrorDialog.showError(this, "Invalid OTP", "You have entered an invalid OTP, please check your inbox for OTP.");
            }
        }

        if (v == bacnBtn) {
            startActivity(new Intent(ActivityForgetPassword.this, ActivityLogin.class));
            finish();
        }
    }

    private void sendOtp() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_OTP_RESEND, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the spinner closes even on malformed JSON; a
                // JSONException is only printed, and no dialog appears.
                hud.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    // A true error flag shows the server's message; a missing error or otp key
                    // throws JSONException, which is caught below.
                    if (!obj.getBoolean("error")) {
                        otp = obj.getString("otp");
                        otpLayout.setVisibility(View.VISIBLE);
                    } else {
                        ShowErrorDialog.showError(ActivityForgetPassword.this, "Oops...", obj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                ShowErrorDialog.showError(ActivityForgetPassword.this, "Oops...", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("mob", smobile);
                return params;
            }
        };
        // Queued on the app-wide RequestHandler; one of the two listeners above runs when the
        // request completes.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }
}
