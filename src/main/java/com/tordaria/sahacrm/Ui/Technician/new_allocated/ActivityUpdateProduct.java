/*
 * Android screen where a technician edits the product details of an allocated call. onCreate reads
 * a parcelable "data" and a string "sl" from the launching intent, binds the views and posts
 * call_id and sl to the details URL. The response fills four spinners (call type, machine type,
 * brand, product) from parallel name and id lists, fills the model, serial and date fields, and
 * decides whether the image area shows. A single onClick handles the date picker, back, two
 * image-crop launches and the validated submit. onActivityResult stores the cropped file in the
 * slot that image_no names.
 */
package com.tordaria.sahacrm.Ui.Technician.new_allocated;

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
import com.tordaria.sahacrm.Ui.Technician.new_allocated.pojo.GetSetAllocatedCall;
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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for all five clickable views, so onClick tells them apart by
 * comparing the clicked view with each field.
 */
public class ActivityUpdateProduct extends AppCompatActivity implements View.OnClickListener {
    /**
     * Blocking progress indicator shown while the details request is in flight.
     */
    private KProgressHUD hud;
    SearchableSpinner spinnerProduct, spinnerBrand;


    Button upDoc1, upDoc2;
    ImageView imgDoc1, imgDoc2;
    /**
     * An empty string means no picture has been cropped for this slot; submit checks pic_path1
     * against "" when the warranty type is "inw".
     */
    String pic_path1 = "";
    String pic_path2 = "";
    /**
     * Set to 1 or 2 just before a crop is launched and read in onActivityResult to choose the
     * target slot; 0 means no slot was chosen.
     */
    int image_no = 0;
    ImageButton backBtn;
    EditText model, serial;
    TextView submitBtn, pdate;
    /**
     * Hold today's date at the moment the picker opens, used as its starting value.
     */
    private int mYear, mMonth, mDay;
    /**
     * Supplies the logged-in username that submit passes on.
     */
    DBController controller = new DBController(ActivityUpdateProduct.this);
    Spinner spinnerMachine, spinnerCallType;
    /**
     * sl comes from the intent extras; wtype comes from the server's "w_type" field and is used at
     * submit.
     */
    String sl, wtype = "";

