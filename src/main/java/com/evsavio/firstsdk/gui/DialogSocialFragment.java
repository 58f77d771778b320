package com.evsavio.firstsdk.gui;

import android.app.DialogFragment;

public class DialogSocialFragment extends DialogFragment {
}
