/*
 * Spaces grid items evenly. Every item gets a right and bottom gap, while only the first row gets
 * a top gap and only the first column a left gap, so no gap is doubled.
 */
package com.tordaria.sahacrm.UtilHelper;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewMargin extends RecyclerView.ItemDecoration {
    private int margin;
    private int columns;

    public RecyclerViewMargin(int margin, int columns) {
        this.margin = margin;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        outRect.right = margin;
        outRect.bottom = margin;
        if (position < columns) {
            outRect.top = margin;
        }
        // columns must be at least 1; with 3 columns, positions 0, 3 and 6 get the left margin.
        if (position % columns == 0) {
            outRect.left = margin;
        }
    }
}
