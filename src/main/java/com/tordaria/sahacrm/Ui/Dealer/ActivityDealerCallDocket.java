/*
 * Activity where a dealer builds a service call docket, picking a customer, category, brand,
 * machine type, call type and warranty, plus optional model, serial, purchase date, remark and
 * photo. On creation it posts the user name to the spinner-data endpoint and fills parallel
 * display/serial lists, each starting with a "Select" placeholder whose serial is empty. The brand
 * comes back from a separate chooser activity, and a cropped photo's path arrives through
 * onActivityResult. On submit, the selected positions index the serial lists, and the first empty
 * required value shows a toast. When every required value is present, they are all passed to
 * UploaderDealerDocketCall.
 */
package com.tordaria.sahacrm.Ui.Dealer;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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

public class ActivityDealerCallDocket extends AppCompatActivity implements View.OnClickListener{

    /**
     * Built at field initialisation with this activity as context; it is only read when the
     * request body is built, to supply the logged-in user name.
     */
    DBController controller = new DBController(this);
    private KProgressHUD hud;
    /**
     * Request code for the brand chooser, matched again in onActivityResult to route its result
     * into sBrand.
     */
    private int BRAND_CHOOSE=1001;
    EditText serial,model,remark,purchaseDate;
    /**
     * Each Name list feeds a spinner and its Sl twin holds the server id at the same index, so a
     * spinner position maps straight to an id; index 0 is always the placeholder pair added in
     * populateSpinner.
     */
    List<String> categoryName = new ArrayList<String>();
    List<String> categorySl = new ArrayList<String>();
    List<String> brandName = new ArrayList<String>();
    List<String> brandSl = new ArrayList<String>();
    List<String> machineName = new ArrayList<String>();
    List<String> machineSl = new ArrayList<String>();
    List<String> callName = new ArrayList<String>();
    List<String> callSl = new ArrayList<String>();
    List<String> warrantyName = new ArrayList<String>();
    List<String> warrantySl = new ArrayList<String>();
    List<String> customerName = new ArrayList<String>();
    List<String> customerSl = new ArrayList<String>();
    Spinner spinnerMachine,spinnerCall,spinnerWarranty;
    SearchableSpinner spinnerCustomer,spinnerCategory;
    ImageView imageview;
    LinearLayout machineContent,imgLayout;
    Calendar myCalendar = Calendar.getInstance();
    private int mYear, mMonth, mDay;
    /**
     * pic_path is set by the crop result and cleared whenever the warranty is not "IN Warranty";
     * sBrand is only ever set from the brand chooser result, the other s fields at submit.
     */
    String pic_path="",sCustomer,sCategory,sModel,sMachine,sBrand,sSerial
                ,sCall,sPurchase,sWarranty,sPic;
    TextView submitBtn,brandChooser;
    /**
     * Starting every value at "" lets the equals("") checks in onClick run without null checks,
     * and leaves sBrand empty so the brand check fails until a brand is chosen.
     */
    public ActivityDealerCallDocket(){
        this.sCustomer="";
        this.sCategory="";
        this.sModel="";
        this.sMachine="";
        this.sBrand="";
        this.sSerial="";
        this.sCall="";
        this.sPurchase="";
        this.sWarranty="";
        this.sPic="";
    }

