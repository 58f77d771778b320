package com.evsavio.firstsdk.gui;

import android.app.DialogFragment;

import com.evsavio.firstsdk.api.PostTask;

import java.util.Map;

public class MobileHaveBackButtonFragment extends DialogFragment {

    public void postUrlWithLibraryHeaders(String url, Map<String, String> params, PostTask.Callback callback) {
    }
}
