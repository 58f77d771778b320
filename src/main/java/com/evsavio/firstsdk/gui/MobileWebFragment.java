package com.evsavio.firstsdk.gui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsavio.firstsdk.api.PostTask;
import com.evsavio.firstsdk.js.JsHandler;

import java.util.Map;

/**
 * Shows one SDK page in a WebView whose JavaScript reaches the SDK through a JsHandler; the view
 * (getView()) is the WebView. The dialog fragments of this package build their WebView the same way.
 */
public class MobileWebFragment extends Fragment {
    /**
     * The name the SDK pages call the handler by: JsHandler.executeFunctionP(command, data).
     */
    public static final String JS_INTERFACE = "JsHandler";
    static final String ARG_URL = "url";

    private WebView webView;

    public static MobileWebFragment newInstance(String url) {
        MobileWebFragment fragment = new MobileWebFragment();
        fragment.setArguments(urlArguments(url));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = createWebView(getActivity(), new JsHandler(getActivity(), this), getArguments().getString(ARG_URL));
        return webView;
    }

    public void postUrlWithLibraryHeaders(String url, Map<String, String> params) {
        postUrlWithLibraryHeaders(url, params, null);
    }

    public void postUrlWithLibraryHeaders(String url, Map<String, String> params, PostTask.Callback callback) {
        postWithLibraryHeaders(getActivity(), webView, url, params, callback);
    }

    /**
     * Runs the script as a javascript: URL, whose parsing drops line breaks, so a Base64 text
     * broken into lines still reaches the page as one quoted string.
     */
    public void invokeJavascript(final String javascript) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + javascript);
            }
        });
    }

    static Bundle urlArguments(String url) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        return args;
    }

    /**
     * A WebView with JavaScript on, the handler registered as JS_INTERFACE, loading url.
     */
    static WebView createWebView(Activity activity, JsHandler handler, String url) {
        WebView view = new WebView(activity);
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new WebViewClient());
        view.addJavascriptInterface(handler, JS_INTERFACE);
        if (url != null) {
            view.loadUrl(url);
        }
        return view;
    }

    /**
     * Posts params (unsigned, so the page's HTML comes back) with the SDK headers, shows the answer
     * in view and then hands it to the callback, both on the UI thread.
     */
    static void postWithLibraryHeaders(Activity activity, final WebView view, final String url, Map<String, String> params, final PostTask.Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new PostTask(activity, url, params, false, new PostTask.Callback() {
            @Override
            public void onSuccess(final String result) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        view.loadDataWithBaseURL(url, result, "text/html", "UTF-8", null);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final Throwable throwable) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(throwable);
                        }
                    }
                });
            }
        }).execute();
    }
}
