/*
 * Lets the user pick a brand from a grid loaded from the server, and returns the choice to the
 * calling screen as an activity result. onCreate looks up the views, sets up the grid and starts
 * the fetch. getData posts the stored username with Volley. On a reply it refills itemList, which
 * the adapter was built with, and switches between spinner, grid and no-data panel. A tap on a row
 * puts brand_sl and brand_name into the result intent with RESULT_OK and finishes.
 */
package com.tordaria.sahacrm.Ui.BrandChooser;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordaria.sahacrm.Adapter.AdapterBrand;
import com.tordaria.sahacrm.GetSet.GetSetBrand;
import com.tordaria.sahacrm.R;
import com.tordaria.sahacrm.UtilHelper.AutoFitGridLayoutManager;
import com.tordaria.sahacrm.UtilHelper.DBController;
import com.tordaria.sahacrm.UtilHelper.GridSpacingItemDecoration;
import com.tordaria.sahacrm.UtilHelper.RecyclerTouchListener;
import com.tordaria.sahacrm.UtilHelper.RequestHandler;
import com.tordaria.sahacrm.UtilHelper.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBrandChooser extends AppCompatActivity implements View.OnClickListener {
    ImageButton backBtn;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    FrameLayout noData;
    /**
     * Local store that supplies the username sent as unm when the request body is built.
     */
    DBController controller = new DBController(this);
    AdapterBrand adapter;
    /**
     * Shared by the adapter and the response listener, and cleared and refilled on every
     * successful reply.
     */
    ArrayList<GetSetBrand> itemList = new ArrayList<>();
    /**
     * Scratch reference that gets a fresh object for each JSON row, so the list never holds the
     * same instance twice.
     */
    GetSetBrand brand = new GetSetBrand();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_chooser);
        initElements();
        onClickElements();
    }
    /**
     * Must run after setContentView because every findViewById here reads that layout; it ends by
     * starting the fetch and attaching the tap handler.
     */
    private void initElements() {
        backBtn=findViewById(R.id.backBtn);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        noData = findViewById(R.id.noData);
        recyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager mLayoutManager = new AutoFitGridLayoutManager(this,300);
        recyclerView.setLayoutManager(mLayoutManager);
        // The decoration takes spacing in pixels, so 5dp goes through dpToPx first.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, dpToPx(5), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        fetchDataFromServer();
        // on item touch listener
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(ActivityBrandChooser.this, recyclerView, new RecyclerTouchListener.OnTouchActionListener() {
            @Override
            public void onClick(View view, final int position) {
                // Negative positions are ignored, so itemList.get is never called with one.
                if (position >= 0) {
                    Intent returnIntent = new Intent();
                    // The caller reads these two extras from the result, so their key names must
                    // stay as they are.
                    returnIntent.putExtra("brand_sl", itemList.get(position).getSl());
                    returnIntent.putExtra("brand_name", itemList.get(position).getName());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }

            @Override
            public void onLeftSwipe(View view, int position) {

            }

            @Override
            public void onRightSwipe(View view, int position) {

            }
        }));
    }
    /**
     * Binds a new adapter to the list getData returns; rows appear later, when the response
     * arrives.
     */
    private void fetchDataFromServer() {
        adapter = new AdapterBrand(this, getData());
        recyclerView.setAdapter(adapter);
    }
    /**
     * Returns itemList at once, before the request completes; the listener later clears and
     * refills that same list and calls notifyDataSetChanged. Views start in the loading state:
     * spinner shown, grid and no-data panel hidden.
     */
    private ArrayList<GetSetBrand> getData(){
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        StringRequest request = new StringRequest(Request.Method.POST, UrlConstants.URL_CUSTOMER_SPINNER_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        itemList.clear();
                        Log.d("response",response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A reply with error true, an unparsable body, a missing key or a
                            // network failure all end in the same state: spinner and grid hidden,
                            // no-data panel shown.
                            if (!obj.getBoolean("error")) {
                                // Compares the field's string form, so a reply whose brand is an
                                // empty array takes the no-data branch, while a non-empty array is
                                // parsed row by row.
                                if (!obj.getString("brand").equals("[]")) {
                                    JSONArray jArray = obj.getJSONArray("brand");
                                    for (int i=0; i < jArray.length(); i++) {
                                        JSONObject jObject = jArray.getJSONObject(i);
                                        brand=new GetSetBrand();
                                        brand.setSl(jObject.getString("brand_sl"));
                                        brand.setName(jObject.getString("brand_nm"));
                                        brand.setImage(jObject.getString("path"));
                                        itemList.add(brand);
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noData.setVisibility(View.GONE);
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.GONE);
                                    noData.setVisibility(View.VISIBLE);
                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                noData.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            noData.setVisibility(View.VISIBLE);
                        }
                        // Runs on every parsed reply, including a parse failure, so a cleared list
                        // is also reflected in the grid.
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("unm", controller.getPersonUsername());
                return params;
            }
        };
        // Sets a 500000 ms initial timeout with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Adding the string request to the queue
        RequestHandler.getInstance(this).addToRequestQueue(request);
        // Holds the previous contents, or nothing on the first call, since the request has only
        // been queued.
        return itemList;
    }
    private void onClickElements() {
        backBtn.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        if(v==backBtn){
            onBackPressed();
        }
    }
    /**
     * Converts density-independent pixels to whole pixels; for example, 5dp on a display with
     * density 2.0 gives 10.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
