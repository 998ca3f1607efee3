// Stand-in for com.freegeek.android.materialbanner.MaterialBanner: shows one page at a time, turning on a timer.
package com.freegeek.android.materialbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.freegeek.android.materialbanner.holder.Holder;
import com.freegeek.android.materialbanner.holder.ViewHolderCreator;
import com.freegeek.android.materialbanner.view.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MaterialBanner extends FrameLayout {

    private final List<View> pages = new ArrayList<>();
    private CirclePageIndicator indicator;
    private int current;
    private long interval;
    private boolean turning;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            showPage(current + 1 < pages.size() ? current + 1 : 0);
            postDelayed(this, interval);
        }
    };

    public MaterialBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pages are stacked in this FrameLayout and switched by visibility, so the user cannot
     * swipe between them, unlike the library, which pages through a ViewPager.
     */
    public void setPages(ViewHolderCreator creator, List data) {
        for (int i = 0; i < data.size(); i++) {
            Holder holder = creator.createHolder();
            View page = holder.createView(getContext());
            holder.updateUI(getContext(), i, data.get(i));
            pages.add(page);
            addView(page);
        }
        showPage(0);
    }

    public void setIndicator(CirclePageIndicator indicator) {
        this.indicator = indicator;
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        showPage(current);
    }

    public void setIndicatorGravity(IndicatorGravity gravity) {
        ((LayoutParams) indicator.getLayoutParams()).gravity = gravity.gravity;
        indicator.requestLayout();
    }

    public boolean isTurning() {
        return turning;
    }

    public void startTurning(long ms) {
        interval = ms;
        turning = true;
        postDelayed(turn, ms);
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turn);
    }

    private void showPage(int index) {
        current = index;
        for (int i = 0; i < pages.size(); i++)
            pages.get(i).setVisibility(i == index ? VISIBLE : GONE);
        if (indicator != null)
            indicator.setPage(index, pages.size());
    }
}
