/*
 * Login screen that checks that the mobile and password fields are non-empty, then POSTs them to
 * the verify URL while a non-cancellable spinner blocks input. On success it saves or clears
 * remembered credentials according to the checkbox. If the account is verified, it stores the
 * returned profile in the local database and opens the dashboard; otherwise it hands the profile
 * to the OTP screen. Server, parsing and network errors appear in an error dialog. The register,
 * dealer-register and forgot-password buttons each open their screen and close this one.
 */
package com.tordaria.sahacrm.Ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.sahacrm.R;
import com.tordaria.sahacrm.UtilHelper.Connectivity;
import com.tordaria.sahacrm.UtilHelper.DBController;
import com.tordaria.sahacrm.UtilHelper.RequestHandler;
import com.tordaria.sahacrm.UtilHelper.SharedPrefManager;
import com.tordaria.sahacrm.UtilHelper.ShowErrorDialog;
import com.tordaria.sahacrm.UtilHelper.UrlConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity implements View.OnClickListener {

    /**
     * Trimmed field values captured when login is pressed. Volley calls getParams later, while
     * building the body, so these must be set before the request is queued.
     */
    String susername, spassword;

    TextView loginBtn, registerBtn, forgetBtn, delaerRegBtn;
    EditText username, password;
    CheckBox rememberMe;

    private KProgressHUD hud;
    /**
     * Built during field initialisation with this activity as context, before onCreate runs.
     */
    DBController controller = new DBController(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initElements();
        onClickElements();
    }

    private void initElements() {
        // Built once and reused. Because setCancellable(false) keeps the user from dismissing it,
        // every path that calls show() must reach dismiss().
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(.5f);

        loginBtn = findViewById(R.id.loginBtn);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        forgetBtn = findViewById(R.id.forgetBtn);
        registerBtn = findViewById(R.id.registerBtn);
        delaerRegBtn = findViewById(R.id.delaerRegBtn);

        rememberMe = findViewById(R.id.rememberMe);
        // When credentials were remembered at an earlier successful login, both fields are
        // prefilled and the box is ticked.
        if (SharedPrefManager.getInstance(this).isRemembered()) {
            username.setText(SharedPrefManager.getInstance(this).getUserName());
            password.setText(SharedPrefManager.getInstance(this).getPassword());
            rememberMe.setChecked(true);
        }
    }

    private void onClickElements() {
        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        forgetBtn.setOnClickListener(this);
        delaerRegBtn.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {

        if (v == loginBtn) {
            loginFunction();
        }

        if (v == registerBtn) {
            startActivity(new Intent(ActivityLogin.this, ActivitySignup.class));
            finish();
        }

        if (v == delaerRegBtn) {
            startActivity(new Intent(ActivityLogin.this, ActivitySignupDealer.class));
            finish();
        }

        if (v == forgetBtn) {
            startActivity(new Intent(ActivityLogin.this, ActivityForgetPassword.class));
            finish();
        }
    }

    private void loginFunction() {
        // Both values are trimmed, so whitespace-only input counts as empty: "  " becomes "" and
        // triggers the field error.
        susername = username.getText().toString().trim();
        spassword = password.getText().toString().trim();

        // Only the first empty field is flagged; the password is checked only once the mobile is
        // filled.
        if (susername.equals("")) {
            username.setError("Enter mobile");
        } else if (spassword.equals("")) {
            password.setError("Enter password");
        } else {

            // The spinner is shown before the connectivity check, so the offline branch below has
            // to dismiss it straight away.
            hud.show();

            if (Connectivity.isConnected(this)) {

                StringRequest loginRequest = new StringRequest(Request.Method.POST,
                        UrlConstants.URL_VERIFY,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                hud.dismiss();

                                // These locals shadow the username and password EditText fields
                                // inside this callback, so the assignments below change only the
                                // strings.
                                String name, mob, userlevel, otp, username, password, addr,
                                        custSl, nmmob, nmm, stat;

                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    boolean error = jsonObject.getBoolean("error");

                                    if (!error) {

                                        // The typed values are what get remembered, not the
                                        // server's copies; an unchecked box calls clear() instead.
                                        if (rememberMe.isChecked()) {
                                            SharedPrefManager.getInstance(getApplicationContext()).userRemember(susername, spassword);
                                        } else {
                                            SharedPrefManager.getInstance(getApplicationContext()).clear();
                                        }

                                        // Any missing key throws JSONException, which skips the
                                        // rest and shows the exception message in the error
                                        // dialog.
                                        username = jsonObject.getString("username");
                                        name = jsonObject.getString("name");
                                        mob = jsonObject.getString("mob");
                                        password = jsonObject.getString("password");
                                        userlevel = jsonObject.getString("userlevel");
                                        // otp is always empty here and reaches the OTP screen as
                                        // "".
                                        otp = "";
                                        addr = jsonObject.getString("addr");

                                        String vstat = jsonObject.getString("vstat");

                                        custSl = jsonObject.getString("cust_sl");
                                        nmmob = jsonObject.getString("nmmob");
                                        nmm = jsonObject.getString("nmm");
                                        stat = jsonObject.getString("stat");

                                        // Only a vstat of exactly "0" goes to the OTP screen; any
                                        // other string goes to the dashboard.
                                        if (!vstat.equals("0")) {

                                            // isPersonExists("1") chooses between insertPersonal
                                            // and updatePersonal, which receive identical
                                            // arguments, so either way the returned profile is
                                            // written.
                                            if (!controller.isPersonExists("1")) {
                                                controller.insertPersonal(username,
                                                        custSl,
                                                        name,
                                                        mob,
                                                        addr,
                                                        password,
                                                        "",
                                                        "",
                                                        userlevel,
                                                        "1",
                                                        "");
                                            } else {
                                                controller.updatePersonal(username,
                                                        custSl,
                                                        name,
                                                        mob,
                                                        addr,
                                                        password,
                                                        "",
                                                        "",
                                                        userlevel,
                                                        "1",
                                                        "");
                                            }

                                            // nmm and nmmob are stored only when stat is "1";
                                            // otherwise whatever was stored before stays.
                                            if (stat.equals("1")) {
                                                controller.updateSubInfo(nmm, nmmob);
                                            }

                                            // Finishing here means back from the dashboard does
                                            // not return to login.
                                            startActivity(new Intent(ActivityLogin.this, ActivityDashboard.class));
                                            finish();
                                        } else {
                                            // Every profile value is forwarded under the same key
                                            // names the server used.
                                            Intent intent = new Intent(ActivityLogin.this, ActivityOtpVerify.class);
                                            intent.putExtra("username", username);
                                            intent.putExtra("password", password);
                                            intent.putExtra("name", name);
                                            intent.putExtra("mob", mob);
                                            intent.putExtra("addr", addr);
                                            intent.putExtra("userlevel", userlevel);
                                            intent.putExtra("otp", otp);
                                            intent.putExtra("cust_sl", custSl);
                                            intent.putExtra("nmmob", nmmob);
                                            intent.putExtra("nmm", nmm);
                                            intent.putExtra("stat", stat);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } else {
                                        // When "error" is true, the server's "message" is shown;
                                        // if that key is missing, getString throws and the catch
                                        // shows the exception text instead.
                                        ShowErrorDialog.showError(ActivityLogin.this, "Oops...", jsonObject.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ShowErrorDialog.showError(ActivityLogin.this, "Oops...", e.getMessage());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hud.dismiss();

                                // Each callback dismisses the spinner first, so the dialog is not
                                // left behind it.
                                ShowErrorDialog.showError(ActivityLogin.this, "Oops...", error.getMessage());
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Body fields are unm, pwd and an empty imei, taken from the values
                        // captured in loginFunction.
                        Map<String, String> params = new HashMap<>();
                        params.put("unm", susername);
                        params.put("pwd", spassword);
                        params.put("imei", "");

                        return params;
                    }
                };

                // Asynchronous: loginFunction returns at once and the callbacks above finish the
                // flow.
                RequestHandler.getInstance(this).addToRequestQueue(loginRequest);

            } else {
                hud.dismiss();
                // Offline, nothing is sent and only a short toast is shown.
                Toast.makeText(this, "No Network Found", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
