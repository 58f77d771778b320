/*
 * Shows a dialog asking the user to let this app draw over other apps. The title, message and
 * button labels are looked up through Res when the dialog is built. OK opens the system
 * overlay-permission settings page for this app's package, and Cancel just dismisses the dialog.
 */
package com.evsavio.firstsdk.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.evsavio.firstsdk.R;
import com.evsavio.firstsdk.utils.Res;

public class DrawOverAppsFragment extends DialogFragment {

    /**
     * Takes no arguments and sets no bundle, so every instance builds the same dialog.
     */
    public static DrawOverAppsFragment newInstance() {
        return new DrawOverAppsFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = Res.string(getActivity(), R.string.draw_over_apps_title);
        String message = Res.string(getActivity(), R.string.draw_over_apps_message);
        String positive = Res.string(getActivity(), R.string.yes);
        String negative = Res.string(getActivity(), R.string.no);
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String pkg = getActivity().getPackageName();
                        // The "package:" URI points the settings screen at this app's own entry
                        // rather than the list of all apps.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + pkg));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(negative, null).create();
    }
}
