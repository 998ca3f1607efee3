// Stand-in for com.irozon.alertview.interfaces.AlertActionListener: called when an AlertView action is clicked.
package com.irozon.alertview.interfaces;

import com.irozon.alertview.objects.AlertAction;

public interface AlertActionListener {
    void onActionClick(AlertAction action);
}
