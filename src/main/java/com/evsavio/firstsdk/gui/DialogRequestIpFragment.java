package com.evsavio.firstsdk.gui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsavio.firstsdk.js.JsHandler;

/**
 * A dialog showing the SDK's request-IP page in its own WebView; the page's bloickip command hands
 * its data to the listener the creator gave.
 */
public class DialogRequestIpFragment extends DialogFragment {
    public interface OnRequestIp {
        void onGetRequestIp(String data);
    }

    private OnRequestIp onRequestIp;

    public static DialogRequestIpFragment newInstance(String url, OnRequestIp onRequestIp) {
        DialogRequestIpFragment fragment = new DialogRequestIpFragment();
        fragment.setArguments(MobileWebFragment.urlArguments(url));
        fragment.onRequestIp = onRequestIp;
        return fragment;
    }

    public OnRequestIp getOnRequestIp() {
        return onRequestIp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return MobileWebFragment.createWebView(getActivity(), new JsHandler(getActivity(), this),
                getArguments().getString(MobileWebFragment.ARG_URL));
    }
}
