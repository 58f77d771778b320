package com.evsavio.firstsdk.gui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsavio.firstsdk.js.JsHandler;

/**
 * A dialog showing an SDK social page in its own WebView; the page's closeWd command dismisses it.
 */
public class DialogSocialFragment extends DialogFragment {

    public static DialogSocialFragment newInstance(String url) {
        DialogSocialFragment fragment = new DialogSocialFragment();
        fragment.setArguments(MobileWebFragment.urlArguments(url));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return MobileWebFragment.createWebView(getActivity(), new JsHandler(getActivity(), this),
                getArguments().getString(MobileWebFragment.ARG_URL));
    }
}
