// Stand-in for com.toptoche.searchablespinnerlibrary.SearchableSpinner: a plain Spinner that keeps a title.
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SearchableSpinner extends Spinner {

    private String title;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The title is only stored here, while the library shows it on its search dialog.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
