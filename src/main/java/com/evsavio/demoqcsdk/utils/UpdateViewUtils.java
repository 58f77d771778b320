package com.evsavio.demoqcsdk.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs a step once a view has been laid out, when its size and layout params are known.
 */
public class UpdateViewUtils {

    public interface ViewTreeListener {
        void done();
    }

    /**
     * Calls the listener once, on the first layout pass after this call.
     */
    public static void updateWhenViewTreeLoaded(Activity activity, final View view, final ViewTreeListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.done();
            }
        });
    }
}
