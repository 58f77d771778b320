package com.evsavio.firstsdk.gui;

import android.app.Fragment;

import com.evsavio.firstsdk.api.PostTask;

import java.util.Map;

public class MobileWebFragment extends Fragment {

    public void postUrlWithLibraryHeaders(String url, Map<String, String> params) {
        postUrlWithLibraryHeaders(url, params, null);
    }

    public void postUrlWithLibraryHeaders(String url, Map<String, String> params, PostTask.Callback callback) {
    }

    public void invokeJavascript(String javascript) {
    }
}
