/*
 * Lists calls for an admin up to an end date, each call with its nested product rows, and shows
 * how many there are. A fetch runs in onResume, on the reload button, and after a date is picked
 * in the tdt field. Each fetch builds a new AdapterAllocatedCall over the shared itemList and
 * posts the date plus the level and username stored in DBController. The Volley callback refills
 * itemList in place and notifies the adapter. It also switches the progress bar, list, no-data
 * frame and total label so each state shows its own views.
 */
package com.tordaria.sahacrm.Ui.Admin.new_admin;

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

public class ActivityNewAdmin extends AppCompatActivity implements View.OnClickListener {

    DBController controller = new DBController(this);
    private KProgressHUD hud;
    ArrayList<GetSetAllocatedCall> itemList = new ArrayList<>();
    GetSetAllocatedCall p = new GetSetAllocatedCall();
    AdapterAllocatedCall adapter;
    ImageButton backBtn;
    TextView reloadBtn, total;
    EditText tdt;
    /**
     * Set to today's date each time the tdt field is tapped and used to open the date picker
     * there.
     */
    private int mYear, mMonth, mDay;

    public FrameLayout noData;
    ProgressBar progressBar;
    public RecyclerView recyclerProject;
    /**
     * Used only to prefill tdt with today's date in day-month-year form.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Reset to 0 when a request starts and set from the response array's length, then shown in the
     * total label.
     */
    int totalCall = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_admin);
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

        // Calendar.MONTH is zero-based, so 1 is added and month index 0 shows as 1. The fields are
        // not zero-padded, so a day of 5 prints as 5, the same form onDateSet writes.
        tdt.setText(myCalendar.get(Calendar.DAY_OF_MONTH) + "-"
                + (myCalendar.get(Calendar.MONTH) + 1) + "-"
                + myCalendar.get(Calendar.YEAR));

        noData = findViewById(R.id.noData);
        progressBar = findViewById(R.id.progressBar);
        recyclerProject = findViewById(R.id.recyclerProject);
        reloadBtn = findViewById(R.id.reloadBtn);

        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        // No fetch happens here because onResume runs after onCreate and starts the first request.
        // Loading here as well would send it twice.
        recyclerProject.addItemDecoration(itemDecorator);
    }

    private void fetchDataFromServer() {
        // getData returns itemList before the server answers, and the callback fills it later and
        // notifies the adapter assigned on this line.
        adapter = new AdapterAllocatedCall(ActivityNewAdmin.this, getData(), "3");
        recyclerProject.setAdapter(adapter);
    }

    private ArrayList<GetSetAllocatedCall> getData() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        // The count and label are cleared when a request starts, so an old total is not shown
        // while loading.
        totalCall = 0;
        total.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_NEW_ADMIN_CALL_LIST,
                new Response.Listener<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(String response) {
                        Log.d("responsexxx",response);
                        itemList.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.getBoolean("error")) {
                                JSONArray array = jsonObject.getJSONArray("value");
                                for (int i = 0; i < array.length(); i++) {
                                    // This is set to the same array length on every pass. With 4
                                    // objects it becomes 4. With an empty array the loop never
                                    // runs, totalCall stays 0, and the label reads zero calls.
                                    totalCall = array.length();
                                    JSONObject o = array.getJSONObject(i);
                                    p = new GetSetAllocatedCall();

                                    p.setCall_id(o.getString("call_id"));
                                    p.setCnm(o.getString("cnm"));
                                    p.setCust_nm(o.getString("cust_nm"));
                                    p.setCaddr(o.getString("caddr"));
                                    p.setCmob(o.getString("cmob"));
                                    p.setMob2(o.getString("mob2"));
                                    p.setStat(o.getString("stat"));
                                    p.setDtlstat(o.getString("dtlstat"));
                                    p.setTechname(o.getString("technm"));
                                    p.setTechmob(o.getString("techcnt"));
                                    p.setRemark(o.getString("remark"));
                                    p.setVstat(o.getString("vstat"));


                                    ArrayList<AllocatedCallProducts> listPDT = new ArrayList<>();
                                    // If the product_details array is missing, or a product lacks
                                    // any key, JSONException is thrown and the whole parse goes to
                                    // the catch branch.
                                    JSONArray arrayPDT = o.getJSONArray("product_details");
                                    for (int j = 0; j < arrayPDT.length(); j++) {
                                        JSONObject s = arrayPDT.getJSONObject(j);
                                        AllocatedCallProducts mPDT = new AllocatedCallProducts();
                                        mPDT.setCall_det_sl(s.getString("call_det_sl"));
                                        mPDT.setBrandsl(s.getString("brandsl"));
                                        mPDT.setBrand_nm(s.getString("brand_nm"));
                                        mPDT.setCatsl(s.getString("catsl"));
                                        mPDT.setCatnm(s.getString("catnm"));
                                        mPDT.setW_type(s.getString("w_type"));
                                        mPDT.setModel(s.getString("model"));
                                        mPDT.setSerial_no(s.getString("serial_no"));
                                        mPDT.setCall_type(s.getString("call_type"));
                                        mPDT.setPdt(s.getString("pdt"));
                                        listPDT.add(mPDT);
                                    }
                                    // done_stat is read after the products, so a failure in the
                                    // nested list skips it along with itemList.add for that call.
                                    p.setDone_stat(o.getString("done_stat"));
                                    p.setProduct_details(listPDT);


                                    itemList.add(p);
                                    adapter.notifyDataSetChanged();
                                }
                                // Shown whenever error is false, including when the value array is
                                // empty.
                                total.setText("Total no. of calls - "+totalCall);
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
                            // Rows added before the failing object stay in itemList and the
                            // adapter has been told about them, but the list view is hidden.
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
                    public void onErrorResponse(VolleyError volleyError) {
                        // Any Volley error, including a timeout, hides the list and total and
                        // leaves itemList as it was.
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);

                        total.setVisibility(View.GONE);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws
                    AuthFailureError {
                Map<String, String> param = new HashMap<>();

                // fdt is a fixed constant, so only the end date varies, taken from tdt.
                param.put("fdt", "19-04-1995");
                // Read when Volley builds the request body, so it uses the tdt text at send time.
                param.put("tdt", tdt.getText().toString().trim());
                // ulevel and user_id come from the person level and username stored in
                // DBController.
                param.put("ulevel", controller.getPersonLvl());
                param.put("user_id", controller.getPersonUsername());

                return param;
            }
        };
        // Sets the first attempt's timeout to 500000 ms (500 s), with Volley's default retry count
        // and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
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
        // Runs every time the activity resumes, including its first start, so coming back to the
        // screen reloads the list.
        fetchDataFromServer();
    }

    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            onBackPressed();
        }
        if (view == reloadBtn) {
            fetchDataFromServer();
        }
        if (view == tdt) {
            // The picker always opens at today's date, not at the date currently in tdt.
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

                            // The picked date is written in the same unpadded day-month-year form
                            // as the initial value. The list is then fetched at once so it follows
                            // the new end date.
                            tdt.setText(dayOfMonth + "-"
                                    + (monthOfYear + 1) + "-" + year);
                            fetchDataFromServer();
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
    }

}
