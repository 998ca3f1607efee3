/*
 * Shows the current user's service calls in a vertical list fetched from the server, with a reload
 * button that repeats the fetch. getData posts the user level and username from the local store.
 * It turns each entry of the value array into a call record, appends it to itemList and refreshes
 * the adapter. It then switches between spinner, list and no-data panel. Each fetch builds a new
 * adapter over the same itemList, and each reply clears it first, so reloading replaces rows
 * rather than adding to them. ViewPump wraps the activity context before any view is inflated.
 */
package com.tordaria.sahacrm.Ui.Customer;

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

import com.android.volley.AuthFailureError;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCustomerCallStatus extends AppCompatActivity implements View.OnClickListener {
    ImageButton backBtn;
    RecyclerView recyclerProject;
    AdapterCallStatus adapter;
    /**
     * The same list is handed to every adapter and cleared at the start of every reply.
     */
    ArrayList<GetSetCallStatus> itemList = new ArrayList<>();
    /**
     * Gets a new object for each JSON row, so each list entry is a distinct instance.
     */
    GetSetCallStatus callStatus = new GetSetCallStatus();
    FrameLayout noData;
    ProgressBar progressBar;
    TextView reloadBtn;
    /**
     * Read inside getParams, so the level and username are taken when Volley builds the request
     * body, not when the activity starts.
     */
    DBController controller = new DBController(this);
    private KProgressHUD hud;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_call_status);
        initElements();
        onClickElements();
    }
    private void initElements() {
        // Spinner overlay that the user cannot dismiss and that dims the screen behind it by half.
        hud = KProgressHUD.create(ActivityCustomerCallStatus.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        backBtn=findViewById(R.id.backBtn);
        noData=findViewById(R.id.noData);
        progressBar=findViewById(R.id.progressBar);
        recyclerProject=findViewById(R.id.recyclerProject);
        reloadBtn=findViewById(R.id.reloadBtn);
        // Vertical list with a divider between rows.
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        recyclerProject.addItemDecoration(dividerItemDecoration);
        // Runs last, after every view it touches has been looked up.
        fetchDataFromServer();

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    /**
     * Called on start and on each reload; each call binds a fresh adapter and queues a new
     * request.
     */
    private void fetchDataFromServer() {
        adapter = new AdapterCallStatus(this, getData());
        recyclerProject.setAdapter(adapter);
    }
    /**
     * Returns itemList at once while the request is queued; the response listener fills it later.
     * Views begin in the loading state.
     */
    private ArrayList<GetSetCallStatus> getData(){
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_CALL_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Clearing first means a reload shows only the latest reply's rows.
                        itemList.clear();

                        try {
                            JSONObject json = new JSONObject(response);
                            if(!json.getBoolean("error")){
                                // With error false and an empty array the loop does nothing, and
                                // the empty list is shown instead of the no-data panel.
                                JSONArray arr = json.getJSONArray("value");
                                for(int i = 0; i < arr.length(); i++){
                                    JSONObject obj = arr.getJSONObject(i);

                                    callStatus = new GetSetCallStatus();
                                    callStatus.setBrandsl(obj.getString("brandsl"));
                                    callStatus.setBrand_nm(obj.getString("brand_nm"));
                                    callStatus.setCatsl(obj.getString("catsl"));
                                    callStatus.setCatnm(obj.getString("catnm"));
                                    callStatus.setW_type(obj.getString("w_type"));
                                    callStatus.setModel(obj.getString("model"));
                                    callStatus.setSerial_no(obj.getString("serial_no"));
                                    callStatus.setCall_type(obj.getString("call_type"));
                                    callStatus.setPdt(obj.getString("pdt"));
                                    callStatus.setCall_id(obj.getString("call_id"));
                                    callStatus.setCnm(obj.getString("cnm"));
                                    callStatus.setCust_nm(obj.getString("cust_nm"));
                                    callStatus.setCaddr(obj.getString("caddr"));
                                    callStatus.setCmob(obj.getString("cmob"));
                                    callStatus.setStat(obj.getString("stat"));
                                    callStatus.setDtlstat(obj.getString("dtlstat"));
                                    // The JSON keys technm and techcnt feed the technician name
                                    // and mobile fields.
                                    callStatus.setTechname(obj.getString("technm"));
                                    callStatus.setTechmob(obj.getString("techcnt"));
                                    callStatus.setVstat(obj.getString("vstat"));

                                    itemList.add(callStatus);
                                    // Refreshes after every appended row, so the adapter sees the
                                    // list grow one entry at a time.
                                    adapter.notifyDataSetChanged();
                                }
                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.VISIBLE);
                                noData.setVisibility(View.GONE);
                            }else{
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
                    }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                recyclerProject.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                // fdt and tdt are always sent as empty strings; ulevel and user_id come from the
                // local store.
                params.put("fdt", "");
                params.put("tdt", "");
                params.put("ulevel",controller.getPersonLvl());
                params.put("user_id",controller.getPersonUsername());
                return params;
            }
        };
        //Adding the string request to the queue
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
        return itemList;
    }
    private void onClickElements() {
        backBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        if(v==backBtn){
            onBackPressed();
        }
        if(v==reloadBtn){
            // Re-fetches without clearing the list first, so the old rows stay until the new reply
            // arrives and clears them.
            fetchDataFromServer();
        }
    }
}
