// Stand-in for com.freegeek.android.materialbanner.view.indicator.CirclePageIndicator: one dot per page, current one filled.
package com.freegeek.android.materialbanner.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CirclePageIndicator extends View {

    private static final int DOT = 24;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count, current;

    public CirclePageIndicator(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public void setPage(int current, int count) {
        this.current = current;
        this.count = count;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(count * DOT * 2, DOT * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(DOT + i * DOT * 2, DOT, DOT / 2f, paint);
        }
    }
}
