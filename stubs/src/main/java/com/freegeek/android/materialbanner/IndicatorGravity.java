// Stand-in for com.freegeek.android.materialbanner.IndicatorGravity: where a MaterialBanner puts its indicator.
package com.freegeek.android.materialbanner;

import android.view.Gravity;

public enum IndicatorGravity {
    RIGHT(Gravity.BOTTOM | Gravity.RIGHT);

    final int gravity;

    IndicatorGravity(int gravity) {
        this.gravity = gravity;
    }
}
