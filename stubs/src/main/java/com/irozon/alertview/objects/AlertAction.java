// Stand-in for com.irozon.alertview.objects.AlertAction: one titled button of an AlertView.
package com.irozon.alertview.objects;

import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.interfaces.AlertActionListener;

public class AlertAction {

    private final String title;
    private final AlertActionListener listener;

    /**
     * The style is ignored in this stub, so every button looks the same, whereas the library
     * styles the action's button by its AlertActionStyle.
     */
    public AlertAction(String title, AlertActionStyle style, AlertActionListener listener) {
        this.title = title;
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public AlertActionListener getListener() {
        return listener;
    }
}
