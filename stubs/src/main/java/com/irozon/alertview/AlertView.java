// Stand-in for com.irozon.alertview.AlertView: an AlertDialog with title, message and one button per action.
package com.irozon.alertview;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.irozon.alertview.objects.AlertAction;

import java.util.ArrayList;
import java.util.List;

public class AlertView {

    private final String title, message;
    private final List<AlertAction> actions = new ArrayList<>();

    /**
     * The style is ignored in this stub, so every alert shows as a plain AlertDialog with stacked
     * buttons, whereas the library styles the alert by the AlertStyle it is given.
     */
    public AlertView(String title, String message, AlertStyle style) {
        this.title = title;
        this.message = message;
    }

    public void addAction(AlertAction action) {
        actions.add(action);
    }

    public void show(AppCompatActivity activity) {
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.VERTICAL);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title).setMessage(message).setView(buttons).create();
        for (final AlertAction action : actions) {
            Button button = new Button(activity);
            button.setText(action.getTitle());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    action.getListener().onActionClick(action);
                }
            });
            buttons.addView(button);
        }
        dialog.show();
    }
}
