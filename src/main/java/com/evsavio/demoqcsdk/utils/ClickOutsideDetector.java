package com.evsavio.demoqcsdk.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps that land on a view itself rather than on a child that takes them (for a pager,
 * a tap beside the banner of the page in view).
 */
public class ClickOutsideDetector {

    public interface ClickListener {
        void onClick(View view);
    }

    /**
     * Replaces the view's touch listener. Touches still reach the view's own handling (a pager
     * keeps swiping); only a single tap is reported.
     */
    public static void setListener(final View view, final ClickListener listener) {
        final GestureDetector detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                listener.onClick(view);
                return true;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                detector.onTouchEvent(motionEvent);
                return false;
            }
        });
    }
}
