/*
 * Lets a technician close a service call. On start it posts the call id from the launching intent
 * to the server and uses the reply to fill four dropdowns, prefill model, serial and purchase
 * date, and decide whether the machine-type and image sections are shown. Each dropdown is backed
 * by a pair of parallel lists: names for display and server ids for submission. Index 0 of every
 * pair is a "Select" placeholder with an empty id, and server rows are shifted to index 1 and up,
 * so a spinner position maps straight to an id. Picking an image stores the slot number in
 * image_no, starts the cropper, and reads the slot back when the crop result arrives. Submit
 * validates the fields in a fixed order and passes everything, including up to six local image
 * paths, to a new UploaderDoneCall.
 */
package com.tordaria.sahacrm.Ui.Technician;

import android.annotation.SuppressLint;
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
import android.widget.Button;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.sahacrm.R;
import com.tordaria.sahacrm.UtilHelper.DBController;
import com.tordaria.sahacrm.UtilHelper.RequestHandler;
import com.tordaria.sahacrm.UtilHelper.UrlConstants;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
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

/**
 * Every clickable view shares this activity as its listener, and onClick tells them apart by
 * reference.
 */
public class ActivityDoneCall extends AppCompatActivity implements View.OnClickListener {
    ImageButton backBtn;
    LinearLayout machineContent;
    SearchableSpinner spinnerProduct,spinnerBrand;
    Spinner spinnerMachine,spinnerCallType;
    TextView pdate,submitBtn;
    EditText model,serial,remark;
    ImageView imgDoc1,imgDoc2,imgDoc3,imgDoc4,imgDoc5,imgDoc6;
    LinearLayout imgLayout;
    Button upDoc1,upDoc2,upDoc3,upDoc4,upDoc5,upDoc6;
    /**
     * Both come from intent extras and stay null if the extras are missing; call_id is the only
     * parameter sent to the details endpoint.
     */
    String call_id,cmob;
    private KProgressHUD hud;
    private int mYear, mMonth, mDay;
    DBController controller = new DBController(this);

