package com.evsavio.firstsdk.gui;

import android.app.DialogFragment;

public class DialogRequestIpFragment extends DialogFragment {
    public interface OnRequestIp {
        void OnGetResquestIp(String data);
    }

    private OnRequestIp onRequestIp;

    public OnRequestIp getOnRequestIp() {
        return onRequestIp;
    }
}
