/*
 * Shows a technician's list of allocated calls, fetched from the server up to a date chosen by the
 * user. Each time the screen resumes, or reload is tapped, or a new date is picked, a POST request
 * is queued through the shared request handler. The response listener then fills the shared item
 * list and switches between the progress bar, the list, the empty view and the total. The date
 * text field is both what the user sees and the source of the end-date request parameter, so it
 * must be set before any fetch runs.
 */
package com.tordaria.sahacrm.Ui.Technician.new_allocated;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.sahacrm.R;
import com.tordaria.sahacrm.Ui.Technician.new_allocated.adapter.AdapterAllocatedCall;
import com.tordaria.sahacrm.Ui.Technician.new_allocated.pojo.AllocatedCallProducts;
import com.tordaria.sahacrm.Ui.Technician.new_allocated.pojo.GetSetAllocatedCall;
import com.tordaria.sahacrm.UtilHelper.DBController;
import com.tordaria.sahacrm.UtilHelper.RequestHandler;
import com.tordaria.sahacrm.UtilHelper.UrlConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets a single click listener serve the back button, the reload button and the date field, which
 * onClick tells apart by comparing view identity.
 */
public class ActivityNewAllocatedList extends AppCompatActivity implements View.OnClickListener {

    public RecyclerView recyclerProject;
    public FrameLayout noData;
    ProgressBar progressBar;
    TextView reloadBtn, total;
    ImageButton backBtn;
    AdapterAllocatedCall adapter;
    EditText tdt;
    private KProgressHUD hud;
    private int mYear, mMonth, mDay;
    DBController controller = new DBController(this);
    /**
     * Holds the parsed calls and is returned by getData. It is cleared and refilled in the
     * response listener rather than replaced, so the list handed to the adapter is the same object
     * that later fills up.
     */
    ArrayList<GetSetAllocatedCall> itemList = new ArrayList<>();
    /**
     * Scratch holder for the call being parsed. Each loop pass assigns a new instance, so every
     * entry added to itemList is a distinct object.
     */
    GetSetAllocatedCall p = new GetSetAllocatedCall();
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Count shown in the total label. It is reset to 0 before each request and set only inside the
     * parse loop, so an empty result array leaves it at 0.
     */
    int totalCall = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initElements looks up views, and both must run before
        // onResume triggers the first fetch.
        setContentView(R.layout.activity_new_allocated_list);