    /**
     * Local file paths of cropped images, one per upload slot. An empty string means nothing has
     * been picked for that slot, which is the value the submit check tests for slot 1.
     */
    String pic_path1 = "";
    String pic_path2 = "";
    String pic_path3 = "";
    String pic_path4 = "";
    String pic_path5 = "";
    String pic_path6 = "";
    /**
     * Slot whose image is being cropped, set just before the cropper starts and read in
     * onActivityResult. Zero means no slot has been chosen yet, and the value is not reset after a
     * result.
     */
    int image_no = 0;
    /**
     * Warranty type from the server's "w_type". It decides whether the image section is shown, is
     * required to be "inw" for the invoice-image check, and is submitted as the warranty value.
     */
    String wtype="";
    /**
     * Parallel name/id lists; each pair must stay the same length, because the id is looked up
     * with the spinner position of the name list.
     */
    List<String> brandName = new ArrayList<>();
    List<String> brandSl = new ArrayList<>();
    List<String> productName = new ArrayList<>();
    List<String> productSl = new ArrayList<>();
    List<String> machinTypeName = new ArrayList<>();
    List<String> machinTypeSl = new ArrayList<>();
    List<String> callTypeName = new ArrayList<>();
    List<String> callTypeSl = new ArrayList<>();
    /**
     * Per-product flag parallel to productName; "1" means the product needs a machine type. The
     * placeholder row holds "" and so counts as not needing one.
     */
    List<String> productMstat = new ArrayList<>();
    /**
     * Kept in step with the selected product by the product spinner listener, and checked on
     * submit to decide whether a machine type is mandatory.
     */
    boolean isMachineType = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done_call);
        try {
            // getExtras() returns null when the intent has no extras; the resulting exception is
            // swallowed and both fields stay null.
            this.call_id = getIntent().getExtras().getString("call_id");
            this.cmob = getIntent().getExtras().getString("cmob");
        }catch (Exception e){

        }
        // Views must be bound before listeners are attached, and before the server response tries
        // to write into them.
        initElements();
        onClickElements();


    }
    private void initElements(){
        // Non-cancellable spinner with half dimming, shown while the details request runs and
        // dismissed in both the success and error callbacks.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        backBtn = findViewById(R.id.backBtn);
        machineContent  = findViewById(R.id.machineContent);
        spinnerProduct = findViewById(R.id.spinnerProduct);
        spinnerBrand = findViewById(R.id.spinnerBrand);
        spinnerMachine = findViewById(R.id.spinnerMachine);
        spinnerCallType = findViewById(R.id.spinnerCallType);
        pdate = findViewById(R.id.pdate);
        model = findViewById(R.id.model);
        serial = findViewById(R.id.serial);
        imgLayout = findViewById(R.id.imgLayout);
        imgDoc1  = findViewById(R.id.imgDoc1);
        imgDoc2 = findViewById(R.id.imgDoc2);
        imgDoc3 = findViewById(R.id.imgDoc3);
        imgDoc4 = findViewById(R.id.imgDoc4);
        imgDoc5 = findViewById(R.id.imgDoc5);
        imgDoc6 = findViewById(R.id.imgDoc6);
        submitBtn = findViewById(R.id.submitBtn);
        remark = findViewById(R.id.remark);
        upDoc1 = findViewById(R.id.upDoc1);
        upDoc2 = findViewById(R.id.upDoc2);
        upDoc3 = findViewById(R.id.upDoc3);
        upDoc4 = findViewById(R.id.upDoc4);
        upDoc5 = findViewById(R.id.upDoc5);
        upDoc6 =  findViewById(R.id.upDoc6);

        // Started only after every view is bound, because the response handler sets adapters and
        // text on these fields.
        fetchDataFromServer();
    }
    /**
     * Loads the call details and rebuilds every dropdown. Clearing first and re-inserting the
     * placeholder at index 0 keeps the lists from growing with duplicates if this runs again.
     */
    private void fetchDataFromServer(){
        machinTypeName.clear();
        machinTypeSl.clear();
        machinTypeName.add(0,"Select");
        machinTypeSl.add(0,"");
        brandName.clear();
        brandSl.clear();
        brandName.add(0,"Select");
        brandSl.add(0,"");
        productName.clear();
        productSl.clear();
        productMstat.clear();
        productName.add(0,"Select");
        productSl.add(0,"");
        productMstat.add(0,"");
        callTypeName.clear();
        callTypeSl.clear();
        callTypeName.add(0,"Select");
        callTypeSl.add(0,"");

        // Shown before queueing so the user cannot interact until the reply or an error arrives.
        this.hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_SHOW_DONE_DETAILS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response",response);
                        hud.dismiss();
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            // The server reports failure through a boolean "error" key; only a
                            // false value fills the form.
                            if (!jsonObject.getBoolean("error")){
                                int callTypeSelected=-1;
                                // getString on an array key returns the array's JSON text, so "[]"
                                // means the list is empty and the loop is skipped, leaving only
                                // the placeholder.
                                if (!jsonObject.getString("call_type").equals("[]")){
                                    JSONArray jsonArray = jsonObject.getJSONArray("call_type");
                                    for (int i=0;i<jsonArray.length();i++){
                                        JSONObject request = jsonArray.getJSONObject(i);
                                        // Offset by one to sit after the placeholder; the id goes
                                        // into the same position of the parallel list.
                                        callTypeName.add(i+1,request.getString("call_typ_nm"));
                                        callTypeSl.add(i+1,request.getString("sl"));
                                        // The row flagged "1" becomes the preselection. If several
                                        // are flagged, the last one wins.
                                        if (request.getString("stat").equals("1")){
                                            callTypeSelected = i;
                                        }
                                    }
                                }
                                ArrayAdapter<String> adapterCallType
                                        = new ArrayAdapter<>(ActivityDoneCall.this,
                                        android.R.layout.simple_spinner_item, callTypeName);
                                adapterCallType
                                        .setDropDownViewResource(
                                                android.R.layout
                                                        .simple_spinner_dropdown_item);
                                spinnerCallType.setAdapter(adapterCallType);
                                // Shifts back to adapter positions. With no flagged row, -1 + 1
                                // selects the placeholder; a flagged row at i = 2 sits at list
                                // index 3 and selects 3.
                                spinnerCallType.setSelection(callTypeSelected+1);
                                int mcTypeSelected=-1;
                                if (!jsonObject.getString("mtyp").equals("[]")){
                                    JSONArray jsonArray = jsonObject.getJSONArray("mtyp");
                                    for (int i=0;i<jsonArray.length();i++){
                                        JSONObject request = jsonArray.getJSONObject(i);
                                        machinTypeName.add(i+1,request.getString("mtyp"));
                                        machinTypeSl.add(i+1,request.getString("val"));
                                        if (request.getString("stat").equals("1")){
                                            mcTypeSelected = i;
                                        }
                                    }
                                }
                                ArrayAdapter<String> adapter
                                        = new ArrayAdapter<>(ActivityDoneCall.this,
                                        android.R.layout.simple_spinner_item, machinTypeName);
                                adapter
                                        .setDropDownViewResource(
                                                android.R.layout
                                                        .simple_spinner_dropdown_item);
                                spinnerMachine.setAdapter(adapter);
                                // Same mapping as for call type: with no flagged machine type, the
                                // placeholder at position 0 is selected.
                                spinnerMachine.setSelection(mcTypeSelected+1);
                                int brand_Selected=-1;
                                if (!jsonObject.getString("brand_nm").equals("[]")){
                                    JSONArray jsonArray = jsonObject.getJSONArray("brand_nm");
                                    for (int i=0;i<jsonArray.length();i++){
                                        JSONObject request = jsonArray.getJSONObject(i);
                                        brandName.add(i+1,request.getString("brand_nm"));
                                        brandSl.add(i+1,request.getString("sl"));
                                        if (request.getString("stat").equals("1")){
                                            brand_Selected = i;
                                        }
                                    }
                                }
                                // Title of the search dialog that the searchable spinner opens.
                                spinnerBrand.setTitle("Select Brand");
                                ArrayAdapter<String> adapterBrand
                                        = new ArrayAdapter<>(ActivityDoneCall.this,
                                        android.R.layout.simple_spinner_item, brandName);
                                adapterBrand
                                        .setDropDownViewResource(
                                                android.R.layout
                                                        .simple_spinner_dropdown_item);
                               spinnerBrand.setAdapter(adapterBrand);
                               // The preselected brand follows the same rule as the other lists:
                               // the last row flagged "1", shifted by one.
                               spinnerBrand.setSelection(brand_Selected+1);
                                int productSelected=-1;
                                if (!jsonObject.getString("catnm").equals("[]")){
                                    JSONArray jsonArray = jsonObject.getJSONArray("catnm");
                                    for (int i=0;i<jsonArray.length();i++){
                                        JSONObject request = jsonArray.getJSONObject(i);
                                        productName.add(i+1,request.getString("catnm"));
                                        productSl.add(i+1,request.getString("sl"));
                                        // mstat is stored at the same index as the product name,
                                        // so the selection listener can read it by spinner
                                        // position.
                                        productMstat.add(i+1,request.getString("mstat"));
                                        if (request.getString("stat").equals("1")){
                                            productSelected = i;
                                        }
                                    }
                                }
                                spinnerProduct.setTitle("Select Product");
                                ArrayAdapter<String> adapterProduct
                                        = new ArrayAdapter<>(ActivityDoneCall.this,
                                        android.R.layout.simple_spinner_item, productName);
                                adapterProduct
                                        .setDropDownViewResource(
                                                android.R.layout
                                                        .simple_spinner_dropdown_item);
                                spinnerProduct.setAdapter(adapterProduct);
                                // The preselected product determines the initial mstat lookup done
                                // by the listener below.
                                spinnerProduct.setSelection(productSelected+1);
                                spinnerProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Looks up the mstat of the current position. A value of
                                        // "1" shows the machine-type section and makes machine
                                        // type mandatory on submit; any other value, including the
                                        // placeholder's "", hides the section and drops that
                                        // requirement.
                                        if (productMstat.get(spinnerProduct.getSelectedItemPosition()).equals("1")){
                                            isMachineType=true;
                                            machineContent.setVisibility(View.VISIBLE);
                                        }else {
                                            isMachineType=false;
                                            machineContent.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                                // Prefilled from the server; these keys must be present, or
                                // getString throws and the handler falls into the JSON error
                                // toast.
                                model.setText(jsonObject.getString("model"));
                                serial.setText(jsonObject.getString("serial_no"));
                                pdate.setText(jsonObject.getString("pdt"));
                                wtype = jsonObject.getString("w_type");
                                // "file" equal to "1" means the server already holds an image,
                                // reachable at "path".
                                final String fl = jsonObject.getString("file");
                                final String path = jsonObject.getString("path");
                                // "inw" and "amc" show the image section and "owa" hides it; any
                                // other value leaves the visibility the layout sets.
                                if (wtype.equals("inw")){
                                    imgLayout.setVisibility(View.VISIBLE);
                                }else if (wtype.equals("owa")){
                                    imgLayout.setVisibility(View.GONE);
                                }else if (wtype.equals("amc")){
                                    imgLayout.setVisibility(View.VISIBLE);
                                }
                                // A stored server image forces the section visible even for "owa".
                                // It is loaded into the first slot bypassing Picasso's memory and
                                // disk caches, then resized and center-cropped to 500x500. It is
                                // only displayed: pic_path1 stays empty, so an "inw" call still
                                // needs a locally picked invoice image to pass the submit check.
                                if (fl.equals("1")){
                                    imgLayout.setVisibility(View.VISIBLE);
                                    Picasso.get()
                                            .load(path)
                                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                            .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).centerCrop()
                                            .resize(500,500)
                                            .into(imgDoc1);
                                }

                            }else {
                                // Numbered messages tell the failures apart: 1 is a
                                // server-reported error, 2 a malformed or incomplete reply, 3 a
                                // network or Volley failure.
                                Toast.makeText(ActivityDoneCall.this,"Something Wrong Happend 1",Toast.LENGTH_SHORT).show();
                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                            // Also reached when any expected key is missing, because getString and
                            // getJSONArray throw JSONException.
                            Toast.makeText(ActivityDoneCall.this,"Something Wrong Happend 2",Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                Toast.makeText(ActivityDoneCall.this,"Something Wrong Happend 3",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sent as a form parameter of the POST body.
                params.put("call_id",call_id);
                return params;
            }
        };


        // Queued on the app-wide request queue; both callbacks run later on the main thread, so
        // the hud stays up until then.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }
    private void onClickElements(){
        // All listeners point at this activity; onClick checks every branch in turn against the
        // clicked view.
        backBtn.setOnClickListener(this);
        upDoc1.setOnClickListener(this);
        upDoc2.setOnClickListener(this);
        upDoc3.setOnClickListener(this);
        upDoc4.setOnClickListener(this);
        upDoc5.setOnClickListener(this);
        upDoc6.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        pdate.setOnClickListener(this);

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to views inflated by this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // The date dialog always opens on today's date, not on the date already shown.
        if (v == pdate) {
            // Get Current Date
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day){
                            // DatePicker months are zero-based, hence the +1: day 7 of month index
                            // 0 is shown as "7-1-" followed by the year. The text is sent as the
                            // purchase date in this day-month-year form.
                            pdate.setText(day + "-" + (month + 1) + "-" + year);
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
        if (v == backBtn){
            onBackPressed();
        }

        if(v == upDoc1) {
            // The slot must be recorded before the cropper starts, because the result callback
            // only learns which ImageView and path to fill from image_no.
            image_no = 1;

            // The cropper shows guidelines and writes a JPEG at quality 70, sized toward 500x500.
            // Every upload button uses these same settings.
            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setOutputCompressQuality(70)
                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setRequestedSize(500,500)
                    .start(ActivityDoneCall.this);
        }
        if(v == upDoc2) {
            image_no = 2;
            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setOutputCompressQuality(70)
                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setRequestedSize(500,500)
                    .start(ActivityDoneCall.this);
        }
        if(v == upDoc3) {
            image_no = 3;

            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setOutputCompressQuality(70)
                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setRequestedSize(500,500)
                    .start(ActivityDoneCall.this);
        }
        if(v == upDoc4) {
            image_no = 4;

            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setOutputCompressQuality(70)
                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setRequestedSize(500,500)
                    .start(ActivityDoneCall.this);
        }
        if(v == upDoc5) {
            image_no = 5;

            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setOutputCompressQuality(70)
                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setRequestedSize(500,500)
                    .start(ActivityDoneCall.this);
        }
        if(v == upDoc6) {
            // The last slot follows the same pattern: record slot 6, then open the cropper.
            image_no = 6;

            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setOutputCompressQuality(70)
                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setRequestedSize(500,500)
                    .start(ActivityDoneCall.this);
        }

        if (v == submitBtn){
            // Text fields are trimmed, so input made only of spaces counts as empty in the checks
            // below.
            String m_model = model.getText().toString().trim();
            String m_serial = serial.getText().toString().trim();
            String m_pdate = pdate.getText().toString().trim();
            String m_warranty = wtype;
            String m_remark = remark.getText().toString().trim();
            // A spinner position indexes its parallel id list, so the "Select" placeholder yields
            // "" and fails the matching check.
            String m_machinType = machinTypeSl.get(spinnerMachine.getSelectedItemPosition());
            String m_brand = brandSl.get(spinnerBrand.getSelectedItemPosition());
            String m_product = productSl.get(spinnerProduct.getSelectedItemPosition());
            String m_calltype = callTypeSl.get(spinnerCallType.getSelectedItemPosition());
            // Checks run in this order and stop at the first failure, so only one toast is shown
            // per tap.
            if (m_model.equals("")){
                Toast.makeText(ActivityDoneCall.this, "Please enter model", Toast.LENGTH_LONG).show();
            }else if (m_brand.equals("")) {
                Toast.makeText(ActivityDoneCall.this, "Please select brand", Toast.LENGTH_LONG).show();
            }else if (m_pdate.equals("")) {
                Toast.makeText(ActivityDoneCall.this, "Please enter purchase date", Toast.LENGTH_LONG).show();
            }else if (m_product.equals("")) {
                Toast.makeText(ActivityDoneCall.this, "Please select product", Toast.LENGTH_LONG).show();
            } else if (m_calltype.equals("")) {
                Toast.makeText(ActivityDoneCall.this, "Please select call type", Toast.LENGTH_LONG).show();
            }else if (isMachineType && m_machinType.equals("")) {
                Toast.makeText(ActivityDoneCall.this, "Please select machine type", Toast.LENGTH_LONG).show();
            }else if (m_serial.equals("")){
                Toast.makeText(ActivityDoneCall.this, "Please enter serial number", Toast.LENGTH_LONG).show();
            }else if (m_warranty.equals("inw")  && pic_path1.equals("")){
                Toast.makeText(ActivityDoneCall.this, "Please upload invoice image", Toast.LENGTH_LONG).show();
            }
            else{
            // Passes every validated value, the username held by DBController, and all six paths,
            // with "" for empty slots, to UploaderDoneCall.
            new UploaderDoneCall(ActivityDoneCall.this,call_id,controller.getPersonUsername(),cmob,m_model,m_serial,m_pdate,m_warranty,m_remark,m_brand,m_machinType,m_product,m_calltype,pic_path1, pic_path2,  pic_path3,  pic_path4,  pic_path5,  pic_path6);
            }
        }


    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only crop results are handled; results for any other request code are ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // A cancelled crop returns no data and leaves every slot unchanged.
                if (data != null) {
                    Uri resultUri = result.getUri();
                // Zero means no upload button was tapped first, so the result cannot be assigned
                // to a slot.
                if (image_no == 0) {
                        Toast.makeText(ActivityDoneCall.this, "Something wrong please try again", Toast.LENGTH_SHORT).show();
                    }else if (image_no == 1) {
                        // Stores the cropped file path for submission and previews it.
                        // BitmapFactory.decodeFile returns null for a file it cannot decode, which
                        // clears the preview, but the path is kept.
                        pic_path1 = resultUri.getPath();
                        Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(new File(pic_path1)));
                        imgDoc1.setImageBitmap(bitmap);
                    }else if (image_no == 2) {
                        pic_path2 = resultUri.getPath();
                        Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(new File(pic_path2)));
                        imgDoc2.setImageBitmap(bitmap);
                    } else if (image_no == 3) {
                        pic_path3 = resultUri.getPath();
                        Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(new File(pic_path3)));
                        imgDoc3.setImageBitmap(bitmap);

                    } else if (image_no == 4) {
                        pic_path4 = resultUri.getPath();
                        Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(new File(pic_path4)));
                        imgDoc4.setImageBitmap(bitmap);

                    } else if (image_no == 5) {
                        pic_path5 = resultUri.getPath();
                        Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(new File(pic_path5)));
                        imgDoc5.setImageBitmap(bitmap);

                    } else if (image_no == 6) {
                        pic_path6 = resultUri.getPath();
                        Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(new File(pic_path6)));
                        imgDoc6.setImageBitmap(bitmap);

                    }

                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(ActivityDoneCall.this, "Something Wrong!!!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
