/*
 * Builds a form where a customer logs a service call for a product: category, brand, model,
 * machine type, serial, call type, purchase date, warranty type, remark and, for in-warranty
 * calls, a cropped photo. onCreate binds the views and wires the clicks, then posts one request
 * whose JSON reply fills parallel name and serial lists behind the spinners. Each list holds a
 * "Select" placeholder at index 0 whose serial is empty. The brand is picked in a separate
 * activity and the photo through the crop library, and both come back in onActivityResult. On
 * submit the selected serials are checked in form order and, if all pass, handed to
 * UploaderDocketCall.
 */
package com.tordaria.sahacrm.Ui.Customer;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.sahacrm.R;
import com.tordaria.sahacrm.Ui.BrandChooser.ActivityBrandChooser;
import com.tordaria.sahacrm.UtilHelper.DBController;
import com.tordaria.sahacrm.UtilHelper.RequestHandler;
import com.tordaria.sahacrm.UtilHelper.UrlConstants;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCustomerDocketCall  extends AppCompatActivity implements View.OnClickListener{
    ImageButton backBtn;
    TextView brandChooser,submitBtn;
    SearchableSpinner spinnerCategory;
    Spinner spinnerMachine,spinnerCall,spinnerWarranty;
    LinearLayout imgLayout,machineContent;

    private KProgressHUD hud; //float progress

    ImageView imageview; // image of the product for in-warranty calls
    EditText serial,model,purchaseDate,remark;
/**
 * Path of the cropped photo: set in onActivityResult, cleared whenever the warranty spinner leaves
 * "IN Warranty", and copied to sPic on submit, so an empty string means no photo.
 */
String pic_path = "";
    /**
     * Local store that supplies the username sent with the spinner request.
     */
    DBController controller = new DBController(this);
    /**
     * Filled from today's date each time the purchase date field is tapped, so the picker opens on
     * the current day.
     */
    private int mYear, mMonth, mDay;
    /**
     * Parallel to categorySl and productMstat: the same index in each list describes one category,
     * and the spinner position indexes all three.
     */
    List<String> categoryName=new ArrayList<>(); //Creating List for Use in Spinner Adapter from JSON ARRAY
    List<String> categorySl=new ArrayList<>(); //Creating List for Use in Spinner Adapter from JSON ARRAY
    List<String> brandName=new ArrayList<>(); //Creating List for Use in Spinner Adapter from JSON ARRAY
    List<String> brandSl=new ArrayList<>(); //Creating List for Use in Spinner Adapter from JSON ARRAY

    List<String> machineName=new ArrayList<>(); //Creating List for Use in Spinner Adapter from JSON ARRAY
    List<String> machineSl=new ArrayList<>(); //Creating List for Use in Spinner Adapter from JSON ARRAY

    List<String> callName=new ArrayList<>(); //Creating List for Use in Spinner Adapter from JSON ARRAY
    List<String> callSl=new ArrayList<>(); //Creating List for Use in Spinner Adapter from JSON ARRAY
    List<String> warrantyName=new ArrayList<>(); //Creating List for Use in Spinner Adapter from JSON ARRAY
    List<String> warrantySl=new ArrayList<>(); //Creating List for Use in Spinner Adapter from JSON ARRAY
    Calendar myCalendar = Calendar.getInstance(); //dateTime
    /**
     * Request code that picks out the brand chooser's result in onActivityResult, apart from the
     * crop library's own request code.
     */
    private int BRAND_CHOOSE = 1001;
    //Global Variable
    String sCategory="",sBrand="",sModel="",sMachine="",sSerial="",sCall="",sPurchase="",sWarranty="",sPic="";

    /**
     * Per-category flag aligned with categoryName; the value "1" shows the machine section and
     * makes machine type required, while the "" at index 0 keeps it hidden for the placeholder.
     */
    List<String> productMstat = new ArrayList<>();

    /**
     * Set by the category listener and read by the submit checks, so machine type is only required
     * while its section is visible.
     */
    boolean isMachineType = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_docket_call);
        // Views must be bound before onClickElements and populateSpinner use them.
        initElements(); //initialize View
        onClickElements(); //Onclick Elements
        populateSpinner(); //populate Spinners from Server
    }
    //initialize View
    private void initElements() {
        // Modal spinner shown while the lists load; it can't be cancelled, so the form isn't
        // usable before the reply arrives.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        backBtn = findViewById(R.id.backBtn);
        machineContent = findViewById(R.id.machineContent);
        spinnerCategory = findViewById(R.id.spinnerCategory);
        brandChooser = findViewById(R.id.brandChooser);
        model = findViewById(R.id.model);
        serial = findViewById(R.id.serial);
        purchaseDate = findViewById(R.id.purchaseDate);
        spinnerMachine = findViewById(R.id.spinnerMachine);
        spinnerCall = findViewById(R.id.spinnerCall);
        spinnerWarranty = findViewById(R.id.spinnerWarranty);
        imageview = findViewById(R.id.imageview);
        imgLayout = findViewById(R.id.imgLayout);
        // The photo section stays hidden until the warranty spinner selects "IN Warranty".
        imgLayout.setVisibility(View.GONE);
        submitBtn = findViewById(R.id.submitBtn);
        remark = findViewById(R.id.remark);
    }
    private void populateSpinner(){
        //Default "Select" entry at index 0 of each Adapter
        categoryName.add(0,"Select");
        categorySl.add(0,"");
        brandName.add(0,"Select");
        brandSl.add(0,"");
        machineName.add(0,"Select");
        machineSl.add(0,"");
        callName.add(0,"Select");
        callSl.add(0,"");
        warrantyName.add(0,"Select");
        warrantySl.add(0,"");
        // productMstat gets the same empty placeholder at index 0 so its indices line up with
        // categoryName's.
        productMstat.clear();

        productMstat.add(0,"");

        //Call Json Data to Server
        hud.show();
        // One POST returns all five lists, and Volley delivers the reply on the main thread, so
        // the listeners can touch views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_CUSTOMER_SPINNER_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first so the spinner closes whether parsing then succeeds or
                        // throws.
                        hud.dismiss();
                        try {
                            //as per server root the first perameter should be error and this is the global conditioning
                            JSONObject obj = new JSONObject(response);
                            // When "error" is true nothing is filled and no adapter is set, so
                            // every spinner stays empty and submit stops at the category check.
                            if(!obj.getBoolean("error")){
                                // getString on an array returns its JSON text, so "[]" marks an
                                // empty list and the loop is skipped.
                                if(!obj.getString("catagory").equals("[]")){
                                JSONArray dataArray = obj.getJSONArray("catagory");
                                    for(int i=0;i<dataArray.length();i++){
                                        JSONObject jsonObject = dataArray.getJSONObject(i);
                                        // Items go in from index 1 because index 0 holds the
                                        // placeholder; two categories give names ["Select", first,
                                        // second] and serials ["", sl1, sl2].
                                        categoryName.add(i+1,jsonObject.getString("catnm"));
                                        categorySl.add(i+1,jsonObject.getString("catsl"));
                                        productMstat.add(i+1,jsonObject.getString("mstat"));
                                    }

                            }
                                if(!obj.getString("brand").equals("[]")){
                                    JSONArray dataArray = obj.getJSONArray("brand");
                                    for(int i=0;i<dataArray.length();i++){
                                        JSONObject jsonObject = dataArray.getJSONObject(i);
                                        brandName.add(i+1,jsonObject.getString("brand_nm"));
                                        brandSl.add(i+1,jsonObject.getString("brand_sl"));

                                    }

                                }
                                // Machine types pair the display text "val" with the serial
                                // "mtyp".
                                if(!obj.getString("Machinetyp").equals("[]")){
                                JSONArray dataArray = obj.getJSONArray("Machinetyp");
                                    for(int i=0;i<dataArray.length();i++){
                                        JSONObject jsonObject = dataArray.getJSONObject(i);
                                        machineName.add(i+1,jsonObject.getString("val"));
                                        machineSl.add(i+1,jsonObject.getString("mtyp"));
                                    }

                            }
                                if(!obj.getString("caltyp").equals("[]")){
                                    JSONArray dataArray = obj.getJSONArray("caltyp");
                                    for(int i=0;i<dataArray.length();i++){
                                        JSONObject jsonObject = dataArray.getJSONObject(i);
                                        callName.add(i+1,jsonObject.getString("call_typ_nm"));
                                        callSl.add(i+1,jsonObject.getString("call_typ_sl"));
                                    }

                                }
                                // Warranty types pair the display text "val" with the serial
                                // "wtyp".
                                if(!obj.getString("Warrantytyp").equals("[]")){
                                    JSONArray dataArray = obj.getJSONArray("Warrantytyp");
                                    for(int i=0;i<dataArray.length();i++){
                                        JSONObject jsonObject = dataArray.getJSONObject(i);
                                        warrantyName.add(i+1,jsonObject.getString("val"));
                                        warrantySl.add(i+1,jsonObject.getString("wtyp"));
                                    }

                                }
                                ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(ActivityCustomerDocketCall.this, android.R.layout.simple_spinner_item, categoryName);
                                categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerCategory.setAdapter(categoryAdapter);
                                spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        //machine type is only asked for categories with mstat "1"
                                        if (productMstat.get(spinnerCategory.getSelectedItemPosition()).equals("1")){
                                            isMachineType = true;
                                            machineContent.setVisibility(View.VISIBLE);
                                        }
                                        else {
                                            isMachineType = false;
                                            machineContent.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });

                                ArrayAdapter<String> BrandAdapter = new ArrayAdapter<String>(ActivityCustomerDocketCall.this, android.R.layout.simple_spinner_item, brandName);
                                BrandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                ArrayAdapter<String> MachineAdapter = new ArrayAdapter<String>(ActivityCustomerDocketCall.this, android.R.layout.simple_spinner_item, machineName);
                                MachineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerMachine.setAdapter(MachineAdapter);
                                ArrayAdapter<String> CallAdapter = new ArrayAdapter<String>(ActivityCustomerDocketCall.this, android.R.layout.simple_spinner_item, callName);
                                CallAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerCall.setAdapter(CallAdapter);
                                ArrayAdapter<String> WarrantyAdapter = new ArrayAdapter<String>(ActivityCustomerDocketCall.this, android.R.layout.simple_spinner_item, warrantyName);
                                WarrantyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerWarranty.setAdapter(WarrantyAdapter);
                                spinnerWarranty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                        // Compares the displayed name, not the serial, so the
                                        // server's label must read exactly "IN Warranty" for the
                                        // photo section to appear.
                                        String warval =String.valueOf(spinnerWarranty.getSelectedItem());
                                        if(warval.equals("IN Warranty")){
                                            imgLayout.setVisibility(View.VISIBLE);
                                        }else {
                                            imgLayout.setVisibility(View.GONE);
                                            // Clearing the path here means a photo picked earlier
                                            // is not sent once the warranty type changes.
                                            pic_path ="";
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing key or malformed JSON throws before any adapter is set, so
                            // the spinners stay empty.
                            Toast.makeText(ActivityCustomerDocketCall.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        // Network failures and timeouts end here with no adapters set, so the form
                        // can't get past the category check.
                        Toast.makeText(ActivityCustomerDocketCall.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            //creating parameters for the post request
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The server keys the lists by the stored username.
                params.put("unm", controller.getPersonUsername());
                return params;
            }
        };

        //adding the request to volley
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The 500000 ms initial timeout with default retries gives a slow server time to answer
        // before the error listener fires.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    //Onclick Elements
    private void onClickElements() {
        backBtn.setOnClickListener(this);
        purchaseDate.setOnClickListener(this);
        imageview.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        brandChooser.setOnClickListener(this);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump's inflation interceptors apply to this activity's
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // The choice comes back in onActivityResult under BRAND_CHOOSE, which sets sBrand and the
        // button label.
        if (v == brandChooser){
            Intent i = new Intent(this, ActivityBrandChooser.class);
            startActivityForResult(i,BRAND_CHOOSE);
        }
        if(v==submitBtn){ //Collect and validate the form before upload
            if (spinnerCategory.getSelectedItemPosition() < 0) { //the lists did not load, so nothing can be selected
                Toast.makeText(ActivityCustomerDocketCall.this, "Please select category", Toast.LENGTH_LONG).show();
                return;
            }
            // Each lookup uses the spinner position, so a spinner left at position 0 yields the
            // empty serial that the checks below reject.
            sCategory = categorySl.get(spinnerCategory.getSelectedItemPosition());
            sModel = model.getText().toString().trim();
            // Read even while the machine section is hidden; it is only required when
            // isMachineType is true.
            sMachine = machineSl.get(spinnerMachine.getSelectedItemPosition());
            sSerial = serial.getText().toString().trim();
            sCall = callSl.get(spinnerCall.getSelectedItemPosition());
            sPurchase = purchaseDate.getText().toString().trim();
            String sremark = remark.getText().toString().trim();
            sWarranty = warrantySl.get(spinnerWarranty.getSelectedItemPosition());
            String warval = String.valueOf(spinnerWarranty.getSelectedItem());
            // Empty unless a photo was cropped while "IN Warranty" was selected.
            sPic = pic_path;

            // Checks run in form order and only the first failure is shown.
            if (sCategory.equals("")) {
                Toast.makeText(ActivityCustomerDocketCall.this, "Please select category", Toast.LENGTH_LONG).show();
            } else if (sBrand.equals("")) {
                Toast.makeText(ActivityCustomerDocketCall.this, "Please select brand", Toast.LENGTH_LONG).show();
            } else if (isMachineType && sMachine.equals("")) {
                Toast.makeText(ActivityCustomerDocketCall.this, "Please select machine type", Toast.LENGTH_LONG).show();
            }
            else if (sCall.equals("")) {
                Toast.makeText(ActivityCustomerDocketCall.this, "Please select call type", Toast.LENGTH_LONG).show();
            } else if (sWarranty.equals("")) {
                Toast.makeText(ActivityCustomerDocketCall.this, "Please select warranty type", Toast.LENGTH_LONG).show();
            }  else {
                //Call uploader
                new UploaderDocketCall(ActivityCustomerDocketCall.this, sCategory,sBrand,sModel,sMachine,sSerial,sCall,sPurchase,sWarranty,sPic,sremark);
            }
        }
        if(v == backBtn){
            onBackPressed();
        }

        if(v == purchaseDate){ //Date picker for date
            // Get Current Date
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, hence the +1: day 5 with monthOfYear 2 is
                            // written as "5-3-" followed by the year, with no zero padding.
                            purchaseDate.setText(dayOfMonth+"-"+(monthOfYear+1)+"-"+year);
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
        if(v==imageview){
            // Opens the crop screen with guidelines, asking for a 500x500 JPEG at quality 70; the
            // result arrives in onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setOutputCompressQuality(70).setOutputCompressFormat(Bitmap.CompressFormat.JPEG).setRequestedSize( 500,500).start(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // Only a successful result with data updates the photo; a cancel leaves any earlier
            // path and preview unchanged.
            if(resultCode ==RESULT_OK && data !=null){
                //Image added Success
                pic_path = result.getUri().getPath();
                //load the cropped file as a bitmap
                Bitmap myBitmap = BitmapFactory.decodeFile(String.valueOf(new File(pic_path)));
                //showing images as images
                imageview.setImageBitmap(myBitmap);
            }else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                //if image not found as error code
                Toast.makeText(this, "Something Wrong!!!", Toast.LENGTH_LONG).show();
            }
        }
        //brand picked in the brand chooser
        if (requestCode == BRAND_CHOOSE && resultCode == RESULT_OK && data != null) {
            try {
                // sBrand takes the serial that submit sends, while the button shows the readable
                // name.
                sBrand = data.getStringExtra("brand_sl");
                brandChooser.setText(data.getStringExtra("brand_name"));
            } catch (Exception e) {
                // If reading the extras fails, sBrand keeps its earlier value and only a short
                // toast is shown.
                Toast.makeText(ActivityCustomerDocketCall.this, "SQL Exception", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
