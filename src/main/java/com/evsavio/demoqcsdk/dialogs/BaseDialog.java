package com.evsavio.demoqcsdk.dialogs;

import android.app.Activity;
import android.app.Dialog;

import com.evsavio.demoqcsdk.models.MAd;

/**
 * A full-screen, see-through dialog over the game's activity showing one ad. The activity is also
 * the dialog's owner activity, which the pager adapters show pages and open links with.
 */
public class BaseDialog extends Dialog {
    protected Activity activity;
    protected MAd model;

    public BaseDialog(Activity activity, MAd model) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.model = model;
        setOwnerActivity(activity);
    }
}
