/*
 * Shows an admin list of calls loaded from the server. On create it sets up the list view and
 * posts a request at once, then wraps the shared itemList in an AdapterCallStatus. The Volley
 * callback later fills that same list and notifies the adapter. A progress bar, the list and a
 * no-data frame are switched so each state shows its own view: loading, loaded, or failed. The
 * reload button repeats the fetch with a new adapter over the same list instance.
 */
package com.tordaria.sahacrm.Ui.Admin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.sahacrm.Adapter.AdapterCallStatus;
import com.tordaria.sahacrm.GetSet.GetSetCallStatus;
import com.tordaria.sahacrm.R;
import com.tordaria.sahacrm.UtilHelper.DBController;
import com.tordaria.sahacrm.UtilHelper.RequestHandler;
import com.tordaria.sahacrm.UtilHelper.UrlConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAdminCallList extends AppCompatActivity implements View.OnClickListener {

    DBController controller = new DBController(this);
    private KProgressHUD hud;
    /**
     * Every adapter this activity creates gets this one list. The response handler clears and
     * refills it in place, so the adapter sees the new rows without being replaced.
     */
    ArrayList<GetSetCallStatus> itemList = new ArrayList<>();
    GetSetCallStatus p = new GetSetCallStatus();
    AdapterCallStatus adapter;
    ImageButton backBtn;
    TextView reloadBtn;

    FrameLayout noData;
    ProgressBar progressBar;
    RecyclerView recyclerProject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_call_list);
        initElements();
        onClickElements();
    }

    private void initElements() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        backBtn = findViewById(R.id.backBtn);

        noData = findViewById(R.id.noData);
        progressBar = findViewById(R.id.progressBar);
        recyclerProject = findViewById(R.id.recyclerProject);
        reloadBtn = findViewById(R.id.reloadBtn);

        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        recyclerProject.addItemDecoration(itemDecorator);

        // The first fetch starts as soon as the views exist, so a request is already queued when
        // onCreate returns.
        fetchDataFromServer();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity's
        // layouts.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void fetchDataFromServer() {
        // getData returns itemList right away, before the request has been answered, still holding
        // any earlier rows. The response handler later mutates that list and calls
        // notifyDataSetChanged on the adapter field assigned here.
        adapter = new AdapterCallStatus(this, getData());
        recyclerProject.setAdapter(adapter);
    }

    private ArrayList<GetSetCallStatus> getData() {
        // Loading state: only the progress bar is visible until one of the callbacks below runs.
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_ADMIN_CALL_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The list is cleared only when a response arrives, so the adapter keeps
                        // the old rows until then. A successful reply with an empty value array
                        // shows an empty list with noData hidden.
                        itemList.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // If error is true, the no-data frame is shown. If the error key is
                            // missing, getBoolean throws JSONException and the catch branch gives
                            // the same view.
                            if (!jsonObject.getBoolean("error")) {
                                JSONArray array = jsonObject.getJSONArray("value");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject o = array.getJSONObject(i);
                                    p = new GetSetCallStatus();
                                    p.setBrandsl(o.getString("brandsl"));
                                    p.setBrand_nm(o.getString("brand_nm"));
                                    p.setCatsl(o.getString("catsl"));
                                    p.setCatnm(o.getString("catnm"));
                                    p.setW_type(o.getString("w_type"));
                                    p.setModel(o.getString("model"));
                                    p.setSerial_no(o.getString("serial_no"));
                                    p.setCall_type(o.getString("call_type"));
                                    p.setPdt(o.getString("pdt"));
                                    p.setCall_id(o.getString("call_id"));
                                    p.setCnm(o.getString("cnm"));
                                    p.setCust_nm(o.getString("cust_nm"));
                                    p.setCaddr(o.getString("caddr"));
                                    p.setCmob(o.getString("cmob"));
                                    p.setStat(o.getString("stat"));
                                    p.setDtlstat(o.getString("dtlstat"));
                                    // The JSON keys technm and techcnt feed the technician name
                                    // and mobile setters.
                                    p.setTechname(o.getString("technm"));
                                    p.setTechmob(o.getString("techcnt"));
                                    p.setVstat(o.getString("vstat"));

                                    itemList.add(p);
                                    // The adapter is notified once per appended row, so three rows
                                    // mean three notifications.
                                    adapter.notifyDataSetChanged();
                                }
                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.VISIBLE);
                                noData.setVisibility(View.GONE);

                            } else {
                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.GONE);
                                noData.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // A missing key or a malformed payload ends here. Rows appended before
                            // the failing object stay in itemList even though the list view is
                            // hidden.
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            recyclerProject.setVisibility(View.GONE);
                            noData.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network failures, timeouts and HTTP errors reported by Volley all end in
                        // the no-data state, and itemList is left as it was.
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                });
        // There is no getParams override, so this POST carries no form fields.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
        return itemList;
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The two checks are separate ifs, but a view can match only one of the buttons.
        if (view == backBtn) {
            onBackPressed();
        }
        if (view == reloadBtn) {
            fetchDataFromServer();
        }
    }
}
