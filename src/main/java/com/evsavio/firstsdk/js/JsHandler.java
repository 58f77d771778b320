/*
 * Exposes one JavaScript entry point to a WebView and passes each named command to CmdLogin,
 * CmdPayment or CmdDashboard, or acts directly on a hosting dialog. Each constructor stores the
 * activity and at most one of four fragment kinds, and leaves the other fragment fields null. The
 * page calls executeFunctionP with a command name and a data string; the name is turned into an
 * enum constant, and the switch forwards the data together with the activity and, for some
 * commands, a fragment. Unknown names and any exception thrown by a handler are caught and only
 * printed, so the page gets no error back.
 */
package com.evsavio.firstsdk.js;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.evsavio.firstsdk.gui.DialogRequestIpFragment;
import com.evsavio.firstsdk.gui.DialogSocialFragment;
import com.evsavio.firstsdk.gui.MobileHaveBackButtonFragment;
import com.evsavio.firstsdk.gui.MobileWebFragment;

public class JsHandler {
    private static String TAG = "JsHandler";
    private Activity activity;
    private MobileWebFragment webFragment;
    private DialogSocialFragment webDialogFragment;
    private DialogRequestIpFragment dialogRequestFragment;
    private MobileHaveBackButtonFragment webDialogHaveBackButton;

    /**
     * Constants must match the command strings exactly, including case, because they are looked up
     * with valueOf; a new command needs both a constant here and a case in the switch.
     */
    private enum switchCommandJS {


        josinsingtc,
        joinfbquick,
        upgradefb,

        vaosgquick,
        mobLoginGooglePlay,
        loginMthGG,
        iabnap,

        loginzz,
        napsucces,

        moDanB,
        moiBBFB,
        shareFB,
        senthu,
        sendTn,
        opentrinhduyes,
        opennhomkinfb,
        openModel,
        makephoneGoi,
        mobOpenOfferWall,
        copycomm,

        upAnh,
        getLoitn,
        deleteAnh,
        closeWd,
        opennhomfb,

        chonBanb,
        mobPaymentStartPayPal,
        getLoidat,
        bloickip,
        trackinter
    }

    public JsHandler(Activity activity) {
        this.activity = activity;
    }

    public JsHandler(Activity activity, MobileWebFragment webFragment) {
        this.activity = activity;
        this.webFragment = webFragment;
    }

    public JsHandler(Activity activity, DialogSocialFragment webDialogFragment) {
        this.activity = activity;
        this.webDialogFragment = webDialogFragment;
    }

    public JsHandler(Activity activity, DialogRequestIpFragment dialogRequestFragment) {
        this.activity = activity;
        this.dialogRequestFragment = dialogRequestFragment;
    }

    public JsHandler(Activity activity, MobileHaveBackButtonFragment webDialogHaveBackButton) {
        this.activity = activity;
        this.webDialogHaveBackButton = webDialogHaveBackButton;
    }

    /**
     * Called by the WebView from JavaScript, on the WebView's bridge thread and not the UI thread;
     * data is passed on unparsed, and the receiving command parses it.
     */
    @JavascriptInterface
    public void executeFunctionP(String command, String data) {
        try {
            Log.i(TAG, "executeFunctionP: command = " + command + "; params = " + data);


            // An unknown name throws IllegalArgumentException and a null name throws
            // NullPointerException; both are caught below, so the command is ignored.
            switchCommandJS cmd = switchCommandJS.valueOf(command);

            switch (cmd) {

                // webFragment is null unless the handler was built with a MobileWebFragment, and
                // the login commands receive it as it is.
                case joinfbquick://fb
                    CmdLogin.getInstance().libraryLoginFacebook(activity, webFragment, data);
                    break;
                case upgradefb:
                    // Both fragment fields are passed, and at most one of them is non-null.
                    CmdLogin.getInstance().libraryUpgradeFacebook(activity, webFragment, webDialogHaveBackButton, data);
                    break;

                case vaosgquick:
                    CmdLogin.getInstance().vaosgquick(activity, webFragment, data);
                    break;
                case loginMthGG:
                    CmdLogin.getInstance().libraryLoginGoogleAccount(activity, webFragment, data);
                    break;
                case mobLoginGooglePlay:
                    CmdLogin.getInstance().libraryLoginGooglePlay(activity, webFragment, data);
                    break;
                case loginzz:
                    CmdLogin.getInstance().loginzz(activity, webFragment, data);
                    break;

                case josinsingtc:
                    CmdLogin.getInstance().josinsingtc(activity, webFragment, data);
                    break;

                case iabnap:
                    CmdPayment.getInstance().iabnap(activity, data);
                    break;
                case napsucces:
                    CmdPayment.getInstance().napsucces(activity, data);
                    break;
                case moDanB:
                    CmdDashboard.getInstance().moDanB(activity, data);
                    break;

                case moiBBFB:
                    CmdDashboard.getInstance().moiBBFB(activity, data);
                    break;

                case senthu:
                    CmdDashboard.getInstance().senthu(activity, data);
                    break;

                case sendTn:
                    CmdDashboard.getInstance().sendTn(activity, data);
                    break;
                case shareFB:
                    CmdDashboard.getInstance().libraryAppShare(activity, data);
                    break;
                case opentrinhduyes:
                    CmdDashboard.getInstance().opentrinhduyes(activity, data);
                    break;
                case opennhomkinfb:
                    CmdDashboard.getInstance().libraryopennhomkinfb(activity, data);
                    break;
                case opennhomfb:
                    CmdDashboard.getInstance().libraryOpenFBFanpage(activity, data);
                    break;
                // Takes effect only for a handler built with a DialogSocialFragment; with other
                // hosts the field is null and the resulting exception is caught below.
                case closeWd:
                    webDialogFragment.dismiss();
                    break;
                case openModel:
                    CmdDashboard.getInstance().openModel(activity, data);
                    break;
                case makephoneGoi:
                    CmdDashboard.getInstance().makephoneGoi(activity, data);
                    break;
                case mobOpenOfferWall:
                    break;
                case copycomm:
                    CmdDashboard.getInstance().copycomm(activity, data);
                    break;

                case getLoitn:
                    CmdDashboard.getInstance().getLoitn(activity, webFragment, data);
                    break;
                case upAnh:
                    CmdDashboard.getInstance().selectImage(activity, webFragment, data);
                    break;
                case deleteAnh:
                    CmdDashboard.getInstance().deleteAnh(activity, webFragment, data);
                    break;
                case getLoidat:
                    CmdDashboard.getInstance().clearImageData(activity);
                    break;
                case chonBanb:
                    CmdDashboard.getInstance().chonBanb(activity, data);
                    break;

                case mobPaymentStartPayPal:
                    break;
                // Only a handler built with a DialogRequestIpFragment passes the data on to that
                // fragment's listener; with other hosts the data is only logged.
                case bloickip:
                    Log.e("js",data);
                    if (dialogRequestFragment!=null){
                        dialogRequestFragment.getOnRequestIp().onGetRequestIp(data);
                    }
                    break;
                case trackinter:
                    CmdDashboard.getInstance().trackingFromWeb(activity,data);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
