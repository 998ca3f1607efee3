/*
 * Shows the logged-in customer's products in a list fetched from the server. The adapter is bound
 * to itemList, which getData returns before the request finishes; the response then clears and
 * refills that same list and notifies the adapter, so the list object must not be replaced. A
 * progress bar, the list and a no-data panel are toggled so one of them shows at a time: progress
 * while loading, the list on success, the panel on a server error flag, bad JSON or a network
 * failure. The reload button repeats the whole fetch.
 */
package com.tordaria.sahacrm.Ui.Customer;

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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordaria.sahacrm.Adapter.AdapterCustProduct;
import com.tordaria.sahacrm.GetSet.GetSetCustProduct;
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

public class ActivityMyProducts extends AppCompatActivity implements View.OnClickListener{

    ImageButton backBtn;
    TextView reloadBtn;
    FrameLayout noData;
    ProgressBar progressBar;
    RecyclerView recyclerProject;
    AdapterCustProduct adapter;
    DBController controller = new DBController(this);
    /**
     * Shared with the adapter and refilled in place on each response.
     */
    ArrayList<GetSetCustProduct> itemList = new ArrayList<>();
    /**
     * Holds the row being built; a new instance is made for each row so every list entry is a
     * separate object.
     */
    GetSetCustProduct p = new GetSetCustProduct();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_products);
        initElements();
        onClickElements();
    }
    //initialize View
    private void initElements() {
        backBtn = findViewById(R.id.backBtn);
        reloadBtn = findViewById(R.id.reloadBtn);
        noData = findViewById(R.id.noData);
        progressBar = findViewById(R.id.progressBar);

        recyclerProject = findViewById(R.id.recyclerProject);
        recyclerProject.setNestedScrollingEnabled(false);
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        RecyclerViewMargin decoration = new RecyclerViewMargin(0, 1);
        recyclerProject.addItemDecoration(decoration);
        // The first fetch starts here, once the RecyclerView is set up, so onCreate needs no
        // separate call.
        fetchDataFromServer();
    }
    //Bind the list to the adapter; the list is filled when the server responds
    private void fetchDataFromServer() {
        // A new adapter is made on each fetch but wraps the same itemList, whose rows arrive later
        // in the response listener.
        adapter= new AdapterCustProduct(ActivityMyProducts.this, getData());
        recyclerProject.setAdapter(adapter);
    }

    private ArrayList<GetSetCustProduct> getData() {
        // Loading state: only the progress bar shows until one of the callbacks decides what comes
        // next.
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, UrlConstants.URL_CUSTOMER_PRODUCT_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Clearing first keeps a reload from appending to the earlier rows.
                        itemList.clear();
                        Log.d("response",response);

                        try {
                            JSONObject FullObject=new JSONObject(response);
                            if(!FullObject.getBoolean("error")){

                                // If "error" is false but "value" is empty, the list is shown with
                                // no rows and the no-data panel stays hidden.
                                JSONArray dataArray=FullObject.getJSONArray("value");
                                for(int i=0;i<dataArray.length();i++){
                                    JSONObject dataItem=dataArray.getJSONObject(i);

                                    p = new GetSetCustProduct();
                                    // Each getString throws if its key is missing, which sends the
                                    // response to the catch below; rows added before that stay in
                                    // the list.
                                    p.setBrncd(dataItem.getString("brncd"));
                                    p.setProduct_sl(dataItem.getString("product_sl"));
                                    p.setBranch_nm(dataItem.getString("branch_nm"));
                                    p.setCat(dataItem.getString("cat"));
                                    p.setCat_nm(dataItem.getString("cat_nm"));
                                    p.setMachine_typ(dataItem.getString("machine_typ"));
                                    p.setBrand(dataItem.getString("brand"));
                                    p.setBrand_nm(dataItem.getString("brand_nm"));
                                    p.setModel(dataItem.getString("model"));
                                    p.setSerial_no(dataItem.getString("serial_no"));
                                    p.setWarranty_type_val(dataItem.getString("warranty_type_val"));
                                    p.setWarranty_type_nm(dataItem.getString("warranty_type_nm"));
                                    p.setRemark(dataItem.getString("remark"));

                                    itemList.add(p);
                                    // Called after every row, so the adapter redraws once per
                                    // added item.
                                    adapter.notifyDataSetChanged();
                                }
                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.VISIBLE);
                                noData.setVisibility(View.GONE);
                            }
                            else{
                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.GONE);
                                noData.setVisibility(View.VISIBLE);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            recyclerProject.setVisibility(View.GONE);
                            noData.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String,String> params=new HashMap<>();
                // Products are requested by the customer serial held in the local store.
                params.put("csl",controller.getPersonCustSl());
                return params;
            }
        };
        // The 500000 ms initial timeout with default retries lets a slow server answer before the
        // error state is shown.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

        // Returned before the response arrives, so it still holds the previous rows or none; the
        // adapter sees new rows only through notifyDataSetChanged.
        return itemList;
    }

    //Onclick Elements
    private void onClickElements() {
        backBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
    if(v == backBtn){
            onBackPressed();
        }
    if(v == reloadBtn){
        // Reloading rebuilds the adapter and repeats the request, which shows the progress bar
        // again.
        fetchDataFromServer();
    }
    }
}