        initElements();
        onClickElements();

    }

    @SuppressLint("SetTextI18n")
    private void initElements() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        backBtn = findViewById(R.id.backBtn);
        total = findViewById(R.id.total);
        tdt = findViewById(R.id.tdt);
        // Seeds the end-date field with today's date as day-month-year. Calendar months are
        // zero-based, hence the plus one, and nothing is zero-padded: month index 2 on day 5 gives
        // "5-3-" followed by the year.
        tdt.setText(myCalendar.get(Calendar.DAY_OF_MONTH) + "-" + (myCalendar.get(Calendar.MONTH) + 1) + "-" + myCalendar.get(Calendar.YEAR));
        noData = findViewById(R.id.noData);
        progressBar = findViewById(R.id.progressBar);
        recyclerProject = findViewById(R.id.recyclerProject);
        reloadBtn = findViewById(R.id.reloadBtn);


        // A vertical linear layout with a divider between rows. Item animation applies when the
        // adapter reports changes.
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL);
        recyclerProject.addItemDecoration(dividerItemDecoration);

    }

    private void fetchDataFromServer() {
        // getData only queues the request and returns at once, with itemList still holding the
        // previous results. The adapter is built and attached before Volley delivers any response
        // on the main thread, so the adapter field is set when the response listener calls
        // notifyDataSetChanged. The meaning of the "1" argument depends on the adapter.
        adapter = new AdapterAllocatedCall(this, getData(), "1");
        recyclerProject.setAdapter(adapter);
    }


    private ArrayList<GetSetAllocatedCall> getData() {
        // Puts the screen into its loading state and hides the old total before the request runs.
        // Every response, error and parse-failure branch below ends by hiding the progress bar
        // again.
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        totalCall = 0;
        total.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_NEW_ALLOCATED_CALL_LIST,
                new Response.Listener<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(String response) {
                        Log.d("responsexxx", response);
                        // Clearing here, not before the request, keeps the old rows in the list
                        // until the new data arrives.
                        itemList.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server's "error" flag chooses the branch. When it is true, the
                            // empty view is shown and itemList stays cleared. A missing "error"
                            // key throws and ends up in the JSONException branch.
                            if (!jsonObject.getBoolean("error")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("value");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Assigned on every pass with the same value. When the array
                                    // has, for example, 3 entries, it is 3 from the first pass on.
                                    totalCall = jsonArray.length();
                                    JSONObject object = jsonArray.getJSONObject(i);

                                    p = new GetSetAllocatedCall();
                                    p.setCall_id(object.getString("call_id"));
                                    p.setCnm(object.getString("cnm"));
                                    p.setCust_nm(object.getString("cust_nm"));
                                    p.setCaddr(object.getString("caddr"));
                                    p.setCmob(object.getString("cmob"));
                                    p.setMob2(object.getString("mob2"));
                                    p.setStat(object.getString("stat"));
                                    p.setDtlstat(object.getString("dtlstat"));
                                    p.setTechname(object.getString("technm"));
                                    p.setTechmob(object.getString("techcnt"));
                                    p.setRemark(object.getString("remark"));
                                    p.setVstat(object.getString("vstat"));

                                    ArrayList<AllocatedCallProducts> productData = new ArrayList<AllocatedCallProducts>();
                                    // Each call carries its own nested product array, parsed into
                                    // a fresh list. getString throws on any missing key, which
                                    // aborts the whole parse.
                                    JSONArray products = object.getJSONArray("product_details");

                                    for (int j = 0; j < products.length(); j++) {
                                        JSONObject product = products.getJSONObject(j);

                                        AllocatedCallProducts allocatedCallProducts = new AllocatedCallProducts();

                                        allocatedCallProducts.setCall_det_sl(product.getString("call_det_sl"));
                                        allocatedCallProducts.setBrandsl(product.getString("brandsl"));
                                        allocatedCallProducts.setBrand_nm(product.getString("brand_nm"));
                                        allocatedCallProducts.setCatsl(product.getString("catsl"));
                                        allocatedCallProducts.setCatnm(product.getString("catnm"));
                                        allocatedCallProducts.setW_type(product.getString("w_type"));
                                        allocatedCallProducts.setModel(product.getString("model"));
                                        allocatedCallProducts.setSerial_no(product.getString("serial_no"));
                                        allocatedCallProducts.setCall_type(product.getString("call_type"));
                                        allocatedCallProducts.setPdt(product.getString("pdt"));
                                        productData.add(allocatedCallProducts);
                                    }

                                    p.setDone_stat(object.getString("done_stat"));
                                    p.setProduct_details(productData);

                                    itemList.add(p);
                                    // Called once per added item, so the adapter is told about
                                    // changes while the list is still filling.
                                    adapter.notifyDataSetChanged();

                                }
                                // Reached even for an empty "value" array. In that case the list
                                // is shown, with no rows, and the label reads a total of 0 instead
                                // of the empty view appearing.
                                total.setText("Total no. of calls - " + totalCall);
                                total.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.VISIBLE);
                                noData.setVisibility(View.GONE);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.GONE);
                                noData.setVisibility(View.VISIBLE);
                                total.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // Calls that were parsed and added before the failing one stay in
                            // itemList, but the list is hidden and the empty view is shown.
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            recyclerProject.setVisibility(View.GONE);
                            noData.setVisibility(View.VISIBLE);
                            total.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and timeouts land here. The retry policy below decides
                        // how long this takes.
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                        total.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The start date is always this fixed value. Only the end date comes from the
                // field, trimmed of surrounding spaces.
                params.put("fdt", "19-04-1995");
                params.put("tdt", tdt.getText().toString().trim());
                // The user level and username are read from the local DBController each time the
                // request builds its body.
                params.put("ulevel", controller.getPersonLvl());
                params.put("user_id", controller.getPersonUsername());

                return params;
            }
        };

        // Sets a 500000 ms initial timeout with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

        return itemList;
    }


    private void onClickElements() {
        backBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
        tdt.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate and on every return to this screen, so the list is
        // refetched each time it becomes visible.
        fetchDataFromServer();
    }

    @Override
    public void onClick(View view) {
        // The checks are separate ifs. Only one can match, since each compares against a different
        // view.
        if (view == backBtn) {
            onBackPressed();
        }

        if (view == reloadBtn) {
            fetchDataFromServer();
        }
        if (view == tdt) {

            // The dialog always opens on today's date, not on the date currently shown in the
            // field. The m-fields only hold these values to seed the dialog.
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            // Writes the picked date in the same unpadded day-month-year form as
                            // initElements. It then refetches at once, because getParams reads the
                            // end date from this field.
                            tdt.setText(dayOfMonth + "-"
                                    + (monthOfYear + 1) + "-" + year);
                            fetchDataFromServer();

                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();

        }

    }
}
