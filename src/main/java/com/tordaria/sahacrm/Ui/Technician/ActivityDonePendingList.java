/*
 * Shows a technician's done or pending calls up to the date in the date field, choosing the list
 * from the "isDoneOrPending" intent extra ("1" done, "2" pending). fetchDataFromServer builds an
 * AdapterDonePending around the shared itemList and queues a Volley POST. The response listener
 * later clears and refills that same list in place and switches the progress bar, list, count and
 * no-data views. The fetch runs from onCreate, again on each onResume, on the reload button and
 * after a new date is picked. Each run first resets totalCall and shows only the progress bar.
 */
package com.tordaria.sahacrm.Ui.Technician;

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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.sahacrm.GetSet.GetSetCallStatus;
import com.tordaria.sahacrm.R;
import com.tordaria.sahacrm.Ui.Technician.adapter.AdapterDonePending;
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
 * Implements OnClickListener itself, so one onClick handles back, reload and date-field taps,
 * telling them apart by view identity.
 */
public class ActivityDonePendingList extends AppCompatActivity implements View.OnClickListener {
    private KProgressHUD hud;
    DBController controller = new DBController(this);
    ImageButton backBtn;
    TextView title, total;
    EditText tdt;
    public FrameLayout noData;
    ProgressBar progressBar;
    public RecyclerView recyclerProject;
    TextView reloadBtn;
    AdapterDonePending adapter;
    /**
     * Single list instance handed to every adapter this screen creates; responses change it in
     * place rather than replacing it, which is how an adapter built before the reply arrives still
     * shows the rows.
     */
    ArrayList<GetSetCallStatus> itemList = new ArrayList<>();
    /**
     * Scratch holder given a fresh object for each JSON row, so each list entry is a distinct
     * object.
     */
    GetSetCallStatus p = new GetSetCallStatus();
    /**
     * Captured once when the activity is constructed; used only to seed the date field with
     * today's date.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Stays empty if reading the extras fails, which sends fetchDataFromServer to its error toast.
     */
    String isDoneOrPending = "";
    String stitle = "";
    /**
     * Row count of the last successful reply, shown in the total view; zeroed at the start of each
     * fetch.
     */
    int totalCall = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done_pending_list);

        // getExtras() returns null when the activity is started without extras; the resulting
        // exception is swallowed and both strings keep their empty defaults.
        try {
            isDoneOrPending = getIntent().getExtras().getString("isDoneOrPending");
            stitle = getIntent().getExtras().getString("title");
        } catch (Exception e) {

        }
        initElements();
        onClickElements();
    }

    @SuppressLint("SetTextI18n")
    private void initElements() {

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        /*setup toolbar*/
        backBtn = findViewById(R.id.backBtn);
        title = findViewById(R.id.title);
        // stitle must already be read, which is why onCreate parses the extras before calling
        // initElements.
        title.setText(stitle);
        total = findViewById(R.id.total);
        tdt = findViewById(R.id.tdt);
        // Calendar.MONTH is zero-based, hence the +1, and there is no zero padding, so day 5 of
        // March shows as "5-3-" followed by the year. getParams sends this text as tdt.
        tdt.setText(myCalendar.get(Calendar.DAY_OF_MONTH)+"-"+(myCalendar.get(Calendar.MONTH)+1)+"-"+myCalendar.get(Calendar.YEAR));
        /*/setup toolbar*/

        noData = findViewById(R.id.noData);
        progressBar = findViewById(R.id.progressBar);
        recyclerProject = findViewById(R.id.recyclerProject);
        reloadBtn = findViewById(R.id.reloadBtn);

        /*setup recycler view*/
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        recyclerProject.addItemDecoration(dividerItemDecoration);
        /*/setup recycler view*/

        fetchDataFromServer();
    }

    /**
     * Picks the endpoint by isDoneOrPending and installs a new adapter each time. getDoneData and
     * getPendingData only queue the request and return itemList at once, so the adapter starts
     * with whatever the list holds and updates when the listener refills it.
     */
    private void fetchDataFromServer() {
        if (isDoneOrPending.equals("1")) {
            adapter = new AdapterDonePending(this, getDoneData());
            recyclerProject.setAdapter(adapter);
        } else if (isDoneOrPending.equals("2")) {
            adapter = new AdapterDonePending(this, getPendingData());
            recyclerProject.setAdapter(adapter);
        } else {
            // Any other value, including the empty default, fetches nothing and leaves the views
            // as they are.
            Toast.makeText(this, "Something Wrong Happend, Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows only the progress bar while the request is in flight; the listeners below each set the
     * final visible state.
     */
    private ArrayList<GetSetCallStatus> getDoneData() {
        totalCall = 0;
        total.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);

        //Creating a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_DONE_CALL_LIST,
                new Response.Listener<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(String ServerResponse) {
                        Log.d("response", ServerResponse);

                        // Cleared before parsing so a refetch replaces rows instead of appending
                        // to them.
                        itemList.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(ServerResponse);
                            // A true "error" flag means no data; a missing flag throws
                            // JSONException and reaches the same no-data state through the catch.
                            if (!jsonObject.getBoolean("error")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("value");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Assigned on every pass but always equal to the array length;
                                    // an empty array leaves it at 0, so the screen shows "Total
                                    // no. of calls - 0" over an empty list rather than the no-data
                                    // view.
                                    totalCall = jsonArray.length();
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    p = new GetSetCallStatus();
                                    // Each key is read with getString, which throws on a missing
                                    // key; rows already added stay in itemList, but the catch
                                    // hides the list.
                                    p.setBrandsl(obj.getString("brandsl"));
                                    p.setBrand_nm(obj.getString("brand_nm"));
                                    p.setCatsl(obj.getString("catsl"));
                                    p.setCatnm(obj.getString("catnm"));
                                    p.setW_type(obj.getString("w_type"));
                                    p.setModel(obj.getString("model"));
                                    p.setSerial_no(obj.getString("serial_no"));
                                    p.setCall_type(obj.getString("call_type"));
                                    p.setPdt(obj.getString("pdt"));
                                    p.setCall_id(obj.getString("call_id"));
                                    p.setCnm(obj.getString("cnm"));
                                    p.setCust_nm(obj.getString("cust_nm"));
                                    p.setCaddr(obj.getString("caddr"));
                                    p.setCmob(obj.getString("cmob"));
                                    p.setMob2(obj.getString("mob2"));
                                    p.setStat(obj.getString("stat"));
                                    p.setDtlstat(obj.getString("dtlstat"));
                                    p.setTechname(obj.getString("technm"));
                                    p.setTechmob(obj.getString("techcnt"));
                                    p.setRemark(obj.getString("remark"));
                                    p.setVstat(obj.getString("vstat"));
                                    itemList.add(p);
                                    // Volley delivers responses on the main thread, so notifying
                                    // per row here lets the adapter follow the list as it grows.
                                    adapter.notifyDataSetChanged();
                                }
                                // Example: a reply with 3 rows sets the text to "Total no. of
                                // calls - 3".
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
                        // Network failures and error statuses reported by Volley end in the same
                        // no-data state as a server-side error flag.
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                        total.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params_ = new HashMap<>();
                params_.put("fdt", "19-04-1995");
                params_.put("tdt", tdt.getText().toString().trim());
                params_.put("ulevel", controller.getPersonLvl());
                params_.put("user_id", controller.getPersonUsername());
                return params_;
            }
        };
        // Timeout in milliseconds. With one retry and multiplier 1.0, Volley doubles the timeout
        // for the retry, so the second attempt may wait 1,000,000 ms.
        int socketTime = 500000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        // Delivery is asynchronous, so the return below happens before either listener runs.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

        return itemList;
    }

    /**
     * Same flow as getDoneData, against the pending endpoint, with the same request parameters and
     * view handling.
     */
    private ArrayList<GetSetCallStatus> getPendingData() {
        totalCall = 0;
        total.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);

        //Creating a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_PENDING_CALL_LIST,
                new Response.Listener<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(String ServerResponse) {
                        Log.d("response", ServerResponse);

                        itemList.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(ServerResponse);
                            if (!jsonObject.getBoolean("error")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("value");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    totalCall = jsonArray.length();
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    p = new GetSetCallStatus();
                                    p.setBrandsl(obj.getString("brandsl"));
                                    p.setBrand_nm(obj.getString("brand_nm"));
                                    p.setCatsl(obj.getString("catsl"));
                                    p.setCatnm(obj.getString("catnm"));
                                    p.setW_type(obj.getString("w_type"));
                                    p.setModel(obj.getString("model"));
                                    p.setSerial_no(obj.getString("serial_no"));
                                    p.setCall_type(obj.getString("call_type"));
                                    p.setPdt(obj.getString("pdt"));
                                    p.setCall_id(obj.getString("call_id"));
                                    p.setCnm(obj.getString("cnm"));
                                    p.setCust_nm(obj.getString("cust_nm"));
                                    p.setCaddr(obj.getString("caddr"));
                                    p.setCmob(obj.getString("cmob"));
                                    // Unlike the done list, mob2 is not read from pending rows.
                                    p.setStat(obj.getString("stat"));
                                    p.setDtlstat(obj.getString("dtlstat"));
                                    p.setTechname(obj.getString("technm"));
                                    p.setTechmob(obj.getString("techcnt"));
                                    p.setRemark(obj.getString("remark"));
                                    p.setVstat(obj.getString("vstat"));
                                    itemList.add(p);
                                    adapter.notifyDataSetChanged();
                                }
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
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                        total.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params_ = new HashMap<>();
                params_.put("fdt", "19-04-1995");
                params_.put("tdt", tdt.getText().toString().trim());
                params_.put("ulevel", controller.getPersonLvl());
                params_.put("user_id", controller.getPersonUsername());
                return params_;
            }
        };
        int socketTime = 500000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

        return itemList;
    }

    /**
     * The activity itself listens to all three views; onClick separates them.
     */
    private void onClickElements() {
        backBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
        tdt.setOnClickListener(this);
    }

    /**
     * Runs after onCreate on first show and again whenever the screen returns to the foreground,
     * so the list is fetched with the current tdt each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fetchDataFromServer();
    }

    /**
     * Filled on each date-field tap to preset the picker to today.
     */
    private int mYear, mMonth, mDay;

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            onBackPressed();
        }
        if (v == reloadBtn) {
            fetchDataFromServer();
        }
        // The picker always opens on today, not on the date already in the field.
        if (v == tdt) {
            // Get Current Date
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based like Calendar.MONTH. The text uses the
                            // same format that initElements sets, and the refetch sends the new
                            // value as tdt.
                            tdt.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            fetchDataFromServer();
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
    }
}
