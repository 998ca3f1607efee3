/*
 * Turns taps and horizontal flings on a RecyclerView's rows into callbacks on an
 * OnTouchActionListener, passing the row's view and its adapter position. A GestureDetector built
 * in the constructor receives every event the RecyclerView offers to onInterceptTouchEvent. Its
 * handlers find the row under the touch with findChildViewUnder.
 */
package com.tordaria.sahacrm.UtilHelper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final OnTouchActionListener listener) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // A tap between rows fires no callback but is still reported as handled.
                if (child != null) {
                    listener.onClick(child, recyclerView.getChildAdapterPosition(child));
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                View child = recyclerView.findChildViewUnder(e1.getX(), e1.getY());
                float dx = e2.getX() - e1.getX();
                // A fling counts as a swipe only when it starts on a row and moves at least as far
                // sideways as up or down; from (300,100) to (120,140), dx is -180 against a
                // vertical 40, so onLeftSwipe fires.
                if (child == null || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                if (dx < 0) {
                    listener.onLeftSwipe(child, recyclerView.getChildAdapterPosition(child));
                } else {
                    listener.onRightSwipe(child, recyclerView.getChildAdapterPosition(child));
                }
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Returning false never takes the gesture from the RecyclerView, so it keeps scrolling and
        // rows still get their own touches; for the same reason onTouchEvent below is never
        // called.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnTouchActionListener {
        void onClick(View view, int position);

        void onLeftSwipe(View view, int position);

        void onRightSwipe(View view, int position);
    }
}
