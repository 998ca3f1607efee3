package com.tordaria.sahacrm.Ui.Technician;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.sahacrm.UtilHelper.AndroidMultiPartEntity;
import com.tordaria.sahacrm.UtilHelper.DBController;
import com.tordaria.sahacrm.UtilHelper.UrlConstants;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a finished call's details and up to six photos as one multipart POST; the upload starts
 * from the constructor, so creating an instance is enough to submit.
 */
public class UploaderDoneCall {

    private String filePath = null;
    private static final String TAG = "UploadToServer";
    String call_id, tech_mob;
    String cmob, sModel, sSerial, sPurchase, sWarranty;
    String pic_path1, pic_path2, pic_path3, pic_path4, pic_path5, pic_path6, remark, brand, mtyp, sProduct, sCallType;
    private Context context;
    DBController controller;
    private KProgressHUD hud;
    long totalSize = 0;

    public UploaderDoneCall(Context context,
                            String call_id,
                            String tech_mob,
                            String cmob,
                            String sModel,
                            String sSerial,
                            String sPurchase,
                            String sWarranty,
                            String remark,
                            String brand,
                            String mtyp,
                            String sProduct,
                            String sCallType,
                            String pic_path1,
                            String pic_path2,
                            String pic_path3,
                            String pic_path4,
                            String pic_path5,
                            String pic_path6) {
        this.context = context;
        this.call_id = call_id;
        this.tech_mob = tech_mob;
        this.cmob = cmob;
        this.sModel = sModel;
        this.sSerial = sSerial;
        this.sPurchase = sPurchase;
        this.sWarranty = sWarranty;
        this.pic_path1 = pic_path1;
        this.pic_path2 = pic_path2;
        this.pic_path3 = pic_path3;
        this.pic_path4 = pic_path4;
        this.pic_path5 = pic_path5;
        this.pic_path6 = pic_path6;
        this.remark = remark;
        this.brand = brand;
        this.mtyp = mtyp;
        this.sProduct = sProduct;
        this.sCallType = sCallType;

        // Created here but not used by the shown upload code.
        controller = new DBController(context);

        // Non-cancellable HUD blocks the screen until onPostExecute dismisses it.
        hud = KProgressHUD.create(context)
                .setLabel("Please wait...")
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        // Runs in the constructor after every field is assigned; moving it earlier would upload
        // null fields.
        new UploadFileToServer().execute();
    }

    /**
     * Network work runs in doInBackground; the HUD is touched only in onPreExecute,
     * onProgressUpdate and onPostExecute on the UI thread.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            Log.e(TAG, "Uploading Started......");
            hud.show();
            super.onPreExecute();
        }

        /**
         * Percentage comes from bytes transferred over totalSize.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // updating percentage value
            hud.setLabel("Submitting..." + String.valueOf(progress[0]) + "%");

        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(UrlConstants.URL_CALL_DONE);

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                // totalSize is set before execute, so it is known while bytes
                                // flow; e.g. 250000 of 1000000 bytes gives 25. If totalSize stayed
                                // 0 the float division gives infinity, cast to Integer.MAX_VALUE.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });


                // Every picture path must be non-null; an empty string sends an empty text part
                // under the same name so the server always receives file1 to file6.
                if (!pic_path1.equals("")) {
                    String sourceFileUri = pic_path1;
                    Uri source = Uri.parse(sourceFileUri);
                    File sourceFile = new File(source.getPath());
                    entity.addPart("file1", new FileBody(sourceFile));
                } else {
                    entity.addPart("file1", new StringBody(""));
                }

                if (!pic_path2.equals("")) {
                    String sourceFileUri1 = pic_path2;
                    Uri source1 = Uri.parse(sourceFileUri1);
                    File sourceFile1 = new File(source1.getPath());
                    entity.addPart("file2", new FileBody(sourceFile1));
                } else {
                    entity.addPart("file2", new StringBody(""));
                }

                if (!pic_path3.equals("")) {
                    String sourceFileUri2 = pic_path3;
                    Uri source2 = Uri.parse(sourceFileUri2);
                    File sourceFile2 = new File(source2.getPath());
                    entity.addPart("file3", new FileBody(sourceFile2));
                } else {
                    entity.addPart("file3", new StringBody(""));
                }

                if (!pic_path4.equals("")) {
                    String sourceFileUri3 = pic_path4;
                    Uri source3 = Uri.parse(sourceFileUri3);
                    File sourceFile3 = new File(source3.getPath());
                    entity.addPart("file4", new FileBody(sourceFile3));
                } else {
                    entity.addPart("file4", new StringBody(""));
                }

                if (!pic_path5.equals("")) {
                    String sourceFileUri4 = pic_path5;
                    Uri source4 = Uri.parse(sourceFileUri4);
                    File sourceFile4 = new File(source4.getPath());
                    entity.addPart("file5", new FileBody(sourceFile4));
                } else {
                    entity.addPart("file5", new StringBody(""));
                }

                if (!pic_path6.equals("")) {
                    String sourceFileUri5 = pic_path6;
                    Uri source5 = Uri.parse(sourceFileUri5);
                    File sourceFile5 = new File(source5.getPath());
                    entity.addPart("file6", new FileBody(sourceFile5));
                } else {
                    entity.addPart("file6", new StringBody(""));
                }


                // StringBody throws on null, so every text field must be non-null.
                entity.addPart("call_id", new StringBody(call_id));
                entity.addPart("tech_mob", new StringBody(tech_mob));
                entity.addPart("cmob", new StringBody(cmob));
                entity.addPart("model", new StringBody(sModel));
                entity.addPart("serial_no", new StringBody(sSerial));
                entity.addPart("pdt", new StringBody(sPurchase));
                entity.addPart("w_type", new StringBody(sWarranty));
                entity.addPart("remk", new StringBody(remark));
                entity.addPart("brand", new StringBody(brand));
                entity.addPart("mtyp", new StringBody(mtyp));
                entity.addPart("cat", new StringBody(sProduct));
                entity.addPart("call_type", new StringBody(sCallType));


                // Read before execute so the progress listener has a divisor; a length of -1 would
                // give negative percentages.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only a 200 body is returned as server JSON; other codes and exceptions return
                // plain text, which showAlert cannot parse.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // Result may be null if the 200 body is empty or parsing below fails.
            Log.e(TAG, "Response from server: " + result);

            // showing the server response in an alert dialog
            hud.dismiss();
            showAlert(result);
            super.onPostExecute(result);
        }
    }

    /**
     * Expects JSON with a boolean "error" and, on failure, a "message"; on success OK finishes the
     * hosting Activity, so context must be an Activity.
     */
    private void showAlert(String message) {
        JSONObject jsonObject = null;
        try {

            jsonObject = new JSONObject(message);
            boolean error = jsonObject.getBoolean("error");
            if (!error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("You have successfully submitted this call docket application.")
                        .setTitle("Successfully Submitted")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ((Activity) context).finish();
                                    }
                                });

                AlertDialog alert = builder.create();
                alert.show();

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(jsonObject.getString("message"))
                        .setTitle("Submission Failed")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                AlertDialog alert = builder.create();
                alert.show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
