/*
 * Guest home screen that binds its buttons when created and posts to the home URL for banner image
 * paths, which then fill an auto-scrolling banner. Every click goes through one onClick
 * dispatcher. The call button offers two numbers in a dialog and hands the chosen one to the
 * dialer, and the mail button opens a send chooser. Back returns to the welcome screen, and the
 * product, docket and status buttons all open the same prompt asking the guest to log in.
 * attachBaseContext wraps the context so ViewPump can intercept view inflation for the whole
 * activity.
 */
package com.tordaria.sahacrm.Ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.freegeek.android.materialbanner.IndicatorGravity;
import com.freegeek.android.materialbanner.MaterialBanner;
import com.freegeek.android.materialbanner.holder.ViewHolderCreator;
import com.freegeek.android.materialbanner.view.indicator.CirclePageIndicator;
import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;
import com.tordaria.sahacrm.GetSet.GetSetBannerData;
import com.tordaria.sahacrm.R;
import com.tordaria.sahacrm.UtilHelper.ImageHolderView;
import com.tordaria.sahacrm.UtilHelper.RequestHandler;
import com.tordaria.sahacrm.UtilHelper.UrlConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGuest extends AppCompatActivity implements View.OnClickListener{

    private String TAG = ActivityGuest.class.getSimpleName();

    ImageButton callBtn, mailBtn, backBtn;
    TextView myProductBtn, docketBtn, callStatusBtn;

    /**
     * Banner items in response order; the banner shows one page per entry, in list order.
     */
    List<GetSetBannerData> getSetBannerData = new ArrayList<>();
    /**
     * Scratch item that is replaced with a fresh object for each banner entry, so every list
     * element is a distinct instance rather than one shared object.
     */
    GetSetBannerData data = new GetSetBannerData();

    MaterialBanner material_banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initElements, because its findViewById calls find nothing
        // without it.
        setContentView(R.layout.activity_guest);

        // initElements runs first because onClickElements attaches listeners to the views it looks
        // up.
        initElements();
        onClickElements();
    }

    private void initElements() {

        callBtn = findViewById(R.id.callBtn);
        mailBtn = findViewById(R.id.mailBtn);
        backBtn = findViewById(R.id.backBtn);

        myProductBtn = findViewById(R.id.myProductBtn);
        docketBtn = findViewById(R.id.docketBtn);
        callStatusBtn = findViewById(R.id.callStatusBtn);

        material_banner = findViewById(R.id.material_banner);

        // The banner request starts last, after material_banner is bound, since the response
        // callback writes into that view.
        populateBanner();
    }

    private void populateBanner() {

        // Volley POST with no body parameters. Volley delivers both callbacks on the main thread,
        // so onResponse can update the banner view directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                UrlConstants.URL_HOME,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);

                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            // getBoolean throws JSONException when "error" is missing or not a
                            // boolean. That lands in the catch and leaves the banner without
                            // pages.
                            boolean error = jsonObject.getBoolean("error");

                            if (!error) {

                                // Expected shape is {"error":false,"banner":[{"path":...},...]},
                                // and only "path" is read from each entry; for example, a
                                // two-entry array yields two banner pages.
                                JSONArray jsonArray = jsonObject.getJSONArray("banner");

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject objUser = jsonArray.getJSONObject(i);

                                    data = new GetSetBannerData();
                                    data.setImg(objUser.getString("path"));

                                    getSetBannerData.add(data);
                                }

                                //  initialize Banner to fill with url images
                                material_banner.setPages(
                                        new ViewHolderCreator() {
                                            @Override
                                            public ImageHolderView createHolder() {
                                                return new ImageHolderView();
                                            }
                                        }, getSetBannerData);

                                // The pages set just above are each built by an ImageHolderView
                                // from the list. A circle indicator on the right marks the visible
                                // page.
                                material_banner.setIndicator(new CirclePageIndicator(ActivityGuest.this));
                                material_banner.setIndicatorGravity(IndicatorGravity.RIGHT);

                                //Start turning the banner or not
                                if (material_banner.isTurning()) {
                                    // isTurning picks the branch and flips whatever state the
                                    // banner is in: a scrolling banner is stopped, otherwise it
                                    // starts paging every 5000 ms (five seconds).
                                    material_banner.stopTurning();
                                } else {
                                    material_banner.startTurning(5000);
                                }
                            }

                        } catch (JSONException e) {
                            // Malformed JSON is only printed; no message is shown and the banner
                            // gets no pages.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures are likewise only printed; the screen stays usable
                        // without a banner.
                        error.printStackTrace();
                    }
                });

        // Queued through the shared RequestHandler; the request runs asynchronously, so onCreate
        // returns before any banner data arrives.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void onClickElements() {

        callBtn.setOnClickListener(this);
        mailBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        myProductBtn.setOnClickListener(this);
        docketBtn.setOnClickListener(this);
        callStatusBtn.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {

        // Views are compared by reference, so at most one of these separate if blocks matches a
        // given click.
        if (v == callBtn) {

            // Each of the two actions passes its own number to callMobile; the line break splits
            // the title over two lines.
            final AlertView alert = new AlertView("Do you want to call \nCOOLING SERVICE?", "", AlertStyle.DIALOG);

            alert.addAction(new AlertAction("Call 5550100000", AlertActionStyle.DEFAULT, new AlertActionListener() {
                @Override
                public void onActionClick(AlertAction action) {
                    callMobile("5550100000");
                }
            }));

            alert.addAction(new AlertAction("Call 5550100001", AlertActionStyle.DEFAULT, new AlertActionListener() {
                @Override
                public void onActionClick(AlertAction action) {
                    callMobile("5550100001");
                }
            }));

            alert.show(ActivityGuest.this);
        }

        if (v == mailBtn) {
            // Subject and body are empty, so the composer opens with only the recipient filled in.
            sendMail("support@mail.example", "", "");
        }

        if (v == backBtn) {
            // Finishing after starting the welcome screen drops this activity from the back stack,
            // so pressing back there does not return here.
            startActivity(new Intent(ActivityGuest.this, ActivityWelcome.class));
            finish();
        }

        // The product, docket and call-status buttons all lead to the same login prompt.
        if (v == myProductBtn){
            openLoginAlertDialog();
        }
        
        if (v == docketBtn){
            openLoginAlertDialog();
        }
        
        if (v == callStatusBtn){
            openLoginAlertDialog();
        }
    }

    //    Method to make Phone Call
    public void callMobile(String mobile) {
        // ACTION_DIAL only fills the dialer with the "tel:" URI; the user still has to press call,
        // so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + mobile));
        startActivity(intent);
    }

    //    Method to make Email
    private void sendMail(String mail, String sub, String body) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // EXTRA_EMAIL expects a String array, hence the single-element array.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_CC, "");
        emailIntent.setType("text/html");
        // setPackage limits matching to one app package, so the chooser offers only that app, or
        // no target if it is absent.
        emailIntent.setPackage("com.google.android.gm");
        startActivity(Intent.createChooser(emailIntent, "Send mail"));
    }

    private void openLoginAlertDialog(){
        // Inflated with a null parent because the dialog supplies the container through setView.
        final View dialogView = getLayoutInflater().inflate(R.layout.layout_login_alert, null);
        final TextView closeBtn = dialogView.findViewById(R.id.closeBtn);
        final TextView loginBtn = dialogView.findViewById(R.id.loginBtn);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityGuest.this, R.style.CustomDialog);

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(true);

        AlertDialog dialog = alertDialog.create();
        // Back still cancels the dialog, but touches outside it do not.
        dialog.setCanceledOnTouchOutside(false);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login replaces this screen. The guest activity finishes, and the dialog is
                // dismissed too so it does not outlive it.
                startActivity(new Intent(ActivityGuest.this, ActivityLogin.class));
                finish();
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
