/*
 * Runs the upload as an AsyncTask. onPreExecute shows the HUD, and doInBackground builds the
 * entity through the subclass's addParts, stores its length in totalSize and posts it with the
 * Apache HTTP client. onPostExecute dismisses the HUD and passes the response text to showAlert.
 * Progress flows from the entity's counting stream through publishProgress to the HUD label. Each
 * failure, a non-200 status included, becomes a string result rather than an exception, and
 * showAlert shows a dialog only when that string parses as JSON with an error flag.
 */
package com.tordaria.sahacrm.UtilHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.kaopiz.kprogresshud.KProgressHUD;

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
 * Shared part of the uploaders: sends the parts a subclass adds in addParts as one multipart POST
 * to url, with a progress HUD, and shows the server's JSON answer in a dialog. Subclasses call
 * upload() at the end of their constructor, after every field is assigned.
 */
public abstract class MultipartUploader {

    private static final String TAG = "UploadToServer";
    private String url;
    protected Context context;
    protected DBController controller;
    private KProgressHUD hud;
    /**
     * Written on the background thread before the request runs and read by the progress listener
     * while it runs; it holds the entity's byte length.
     */
    long totalSize = 0;

    protected MultipartUploader(Context context, String url) {
        this.context = context;
        this.url = url;
        // Each uploader opens its own helper, so addParts can read the stored person.
        controller = new DBController(context);

        hud = KProgressHUD.create(context)
                .setLabel("Please wait...")
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
    }

    /**
     * Adds the text and file parts; runs in doInBackground. StringBody throws on null, so every
     * text field must be non-null.
     */
    protected abstract void addParts(AndroidMultiPartEntity entity) throws IOException;

    protected void upload() {
        // Each call starts a new task; the HUD cannot be cancelled, so the screen stays blocked
        // until a result arrives.
        new UploadFileToServer().execute();
    }

    /**
     * Every picture path must be non-null; an empty string sends an empty text part under the
     * same name so the server always receives it.
     */
    @SuppressWarnings("deprecation")
    protected void addFile(AndroidMultiPartEntity entity, String name, String pic_path) throws IOException {
        if (!pic_path.equals("")) {
            String sourceFileUri = pic_path;
            // The string is parsed as a URI and only its path part is used as the file, so a bare
            // path passes through unchanged.
            Uri source = Uri.parse(sourceFileUri);
            File sourceFile = new File(source.getPath());
            entity.addPart(name, new FileBody(sourceFile));
        } else {
            entity.addPart(name, new StringBody(""));
        }
    }

    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            Log.e(TAG, "Uploading Started......");
            hud.show();
            super.onPreExecute();
        }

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
            HttpPost httppost = new HttpPost(url);

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                // 5096 of 10192 bytes gives 0.5 × 100 = 50; the float cast keeps
                                // the division from truncating to 0 before the multiply.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                // addParts runs here, off the main thread, so the subclass fields must already be
                // set.
                addParts(entity);

                // Measured after every part is added, because the progress listener divides by it
                // while execute writes the body.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 reads the body. Any other code becomes a plain message that
                // showAlert cannot parse as JSON, so no dialog follows.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                // Network and file failures become the exception's text, so onPostExecute always
                // receives a string.
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, which is why the HUD is dismissed and the dialogs are built
            // here.
            Log.e(TAG, "Response from server: " + result);

            // showing the server response in an alert dialog
            hud.dismiss();
            showAlert(result);
            super.onPostExecute(result);
        }
    }

    private void showAlert(String message) {
        JSONObject jsonObject = null;
        try {

            jsonObject = new JSONObject(message);
            // A missing error key, like any non-JSON text, throws JSONException, which is only
            // printed.
            boolean error = jsonObject.getBoolean("error");
            if (!error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("You have successfully submitted this call docket application.")
                        .setTitle("Successfully Submitted")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    // Finishes the screen that started the upload; the cast
                                    // requires context to be an Activity.
                                    public void onClick(DialogInterface dialog, int id) {
                                        ((Activity) context).finish();
                                    }
                                });

                AlertDialog alert = builder.create();
                alert.show();

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Shows the server's message; OK only closes the dialog and leaves the screen
                // open.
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
