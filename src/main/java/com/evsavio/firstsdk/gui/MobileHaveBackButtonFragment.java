package com.evsavio.firstsdk.gui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evsavio.firstsdk.api.PostTask;
import com.evsavio.firstsdk.js.JsHandler;

import java.util.Map;

/**
 * A dialog showing an SDK page in its own WebView (the Facebook upgrade page: upgradefb posts the
 * token here and the answer replaces the page).
 */
public class MobileHaveBackButtonFragment extends DialogFragment {
    private WebView webView;

    public static MobileHaveBackButtonFragment newInstance(String url) {
        MobileHaveBackButtonFragment fragment = new MobileHaveBackButtonFragment();
        fragment.setArguments(MobileWebFragment.urlArguments(url));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = MobileWebFragment.createWebView(getActivity(), new JsHandler(getActivity(), this),
                getArguments().getString(MobileWebFragment.ARG_URL));
        return webView;
    }

    public void postUrlWithLibraryHeaders(String url, Map<String, String> params, PostTask.Callback callback) {
        MobileWebFragment.postWithLibraryHeaders(getActivity(), webView, url, params, callback);
    }
}
