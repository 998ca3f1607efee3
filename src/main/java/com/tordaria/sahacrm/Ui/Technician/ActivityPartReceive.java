/*
 * Lists parts for the signed-in user. A Volley POST keyed by the username from DBController
 * returns a "data" array, which is parsed into GetSetParts rows in the shared itemList. The
 * AdapterParts built just before the request displays that list. The response and error listeners
 * switch the progress bar, list and no-data views, and data loads from initElements and again on
 * each reload tap.
 */
package com.tordaria.sahacrm.Ui.Technician;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordaria.sahacrm.Adapter.AdapterParts;
import com.tordaria.sahacrm.GetSet.GetSetParts;
import com.tordaria.sahacrm.R;
import com.tordaria.sahacrm.UtilHelper.DBController;
import com.tordaria.sahacrm.UtilHelper.RecyclerViewMargin;
import com.tordaria.sahacrm.UtilHelper.RequestHandler;
import com.tordaria.sahacrm.UtilHelper.UrlConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles back and reload taps itself through onClick.
 */
public class ActivityPartReceive extends AppCompatActivity implements View.OnClickListener {

    DBController controller = new DBController(this);
    ImageButton backBtn;
    FrameLayout noData;
    ProgressBar progressBar;
    AdapterParts adapter;
    RecyclerView recyclerProject;
    TextView reloadBtn;
    /**
     * Refilled in place by the response listener; every adapter created here wraps this same
     * instance.
     */
    ArrayList<GetSetParts> itemList = new ArrayList<>();
    GetSetParts p = new GetSetParts();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_receive);

        initElements();
        onClickElements();
    }

    private void initElements() {
        backBtn = findViewById(R.id.backBtn);
        reloadBtn = findViewById(R.id.reloadBtn);
        noData = findViewById(R.id.noData);
        progressBar = findViewById(R.id.progressBar);
        recyclerProject = findViewById(R.id.recyclerProject);

        /*setup recycler view*/
        recyclerProject.setNestedScrollingEnabled(false);
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        /*add margin in recycler view*/
        RecyclerViewMargin decoration = new RecyclerViewMargin(0, 1);
        recyclerProject.addItemDecoration(decoration);
        /*add margin in recycler view*/
        /*/setup recycler view*/

        fetchDataFromServer();
    }

    /**
     * Builds the adapter around getData's return value, which is itemList before the reply
     * arrives; the listener fills it later and notifies this adapter.
     */
    private void fetchDataFromServer() {
        adapter = new AdapterParts(this, getData());
        recyclerProject.setAdapter(adapter);
    }

    private ArrayList<GetSetParts> getData() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);

        //Creating a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_PARTS_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ServerResponse) {
                        // Clearing first keeps a reload from duplicating rows.
                        itemList.clear();
                        Log.d("response", ServerResponse);
                        try {
                            JSONObject jsonObject = new JSONObject(ServerResponse);
                            // Rows come under "data" here, not "value" as on the call lists; a
                            // true error flag shows the no-data view.
                            if (!jsonObject.getBoolean("error")) {
                                JSONArray mainObject = jsonObject.getJSONArray("data");
                                for (int i = 0; i < mainObject.length(); i++) {
                                    JSONObject jsonObject1 = mainObject.getJSONObject(i);
                                    p = new GetSetParts();
                                    p.setSl(jsonObject1.getString("sl"));
                                    p.setCat(jsonObject1.getString("cat"));
                                    p.setBrand_nm(jsonObject1.getString("brand_nm"));
                                    p.setPnm(jsonObject1.getString("pnm"));
                                    p.setMdlno(jsonObject1.getString("mdlno"));
                                    p.setPart_code(jsonObject1.getString("part_code"));
                                    p.setQuantity(jsonObject1.getString("quantity"));
                                    // The edtm field is stored as the part's date.
                                    p.setDate(jsonObject1.getString("edtm"));
                                    itemList.add(p);
                                    adapter.notifyDataSetChanged();
                                }
                                // An empty array still shows the empty list, not the no-data view.
                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.VISIBLE);
                                noData.setVisibility(View.GONE);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.GONE);
                                noData.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // A missing key in any row ends here: rows parsed so far stay in
                            // itemList, but the list is hidden.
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
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params_ = new HashMap<>();
                // The server gets the username under the key "mob".
                params_.put("mob", controller.getPersonUsername());
                return params_;
            }
        };
        // 500000 ms timeout and one retry; with multiplier 1.0 Volley doubles the timeout to
        // 1,000,000 ms for the retry.
        int socketTime = 500000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

        return itemList;
    }


    private void onClickElements() {
        backBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
    }

    /**
     * Wraps the base context with ViewPump so view inflation in this activity passes through its
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            onBackPressed();
        }
        // Reload builds a new adapter over the same list and sends a fresh request.
        if (v == reloadBtn) {
            fetchDataFromServer();
        }
    }
}
