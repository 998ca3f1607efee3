/*
 * Shows the logged-in technician's service calls up to a date the user picks, with a count, in a
 * list. Each fetch builds a new adapter over the shared itemList and queues a form POST. The
 * response callback clears the list, refills it and switches between four views: progress bar,
 * list, no-data panel and total. Fetches run at creation, on every resume, on reload and after a
 * date is picked, so opening the screen sends two requests.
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
import com.tordaria.sahacrm.Adapter.AdapterCallStatus;
import com.tordaria.sahacrm.GetSet.GetSetCallStatus;
import com.tordaria.sahacrm.R;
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

public class ActivityTechnicianCallStatus extends AppCompatActivity implements View.OnClickListener {
    /**
     * Supplies the stored user level and username sent with every request.
     */
    DBController controller = new DBController(this);
    private KProgressHUD hud;
    public RecyclerView recyclerProject;
    public FrameLayout noData;
    ProgressBar progressBar;
    AdapterCallStatus adapter;
    ArrayList<GetSetCallStatus> itemList = new ArrayList<>();
    /**
     * Scratch row; the parser replaces it with a fresh object for each JSON element.
     */
    GetSetCallStatus p = new GetSetCallStatus();
    ImageButton backBtn;
    TextView total, reloadBtn;
    EditText tdt;
    /**
     * Used only to fill the date field once at creation.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Starting day for the date picker; overwritten with today's date on each tap.
     */
    private int mYear, mMonth, mDay;
    /**
     * Count shown in the total label; reset to 0 at the start of each fetch.
     */
    int totalCall = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technician_call_status);
        initElements();
        onClickElements();
    }

    @SuppressLint("SetTextI18n")
    private void initElements() {
        hud = KProgressHUD.create(ActivityTechnicianCallStatus.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        backBtn = findViewById(R.id.backBtn);
        total = findViewById(R.id.total);
        tdt = findViewById(R.id.tdt);
        // Calendar.MONTH is zero-based, hence the +1, and nothing is zero-padded: day 5 with MONTH
        // 2 gives "5-3-" followed by the year. This is the same format the date picker writes.
        tdt.setText(myCalendar.get(Calendar.DATE) + "-" + (myCalendar.get(Calendar.MONTH) + 1) + "-" + myCalendar.get(Calendar.YEAR));

        noData = findViewById(R.id.noData);
        progressBar = findViewById(R.id.progressBar);
        recyclerProject = findViewById(R.id.recyclerProject);
        reloadBtn = findViewById(R.id.reloadBtn);


        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        recyclerProject.addItemDecoration(dividerItemDecoration);
        // This first fetch is followed by another from onResume, which runs right after creation.
        fetchDataFromServer();
    }

    private void fetchDataFromServer() {
        // getData returns the shared itemList at once, empty or stale, and fills it later from
        // the network callback; the adapter sees new rows only through notifyDataSetChanged.
        adapter = new AdapterCallStatus(this, getData());
        recyclerProject.setAdapter(adapter);
    }

    private ArrayList<GetSetCallStatus> getData() {
        // Loading state: only the progress bar shows until a callback decides between the list and
        // the no-data panel.
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        totalCall = 0;
        total.setVisibility(View.GONE);

        // Volley delivers both listeners on the main thread, so they may touch views and the list
        // directly.
        StringRequest postRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_CALL_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("responsexxx", response);
                        // Clearing first stops repeated fetches from stacking duplicate rows. It
                        // happens even when the body then fails to parse.
                        itemList.clear();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing or non-boolean "error" key throws JSONException and lands
                            // in the catch branch.
                            boolean error = jsonObject.getBoolean("error");
                            if (!error) {
                                JSONArray jsonArray = jsonObject.getJSONArray("value");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Set inside the loop, so an empty array leaves it at 0: the
                                    // label reads 0 and the empty list stays visible rather than
                                    // the no-data panel.
                                    totalCall = jsonArray.length();
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    // The list keeps references, so each row needs its own object;
                                    // reusing one would make every row the last element.
                                    p = new GetSetCallStatus();

                                    // getString throws on any missing key and stops the loop. Rows
                                    // added before that stay in itemList while the no-data panel
                                    // shows.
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
                                    // JSON keys "technm" and "techcnt" feed the technician name
                                    // and mobile setters.
                                    p.setTechname(obj.getString("technm"));
                                    p.setTechmob(obj.getString("techcnt"));
                                    p.setRemark(obj.getString("remark"));
                                    p.setVstat(obj.getString("vstat"));

                                    itemList.add(p);
                                    // Runs once per row, rebinding the whole list each time.
                                    adapter.notifyDataSetChanged();
                                }
                                total.setText("Total no. of calls - " + totalCall);
                                total.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.VISIBLE);
                                noData.setVisibility(View.GONE);
                            } else {
                                // The server flagged an error, so the user sees the no-data panel.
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
                    public void onErrorResponse(VolleyError error) {
                        // Network failure or timeout after retries. itemList is not cleared here,
                        // so the adapter still holds the previous rows behind the hidden list.
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);

                        total.setVisibility(View.GONE);
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("fdt", "19-04-1995");
                params.put("tdt", tdt.getText().toString().trim());
                params.put("ulevel", controller.getPersonLvl());
                params.put("user_id", controller.getPersonUsername());
                return params;
            }

        };
        // The first argument is the initial timeout per attempt in milliseconds. It uses Volley's
        // default retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestHandler.getInstance(this).addToRequestQueue(postRequest);
        // Returns before any response arrives.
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
        fetchDataFromServer();
    }

    @Override
    public void onClick(View v) {
        // Reference comparisons; the three checks are independent ifs, not a chain.
        if (v == backBtn) {
            onBackPressed();
        }
        if (v == reloadBtn) {
            fetchDataFromServer();
        }
        if (v == tdt) {
            // The picker always opens on today, not on the date already in the field.
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // Writes the same unpadded d-M-year format, then refetches right away.
                            tdt.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            fetchDataFromServer();
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
    }
}
