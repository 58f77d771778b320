/*
 * Gathers stateless helpers used across the SDK, plus one piece of shared state: the loading
 * dialog that showLoading and hideLoading hand over between them. Package and meta-data lookups go
 * through the PackageManager and give "" or null when the package can't be found. Network answers
 * come from the active NetworkInfo. The referrer is stored in Preference under one fixed key.
 */
package com.evsavio.firstsdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.TypedValue;

import java.text.Normalizer;

/**
 * Small helpers shared by both SDKs: header values, app and network facts, the install referrer,
 * the loading dialog and text and size conversions.
 */
public class Utils {
    /**
     * The dialog currently showing, if any; it is only assigned inside showLoading's UI-thread
     * runnable, and hideLoading clears it.
     */
    private static ProgressDialog loadingDialog;

    /**
     * Makes a value fit for an HTTP header: accents dropped, then only printable ASCII kept; null
     * gives "".
     */
    public static String stringNormalize(String value) {
        if (value == null) {
            return "";
        }
        // NFD splits an accented letter into its base letter plus combining marks, and \p{M}
        // removes the marks, so "Café" becomes "Cafe".
        String plain = Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // Then anything outside space to tilde goes, including tabs, newlines and non-Latin
        // letters: "日本 Go\n" gives " Go".
        return plain.replaceAll("[^\\x20-\\x7E]", "");
    }

    public static String getSDKVersion(Context context) {
        // The context is not used; the version is a build constant.
        return Constants.SDK_VERSION;
    }

    public static String getGameVersion(Context context) {
        // An empty string stands for a package the PackageManager can't find.
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getGameVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // No meta-data block gives null, as does a missing name; Bundle.getString also returns
            // null when the entry holds a number rather than a string.
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * "wifi", "mobile" or another connected network's type name, "none" when offline.
     */
    public static String getNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Any other connected type, such as ethernet, is reported by the platform's own type name.
        return info.getTypeName();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the device is treated as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static void setReferrer(Context context, String referrer) {
        Preference.save(context, Constants.SHARED_PREF_REFERRER, referrer);
    }

    public static String getReferrer(Context context) {
        // Null until setReferrer has stored a value.
        return Preference.getString(context, Constants.SHARED_PREF_REFERRER, null);
    }

    public static boolean hasDomain(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * Lowercase hex SHA-1 of the text.
     */
    public static String getSHACheckSum(String text) {
        return EncryptionUtils.hex("SHA-1", text);
    }

    public static void showLoading(Activity activity, String message) {
        // No title, and the dialog can't be dismissed with the back key.
        showLoading(activity, "", message, false);
    }

    /**
     * Shows one progress dialog at a time; a new call replaces the one showing.
     */
    public static void showLoading(final Activity activity, final String title, final String message, final boolean cancelable) {
        // ProgressDialog must be created on the UI thread, so the work is posted there and
        // showLoading can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissing first matters: once loadingDialog is overwritten, a still-showing old
                // dialog would be left with nothing able to hide it.
                hideLoading();
                loadingDialog = ProgressDialog.show(activity, title, message, true, cancelable);
            }
        });
    }

    public static void hideLoading() {
        ProgressDialog dialog = loadingDialog;
        // The field is cleared before dismissing, so a second hideLoading finds nothing to
        // dismiss.
        loadingDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // dismiss can throw once the dialog's activity window is gone; that is logged and
                // ignored.
                e.printStackTrace();
            }
        }
    }

    public static int dpToPx(Context context, int dp) {
        // The cast truncates: 3 dp at density 1.5 is 4.5 and gives 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Breaks a title of several words at the space nearest its middle, so it shows on two lines.
     */
    public static String splitString(String text) {
        // Null, empty and one-word text come back unchanged.
        if (TextUtils.isEmpty(text) || text.indexOf(' ') < 0) {
            return text;
        }
        int middle = text.length() / 2;
        int before = text.lastIndexOf(' ', middle);
        int after = text.indexOf(' ', middle);
        // Takes the nearer of the spaces before and after the middle, ties going to the one
        // before. "Dragon Hunter Legends" has length 21, middle 10, spaces at 6 and 13; the
        // distances are 4 and 3, so it breaks at 13.
        int at = before < 0 ? after : (after < 0 || middle - before <= after - middle ? before : after);
        // The chosen space is replaced, not kept: "Star Farm" (middle 4, space at 4) becomes
        // "Star\nFarm".
        return text.substring(0, at) + "\n" + text.substring(at + 1);
    }
}
