// Stand-in for the materialbanner page holder: makes one page's view and fills it with its item.
package com.freegeek.android.materialbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void updateUI(Context context, int position, T data);
}