    /**
     * Each name list is paired with an id list of the same length, so a spinner position indexes
     * both; index 0 is always the "Select" placeholder with an empty id.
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
     * Parallel to productName; a value of "1" means the product needs a machine type.
     */
    List<String> productMstat = new ArrayList<>();
    LinearLayout machineContent,imgLayout;
    /**
     * Tracks whether the selected product needs a machine type, so submit only requires one in
     * that case.
     */
    boolean isMachineType = false;
    GetSetAllocatedCall data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_product);
        try {
            // Both values come from the intent extras; if the extras are absent the exception is
            // caught and data and sl stay null.
            data = Objects.requireNonNull(getIntent().getExtras()).getParcelable("data");
            sl = Objects.requireNonNull(getIntent().getExtras()).getString("sl");
        } catch (Exception e) {
        }

        // initElements must run first because onClickElements attaches listeners to the views it
        // binds.
        initElements();
        onClickElements();
    }

    private void initElements() {
        // Non-cancellable indeterminate spinner with the background dimmed to half.
        hud = KProgressHUD.create(ActivityUpdateProduct.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(.5f);
        backBtn = findViewById(R.id.backBtn);
        machineContent = findViewById(R.id.machineContent);
        spinnerProduct = findViewById(R.id.spinnerProduct);
        spinnerBrand = findViewById(R.id.spinnerBrand);
        spinnerMachine = findViewById(R.id.spinnerMachine);
        spinnerCallType = findViewById(R.id.spinnerCallType);

        pdate = findViewById(R.id.pdate);
        model = findViewById(R.id.model);
        serial = findViewById(R.id.serial);
        imgLayout = findViewById(R.id.imgLayout);
        imgDoc1 = findViewById(R.id.imgDoc1);
        imgDoc2 = findViewById(R.id.imgDoc2);
        submitBtn = findViewById(R.id.submitBtn);
        upDoc1 = findViewById(R.id.upDoc1);
        upDoc2 = findViewById(R.id.upDoc2);

        // Called only after every view is bound, because the response callback writes into these
        // views.
        fetchDataFromServer();
    }

    /**
     * Resets the four choice lists, then requests the call's current details and, on success,
     * fills spinners, text fields and the image area from the JSON reply.
     */
    private void fetchDataFromServer() {
        // Clearing and reinserting the placeholder keeps index 0 as "Select" with an empty id, so
        // server items start at index 1 in both the name and the id list.
        machinTypeName.clear();
        machinTypeSl.clear();
        machinTypeName.add(0, "Select");
        machinTypeSl.add(0, "");
        brandName.clear();
        brandSl.clear();
        brandName.add(0, "Select");
        brandSl.add(0, "");
        productName.clear();
        productSl.clear();
        productMstat.clear();
        productName.add(0, "Select");
        productSl.add(0, "");
        productMstat.add(0, "");
        callTypeName.clear();
        callTypeSl.clear();
        callTypeName.add(0, "Select");
        callTypeSl.add(0, "");

        // Dismissed in both the success and the error listener.
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_SHOW_DONE_DETAILS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                hud.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    // The server reports failure through a boolean "error" field; false means the
                    // payload can be read.
                    if (!obj.getBoolean("error")) {
                        //call type; the entry with stat "1" is preselected
                        int callTypeSelected = -1;
                        JSONArray callTypeArray;
                        // Empty arrays are detected by comparing the field's string form with
                        // "[]"; otherwise each item is inserted at j + 1 to sit after the
                        // placeholder.
                        if (!obj.getString("call_type").equals("[]")) {
                            callTypeArray = obj.getJSONArray("call_type");
                            for (int j = 0; j < callTypeArray.length(); j++) {
                                JSONObject callTypeObj = callTypeArray.getJSONObject(j);
                                callTypeName.add(j + 1, callTypeObj.getString("call_typ_nm"));
                                callTypeSl.add(j + 1, callTypeObj.getString("sl"));
                                // If several items have stat "1", the last one wins because the
                                // loop keeps overwriting the index.
                                if (callTypeObj.getString("stat").equals("1")) {
                                    callTypeSelected = j;
                                }
                            }
                        }
                        ArrayAdapter<String> adapterCallType = new ArrayAdapter<>(ActivityUpdateProduct.this, android.R.layout.simple_spinner_item, callTypeName);
                        adapterCallType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerCallType.setAdapter(adapterCallType);
                        // The +1 maps the server index to the spinner position: an item at j = 2
                        // gives position 3, while no match leaves -1 and selects position 0, the
                        // placeholder.
                        spinnerCallType.setSelection(callTypeSelected + 1);
                        //mtyp
                        int machineTypeSelected = -1;
                        JSONArray machineTypeArray;
                        if (!obj.getString("mtyp").equals("[]")) {
                            machineTypeArray = obj.getJSONArray("mtyp");
                            for (int j = 0; j < machineTypeArray.length(); j++) {
                                JSONObject machineTypeObj = machineTypeArray.getJSONObject(j);
                                machinTypeName.add(j + 1, machineTypeObj.getString("mtyp"));
                                machinTypeSl.add(j + 1, machineTypeObj.getString("val"));
                                if (machineTypeObj.getString("stat").equals("1")) {
                                    machineTypeSelected = j;
                                }
                            }
                        }
                        ArrayAdapter<String> adapterMachine = new ArrayAdapter<>(ActivityUpdateProduct.this, android.R.layout.simple_spinner_item, machinTypeName);
                        adapterMachine.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerMachine.setAdapter(adapterMachine);
                        // Same mapping as the call type: no item with stat "1" leaves the
                        // placeholder selected.
                        spinnerMachine.setSelection(machineTypeSelected + 1);
                        //brand
                        int brandSelected = -1;
                        JSONArray brandArray;
                        if (!obj.getString("brand_nm").equals("[]")) {
                            brandArray = obj.getJSONArray("brand_nm");
                            for (int j = 0; j < brandArray.length(); j++) {
                                JSONObject brandObj = brandArray.getJSONObject(j);
                                brandName.add(j + 1, brandObj.getString("brand_nm"));
                                brandSl.add(j + 1, brandObj.getString("sl"));
                                if (brandObj.getString("stat").equals("1")) {
                                    brandSelected = j;
                                }
                            }
                        }
                        // Title shown on the searchable spinner's pop-up list.
                        spinnerBrand.setTitle("Select Brand");
                        ArrayAdapter<String> adapterBrand = new ArrayAdapter<>(ActivityUpdateProduct.this, android.R.layout.simple_spinner_item, brandName);
                        adapterBrand.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerBrand.setAdapter(adapterBrand);
                        spinnerBrand.setSelection(brandSelected + 1);
                        //product
                        int productSelected = -1;
                        JSONArray productArray;
                        if (!obj.getString("catnm").equals("[]")) {
                            productArray = obj.getJSONArray("catnm");
                            for (int j = 0; j < productArray.length(); j++) {
                                JSONObject productObj = productArray.getJSONObject(j);
                                productName.add(j + 1, productObj.getString("catnm"));
                                productSl.add(j + 1, productObj.getString("sl"));
                                // Stored at the same index as the name, so the selection listener
                                // can look up mstat by spinner position.
                                productMstat.add(j + 1, productObj.getString("mstat"));
                                if (productObj.getString("stat").equals("1")) {
                                    productSelected = j;
                                }
                            }
                        }
                        spinnerProduct.setTitle("Select Product");
                        ArrayAdapter<String> adapterProduct = new ArrayAdapter<>(ActivityUpdateProduct.this, android.R.layout.simple_spinner_item, productName);
                        adapterProduct.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerProduct.setAdapter(adapterProduct);
                        // Selects the product marked stat "1", or the placeholder when none is
                        // marked.
                        spinnerProduct.setSelection(productSelected + 1);
                        //products with mstat "1" need a machine type
                        spinnerProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                // Looks up mstat by the spinner's current position; the
                                // placeholder's value is "", so choosing "Select" hides the
                                // machine type section and clears the requirement.
                                if (productMstat.get(spinnerProduct.getSelectedItemPosition()).equals("1")) {
                                    isMachineType = true;
                                    machineContent.setVisibility(LinearLayout.VISIBLE);
                                } else {
                                    isMachineType = false;
                                    machineContent.setVisibility(LinearLayout.GONE);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }

                        });
                        // The text fields are filled from the server's values as returned.
                        model.setText(obj.getString("model"));
                        serial.setText(obj.getString("serial_no"));
                        pdate.setText(obj.getString("pdt"));

                        // Kept in a field because submit reads it later; it also decides the image
                        // area's visibility below.
                        wtype = obj.getString("w_type");
                        String file = obj.getString("file");
                        String path = obj.getString("path");
                        // "inw" and "amc" show the image area and "owa" hides it; any other value
                        // leaves the layout's default visibility.
                        if (wtype.equals("inw")) {
                            imgLayout.setVisibility(LinearLayout.VISIBLE);
                        } else if (wtype.equals("owa")) {
                            imgLayout.setVisibility(LinearLayout.GONE);
                        } else if (wtype.equals("amc")) {
                            imgLayout.setVisibility(LinearLayout.VISIBLE);
                        }

                        // A "file" value of "1" shows the image area whatever the warranty type
                        // and loads the stored picture into the first slot. Loading it does not
                        // set pic_path1.
                        if (file.equals("1")) {
                            imgLayout.setVisibility(LinearLayout.VISIBLE);
                            // Both caches are bypassed so a replaced image on the server is always
                            // fetched fresh, then center-cropped to 500 by 500 pixels.
                            Picasso.get().load(path)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                                    .centerCrop()
                                    .resize(500, 500)
                                    .into(imgDoc1);
                        }

                    } else {
                        // Numbered messages tell the cases apart: 1 is a server-reported error, 2
                        // a JSON parse failure, 3 a network or HTTP failure.
                        Toast.makeText(ActivityUpdateProduct.this, "Something Wrong Happend 1", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ActivityUpdateProduct.this, "Something Wrong Happend 2", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                Toast.makeText(ActivityUpdateProduct.this, "Something Wrong Happend 3", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("call_id", data.getCall_id());
                params.put("sl", sl);
                return params;
            }
        };

        // Queued on the shared request queue; the response arrives later on the main thread
        // through the listeners above.
        RequestHandler.getInstance(ActivityUpdateProduct.this).addToRequestQueue(stringRequest);

    }

    /**
     * The activity itself handles every click, so no per-view listener objects are created.
     */
    private void onClickElements() {

        backBtn.setOnClickListener(this);
        upDoc1.setOnClickListener(this);
        upDoc2.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        pdate.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that view inflation passes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        if (v == pdate) {
            // Get Current Date
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            @SuppressLint({"SetTextI18n", "SimpleDateFormat"}) DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, hence the +1; dayOfMonth 5 and
                            // monthOfYear 2 produce "5-3-" followed by the year, with no zero
                            // padding.
                            pdate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);

                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();

        }

        if (v == backBtn) {
            onBackPressed();
        }
        if (v == upDoc1) {

            // Records the target slot before launching, because the crop result comes back
            // asynchronously in onActivityResult.
            image_no = 1;

            // Crop with guidelines, saved as JPEG at quality 70 and requested at 500 by 500; the
            // result returns under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setOutputCompressQuality(70)
                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setRequestedSize(500, 500)
                    .start(this);
        }

        if (v == upDoc2) {

            // Same crop settings as the first slot; only the slot number differs.
            image_no = 2;
            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setOutputCompressQuality(70)
                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setRequestedSize(500, 500)
                    .start(this);
        }

        if (v == submitBtn) {
            String modl = model.getText().toString().trim();
            String serialno = serial.getText().toString().trim();
            String pcheseDate = pdate.getText().toString().trim();
            String w_type = wtype;
            // Each id is read at the spinner's position, so a spinner left on "Select" yields ""
            // and fails the matching check below.
            String machn_typ = machinTypeSl.get(spinnerMachine.getSelectedItemPosition());
            String brand = brandSl.get(spinnerBrand.getSelectedItemPosition());
            String product = productSl.get(spinnerProduct.getSelectedItemPosition());
            String callTyp = callTypeSl.get(spinnerCallType.getSelectedItemPosition());

            // Checks run in order and only the first failing one shows a message; nothing is sent
            // until all pass.
            if (modl.equals("")) {
                Toast.makeText(ActivityUpdateProduct.this, "Please enter model", Toast.LENGTH_LONG).show();
            } else if (brand.equals("")) {
                Toast.makeText(ActivityUpdateProduct.this, "Please select brand", Toast.LENGTH_LONG).show();
            } else if (pcheseDate.equals("")) {
                Toast.makeText(ActivityUpdateProduct.this, "Please enter purchase date", Toast.LENGTH_LONG).show();
            } else if (product.equals("")) {
                Toast.makeText(ActivityUpdateProduct.this, "Please select product", Toast.LENGTH_LONG).show();
            } else if (callTyp.equals("")) {
                Toast.makeText(ActivityUpdateProduct.this, "Please select call type", Toast.LENGTH_LONG).show();
            } else if (isMachineType && machn_typ.equals("")) {
                Toast.makeText(ActivityUpdateProduct.this, "Please select machine type", Toast.LENGTH_LONG).show();
            } else if (serialno.equals("")) {
                Toast.makeText(ActivityUpdateProduct.this, "Please enter serial number", Toast.LENGTH_LONG).show();
            } else if (w_type.equals("inw") && pic_path1.equals("")) {
                Toast.makeText(ActivityUpdateProduct.this, "Please upload invoice image", Toast.LENGTH_LONG).show();
            } else {
                // Passes the call id, the stored username, data's getCmob value, the form values,
                // both picture paths and sl; the created object is not kept.
                new UploaderAllocated(ActivityUpdateProduct.this, data.getCall_id(), controller.getPersonUsername(), data.getCmob(), modl, serialno, pcheseDate, w_type, brand, machn_typ, product, callTyp, pic_path1, pic_path2, sl);
            }


        }

    }

    /**
     * The parameter named data hides the field data inside this method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK && data != null) {
                Uri resultUri = result.getUri();
                // image_no 0 means no slot was recorded, so the picture cannot be placed.
                if (image_no == 0)
                    Toast.makeText(ActivityUpdateProduct.this, "Something wrong please try again", Toast.LENGTH_SHORT).show();
                else if (image_no == 1) {

                    // The stored path is what submit sends; the file is decoded from disk to show
                    // a preview in the first slot.
                    pic_path1 = resultUri.getPath();
                    Bitmap bitImage1 = BitmapFactory.decodeFile(String.valueOf(new File(pic_path1)));
                    imgDoc1.setImageBitmap(bitImage1);
                } else if (image_no == 2) {
                    // Same as slot 1 but for the second picture, which submit never requires.
                    pic_path2 = resultUri.getPath();
                    Bitmap bitImage2 = BitmapFactory.decodeFile(String.valueOf(new File(pic_path2)));
                    imgDoc2.setImageBitmap(bitImage2);
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(ActivityUpdateProduct.this, "Something Wrong!!!", Toast.LENGTH_LONG).show();
            }
        }
    }

}
