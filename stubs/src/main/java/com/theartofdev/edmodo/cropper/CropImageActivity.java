// Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity: picks an image, fits it to the requested
// size and returns it as a file in the cache dir.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                setResult(RESULT_OK, new Intent().putExtra("result", Uri.fromFile(crop(data.getData()))));
            } catch (Exception e) {
                // No result intent is attached on failure, so CropImage.getActivityResult gives
                // null in this stub, whereas the library returns a result whose getError holds the
                // exception.
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
            }
        }
        finish();
    }

    /**
     * Nothing is cropped in this stub: the whole picked image is kept and only scaled down to fit
     * the requested size, unlike the library, where the user picks a crop window first.
     */
    private File crop(Uri source) throws Exception {
        Intent options = getIntent();
        InputStream in = getContentResolver().openInputStream(source);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        float scale = Math.min(1f, Math.min(options.getIntExtra("width", 0) / (float) bitmap.getWidth(),
                options.getIntExtra("height", 0) / (float) bitmap.getHeight()));
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        Bitmap.CompressFormat format = (Bitmap.CompressFormat) options.getSerializableExtra("format");
        File file = File.createTempFile("cropped", "." + format.name().toLowerCase(), getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(format, options.getIntExtra("quality", 90), out);
        out.close();
        return file;
    }
}
