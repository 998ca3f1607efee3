/*
 * Shows a titled message in an AlertDialog whose single OK button dismisses it. showError and
 * showSuccess build identical dialogs and differ only in the title and message the caller passes.
 */
package com.tordaria.sahacrm.UtilHelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ShowErrorDialog {
    public static void showError(Context context, String title, String message) {
        show(context, title, message);
    }

    public static void showSuccess(Context context, String title, String message) {
        show(context, title, message);
    }

    private static void show(Context context, String title, String message) {
        // The Context must be able to host a dialog window, such as an activity.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
