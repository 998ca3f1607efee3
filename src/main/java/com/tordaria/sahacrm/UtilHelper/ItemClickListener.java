/*
 * Callback taking a tapped view and an int position.
 */
package com.tordaria.sahacrm.UtilHelper;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, int pos);
}
