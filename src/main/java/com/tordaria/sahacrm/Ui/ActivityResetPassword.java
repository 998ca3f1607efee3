/*
 * Sets a new password for the number passed in the "mob" extra, shown with a "(+91) " prefix. The
 * reset button checks the two password fields in a fixed order and stops at the first failure,
 * putting the error on that field. Only then does it post the number and password to the server. A
 * non-error JSON reply leads back to login; error replies, unparseable replies and network
 * failures show an error dialog. The back button returns to login without sending anything.
 */
package com.tordaria.sahacrm.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.tordaria.sahacrm.UtilHelper.RequestHandler;
import com.tordaria.sahacrm.UtilHelper.ShowErrorDialog;
import com.tordaria.sahacrm.UtilHelper.UrlConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityResetPassword extends AppCompatActivity implements View.OnClickListener {
    private KProgressHUD hud;
    String mob;
    TextView mobile, resetBtn, bacnBtn;
    EditText newpass, renewpass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        // If the extras are missing, the exception is printed and mob stays null, and the screen
        // still goes on to build its views.
        try {
            mob = getIntent().getExtras().getString("mob");
        } catch (Exception e) {
            e.printStackTrace();
        }

        initElements();
        onClickElements();
    }

    private void initElements() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        mobile = findViewById(R.id.mobile);
        newpass = findViewById(R.id.newpass);
        renewpass = findViewById(R.id.renewpass);
        resetBtn = findViewById(R.id.resetBtn);
        bacnBtn = findViewById(R.id.bacnBtn);

        mobile.setText("(+91) " + mob);
    }

    private void onClickElements() {
        resetBtn.setOnClickListener(this);
        bacnBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == resetBtn) {
            // Trimming means surrounding spaces do not count toward the six-character minimum. For
            // example, " abc12 " becomes "abc12", which is five characters and is rejected.
            final String npw = newpass.getText().toString().trim();
            final String rnpw = renewpass.getText().toString().trim();

            // Checks run in order: new password empty, too short, re-entry empty, too short, then
            // mismatch. Only the first failure sets an error, and nothing is sent until all pass.
            if (npw.equals("")) {
                newpass.setError("Enter new password");
            } else if (npw.length() < 6) {
                newpass.setError("Minimum 6 characters");
            } else if (rnpw.equals("")) {
                renewpass.setError("Reenter new password");
            } else if (rnpw.length() < 6) {
                renewpass.setError("Minimum Characters");
            } else if (!npw.equals(rnpw)) {
                renewpass.setError("Password Mismatched");
            } else {
                // The HUD cannot be cancelled, so it blocks input until the listener or error
                // listener dismisses it.
                hud.show();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_FORGET_PASSWORD, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        hud.dismiss();
                        try {
                            //converting response to json object
                            JSONObject obj = new JSONObject(response);

                            // if no error in response
                            if (!obj.getBoolean("error")) {
                                // A successful change sends the user to log in again and closes
                                // this screen.
                                Toast.makeText(ActivityResetPassword.this, "Password Changed Successfully", Toast.LENGTH_LONG).show();
                                startActivity(new Intent(ActivityResetPassword.this, ActivityLogin.class));
                                finish();
                            } else {
                                ShowErrorDialog.showError(ActivityResetPassword.this, "Oops...", obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowErrorDialog.showError(ActivityResetPassword.this, "Oops...", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        ShowErrorDialog.showError(ActivityResetPassword.this, "Oops...", error.getMessage());
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("mob", mob);
                        // rnpw is sent, which equals npw once the mismatch check has passed.
                        params.put("npw", rnpw);
                        return params;
                    }
                };
                RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
            }
        }
        // Goes back to login and finishes this screen, so it is not left on the back stack.
        if (v == bacnBtn) {
            startActivity(new Intent(ActivityResetPassword.this, ActivityLogin.class));
            finish();
        }
    }
}
