/*
 * Registers a new user from a name, mobile number and address. onClick trims the three fields and
 * marks the first empty one; otherwise it posts them as nm, mob and addr on the shared request
 * queue. On a non-error JSON reply, the account details the server returns, including otp, go as
 * extras to the OTP verification screen and this screen closes. Server errors, unparseable replies
 * and network failures show an error dialog. The back button returns to login.
 */
package com.tordaria.sahacrm.Ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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

public class ActivitySignup extends AppCompatActivity implements View.OnClickListener {
    private KProgressHUD hud;

    EditText fnm, mobile, addr;
    TextView registerBtn, bacnBtn;
    String sfnm, smobile, saddr;
    DBController controller = new DBController(this);
    /**
     * The endpoint is read once, when the activity is constructed.
     */
    String registrationUrl = UrlConstants.URL_REGISTRATION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        initElements();
        onClickElements();
    }

    private void initElements() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        fnm = findViewById(R.id.fnm);
        mobile = findViewById(R.id.mobile);
        addr = findViewById(R.id.addr);
        registerBtn = findViewById(R.id.registerBtn);
        bacnBtn = findViewById(R.id.bacnBtn);
    }

    private void onClickElements() {
        bacnBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
    }

    /**
     * ViewPump wraps the base context so its inflation hooks apply to this activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        if (v == registerBtn) {
            // The values are kept in fields because getParams reads them later, when Volley builds
            // the request body.
            sfnm = fnm.getText().toString().trim();
            smobile = mobile.getText().toString().trim();
            saddr = addr.getText().toString().trim();

            // Only emptiness is checked, in name, mobile, address order, and the first empty field
            // gets the error.
            if (sfnm.equals("")) {
                fnm.setError("Please enter your full name");
            } else if (smobile.equals("")) {
                mobile.setError("Please enter your mobile number");
            } else if (saddr.equals("")) {
                addr.setError("Please enter your address");
            } else {
                hud.show();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, registrationUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // if no error in response
                            if (!obj.getBoolean("error")) {
                                // The extras come from the server reply, not from the typed
                                // fields. If any key is missing, getString throws JSONException,
                                // which is caught below and shown as a dialog before anything
                                // starts.
                                Intent intent = new Intent(ActivitySignup.this, ActivityOtpVerify.class);
                                intent.putExtra("username", obj.getString("username"));
                                intent.putExtra("password", obj.getString("password"));
                                intent.putExtra("name", obj.getString("name"));
                                intent.putExtra("mob", obj.getString("mob"));
                                intent.putExtra("addr", obj.getString("addr"));
                                intent.putExtra("userlevel", obj.getString("userlevel"));
                                // If the server returns an empty otp, the verification screen
                                // requests a code itself when it starts.
                                intent.putExtra("otp", obj.getString("otp"));
                                intent.putExtra("cust_sl", obj.getString("cust_sl"));
                                startActivity(intent);
                                // Finishing keeps signup off the back stack once the OTP screen
                                // has opened.
                                finish();
                            } else {
                                ShowErrorDialog.showError(ActivitySignup.this, "Oops...", obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowErrorDialog.showError(ActivitySignup.this, "Oops...", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The HUD is dismissed before the dialog so the non-cancellable spinner
                        // does not stay over the error.
                        hud.dismiss();
                        ShowErrorDialog.showError(ActivitySignup.this, "Oops...", error.getMessage());
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // These keys are the form fields the registration endpoint receives,
                        // filled from the trimmed values saved above.
                        Map<String, String> params = new HashMap<>();
                        params.put("nm", sfnm);
                        params.put("mob", smobile);
                        params.put("addr", saddr);
                        return params;
                    }
                };
                // The request is queued through RequestHandler, and the callbacks above run when
                // the response or error arrives.
                RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
            }
        }

        // Returns to login and finishes, so Back from login does not reopen the signup form.
        if (v == bacnBtn) {
            startActivity(new Intent(ActivitySignup.this, ActivityLogin.class));
            finish();
        }
    }
}
