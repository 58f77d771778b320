package com.evsavio.demoqcsdk.utils;

import android.app.Dialog;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener for a dialog's root layout, which only receives the touches its content
 * leaves: a single tap there dismisses the dialog.
 */
public class TouchOutSideDialogContentDetector extends GestureDetector.SimpleOnGestureListener {
    private final Dialog dialog;

    public TouchOutSideDialogContentDetector(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        dialog.dismiss();
        return true;
    }
}