    ImageButton backBtn;
    /**
     * Holds each category's "mstat" at the same index as categoryName, with "" at the placeholder
     * index 0.
     */
    List<String> productMstat=new ArrayList<String>();
    /**
     * Turns on the warranty check at submit; the category listener sets it true and nothing in
     * this class sets it back to false.
     */
    boolean isMachineType=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_call_docket);

        // Views must be looked up before listeners are attached and before the request callback
        // touches them, so this order matters.
        initElements();
        onClickElements();
        populateSpinner();
    }

    private void onClickElements() {

        backBtn.setOnClickListener(this);
        purchaseDate.setOnClickListener(this);
        imageview.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        brandChooser.setOnClickListener(this);
    }

    private void initElements() {

        // Not cancellable, so the dim overlay stays until the spinner request succeeds or fails
        // and dismisses it.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        backBtn=findViewById(R.id.backBtn);
        spinnerCategory=findViewById(R.id.spinnerCategory);
        machineContent=findViewById(R.id.machineContent);
        model=findViewById(R.id.model);
        serial=findViewById(R.id.serial);
        purchaseDate=findViewById(R.id.purchaseDate);
        spinnerMachine=findViewById(R.id.spinnerMachine);
        spinnerCall=findViewById(R.id.spinnerCall);
        spinnerWarranty=findViewById(R.id.spinnerWarranty);
        spinnerCustomer=findViewById(R.id.spinnerCustomer);
        imageview=findViewById(R.id.imageview);
        imgLayout=findViewById(R.id.imgLayout);
        // The photo section starts hidden and is only shown by the warranty listener when "IN
        // Warranty" is picked.
        imgLayout.setVisibility(View.GONE);
        submitBtn=findViewById(R.id.submitBtn);
        remark=findViewById(R.id.remark);
        brandChooser=findViewById(R.id.brandChooser);
    }

    /**
     * Loads every dropdown from one POST; adapters are only attached in the success path, so on
     * any failure the spinners stay empty.
     */
    private void populateSpinner() {
        // Placeholders go in before the request so server rows can be inserted after them at i+1;
        // a placeholder selection yields an empty serial that the submit checks reject.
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
        customerName.add(0,"Select");
        customerSl.add(0,"");
        // Cleared before its placeholder is added, so a repeated call would not keep older mstat
        // values.
        productMstat.clear();
        productMstat.add(0,"");
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST
                , UrlConstants.URL_CUSTOMER_SPINNER_DATA, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                hud.dismiss();
                Log.d("response",response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // When "error" is true nothing is filled or attached, and submit is then
                    // stopped by the negative-position guard.
                    if(!jsonObject.getBoolean("error")){

                        // getString returns an array's JSON text, so an empty array reads as "[]"
                        // and its loop is skipped; row i goes to index i+1, e.g. the first
                        // category lands at index 1 behind "Select".
                        if(!jsonObject.getString("catagory").equals("[]")){
                            JSONArray jsonArray=jsonObject.getJSONArray("catagory");
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject object=jsonArray.getJSONObject(i);
                                categoryName.add((i+1),object.getString("catnm"));
                                categorySl.add((i+1),object.getString("catsl"));
                                productMstat.add((i+1),object.getString("mstat"));
                            }
                        }

                        if(!jsonObject.getString("brand").equals("[]")){
                            JSONArray jsonArray=jsonObject.getJSONArray("brand");
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject object=jsonArray.getJSONObject(i);
                                brandName.add((i+1),object.getString("brand_nm"));
                                brandSl.add((i+1),object.getString("brand_sl"));
                            }
                        }

                        if(!jsonObject.getString("Machinetyp").equals("[]")){
                            JSONArray jsonArray=jsonObject.getJSONArray("Machinetyp");
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject object=jsonArray.getJSONObject(i);
                                machineName.add((i+1),object.getString("val"));
                                machineSl.add((i+1),object.getString("mtyp"));
                            }
                        }

                        if(!jsonObject.getString("caltyp").equals("[]")){
                            JSONArray jsonArray=jsonObject.getJSONArray("caltyp");
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject object=jsonArray.getJSONObject(i);
                                callName.add((i+1),object.getString("call_typ_nm"));
                                callSl.add((i+1),object.getString("call_typ_sl"));
                            }
                        }

                        if(!jsonObject.getString("Warrantytyp").equals("[]")){
                            JSONArray jsonArray=jsonObject.getJSONArray("Warrantytyp");
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject object=jsonArray.getJSONObject(i);
                                warrantyName.add((i+1),object.getString("val"));
                                warrantySl.add((i+1),object.getString("wtyp"));
                            }
                        }
                        if(!jsonObject.getString("DealerCustomer").equals("[]")){
                            JSONArray jsonArray=jsonObject.getJSONArray("DealerCustomer");
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject object=jsonArray.getJSONObject(i);
                                // The customer is shown as name plus mobile, e.g. "Ravi (98...)"
                                // style, while the id kept at the same index is the "cname" field.
                                customerName.add((i+1),object.getString("nm")+" ("+object.getString("cmob")+")");
                                customerSl.add((i+1),object.getString("cname"));
                            }
                        }

                        // Each adapter wraps the very list filled above, so spinner positions
                        // match the Sl lists one to one.
                        final ArrayAdapter<String> customerAdapter=new ArrayAdapter<String>(ActivityDealerCallDocket.this
                                , android.R.layout.simple_spinner_item,customerName);
                        customerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerCustomer.setAdapter(customerAdapter);

                        final ArrayAdapter<String> categoryAdapter=new ArrayAdapter<String>(ActivityDealerCallDocket.this
                                , android.R.layout.simple_spinner_item,categoryName);
                        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerCategory.setAdapter(categoryAdapter);
                        // Any selection, including the placeholder that a spinner normally reports
                        // once its adapter is set, shows the machine section and enables the
                        // warranty check.
                        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                                isMachineType=true;
                                machineContent.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });

                        ArrayAdapter<String> brandAdapter=new ArrayAdapter<String>(ActivityDealerCallDocket.this
                                , android.R.layout.simple_spinner_item,brandName);
                        brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        ArrayAdapter<String> machineAdapter=new ArrayAdapter<String>(ActivityDealerCallDocket.this
                                , android.R.layout.simple_spinner_item,machineName);
                        machineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerMachine.setAdapter(machineAdapter);

                        ArrayAdapter<String> callAdapter=new ArrayAdapter<String>(ActivityDealerCallDocket.this
                                , android.R.layout.simple_spinner_item,callName);
                        callAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerCall.setAdapter(callAdapter);

                        ArrayAdapter<String> warrantyAdapter=new ArrayAdapter<String>(ActivityDealerCallDocket.this
                                , android.R.layout.simple_spinner_item,warrantyName);
                        warrantyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerWarranty.setAdapter(warrantyAdapter);

                        spinnerWarranty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // Compares the displayed label, not the warranty serial, so only a
                                // label of exactly "IN Warranty" reveals the photo section.
                                if(String.valueOf(spinnerWarranty.getSelectedItem()).equals("IN Warranty")){
                                    imgLayout.setVisibility(View.VISIBLE);
                                }else{

                                    imgLayout.setVisibility(View.GONE);
                                    // Clearing the path means a photo cropped under an earlier "IN
                                    // Warranty" choice is not sent after switching away.
                                    pic_path="";
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });

                    }
                } catch (JSONException e) {
                    // A missing key or bad JSON stops filling at that point, so spinners whose
                    // adapters come later stay unset; the parser message is shown.
                    e.printStackTrace();
                    Toast.makeText(ActivityDealerCallDocket.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The overlay is dismissed on a network error too, otherwise the non-cancellable
                // overlay would block the screen.
                hud.dismiss();
                Toast.makeText(ActivityDealerCallDocket.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The only body parameter is the user name, so the server chooses which customers
                // and lists this dealer sees.
                params.put("unm",controller.getPersonUsername());
                return params;
            }

        };
        // Volley timeouts are in milliseconds, so each attempt may wait 500 seconds before the
        // default retries and backoff apply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's view inflation through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        // Each branch compares the clicked view by reference; a view matches at most one branch,
        // so the independent ifs act as a switch.
        if(view==brandChooser){
            startActivityForResult(new Intent(this, ActivityBrandChooser.class),BRAND_CHOOSE);
        }
        if(view==submitBtn){
            if(spinnerCustomer.getSelectedItemPosition()<0){ //the lists did not load, so nothing can be selected
                Toast.makeText(this, "Please select customer", Toast.LENGTH_LONG).show();
                return;
            }
            // A position indexes the matching Sl list, e.g. the third customer row sits at
            // position 3 and gives customerSl.get(3), its "cname"; position 0 gives "".
            sCategory=categorySl.get(spinnerCategory.getSelectedItemPosition());
            sCustomer =customerSl.get(spinnerCustomer.getSelectedItemPosition());
            sModel=model.getText().toString().trim();
            sMachine=machineSl.get(spinnerMachine.getSelectedItemPosition());
            sSerial=serial.getText().toString().trim();
            sCall=callSl.get(spinnerCall.getSelectedItemPosition());
            sPurchase=purchaseDate.getText().toString().trim();
            String sRemark =remark.getText().toString().trim();
            sWarranty=warrantySl.get(spinnerWarranty.getSelectedItemPosition());
            String chkWarranty =String.valueOf(spinnerWarranty.getSelectedItem());
            sPic=pic_path;

            // Checks run in form order and only the first missing value is reported; the warranty
            // check applies only once isMachineType is set.
            if(sCustomer.equals("")) {
                Toast.makeText(this, "Please select customer", Toast.LENGTH_LONG).show();
            }else if(sCategory.equals("")){
                Toast.makeText(this, "Please select category", Toast.LENGTH_LONG).show();
            }else if(sBrand.equals("")){
                Toast.makeText(this, "Please select brand", Toast.LENGTH_LONG).show();
            }else if(sMachine.equals("")){
                Toast.makeText(this, "Please select machine type", Toast.LENGTH_LONG).show();
            }else if(sCall.equals("")){
                Toast.makeText(this, "Please select call type", Toast.LENGTH_LONG).show();
            }else if(isMachineType && sWarranty.equals("")){
                Toast.makeText(this, "Please select warranty type", Toast.LENGTH_LONG).show();
            }else{
                // Receives every collected value, including the possibly empty photo path, remark,
                // model, serial and purchase date; this activity keeps no reference to the
                // instance.
                new UploaderDealerDocketCall(this,sCategory,sBrand,sModel,sMachine,sSerial,sCall,sPurchase,sWarranty,sPic,sCustomer,sRemark);
            }
        }
        if(view==backBtn){
            onBackPressed();
        }
        if(view==purchaseDate){
            // Get Current Date
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, final int year,
                                              final int monthOfYear, final int dayOfMonth) {
                            // monthOfYear is zero-based, so index 2 is written as "3"; day and
                            // month are not zero-padded, giving day-month-year text like "7-3-"
                            // plus the year.
                            purchaseDate.setText(dayOfMonth + "-"
                                    + (monthOfYear + 1) + "-" + year);
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
        if(view==imageview){
            // Opens the cropper with guidelines, asking for a 500x500 JPEG at quality 70; the
            // result returns through onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setOutputCompressQuality(70)
                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setRequestedSize(500,500)
                    .start(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            // The crop result is read before the resultCode check, because the error branch also
            // relies on this request code.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK && data != null) {
                Uri resultUri = result.getUri();
                // The cropped file's local path is what gets submitted as the photo, not the
                // bitmap.
                pic_path=resultUri.getPath();
                File imgFile=new  File(pic_path);

                // Decodes the whole cropped file for preview; the requested 500x500 size keeps it
                // small.
                Bitmap myBitmap = BitmapFactory.decodeFile(String.valueOf(imgFile));
                imageview.setImageBitmap(myBitmap);


            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {



                // Only the cropper's own error code shows this; a cancelled crop leaves the
                // previous path and preview unchanged.
                Toast.makeText(this, "Something Wrong!!!", Toast.LENGTH_LONG).show();
            }
        }
        // The chooser returns its id as "brand_sl" and its label as "brand_name"; the label
        // replaces the chooser text so the choice is visible.
        if(requestCode == BRAND_CHOOSE){
            if(resultCode == RESULT_OK && data != null){
                try{
                    sBrand=data.getStringExtra("brand_sl");
                    brandChooser.setText(data.getStringExtra("brand_name"));

                }catch (Exception e){
                    // Any exception while reading the extras leaves sBrand as it was and only
                    // shows a short toast.
                    Toast.makeText(this,"SQL Exception",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
