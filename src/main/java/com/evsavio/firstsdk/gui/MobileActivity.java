package com.evsavio.firstsdk.gui;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.evsavio.firstsdk.component.FacebookManager;
import com.evsavio.firstsdk.component.GoogleAuthManager;
import com.evsavio.firstsdk.js.CmdDashboard;
import com.evsavio.firstsdk.js.CmdPayment;
import com.evsavio.firstsdk.utils.Constants;

/**
 * The SDK screen: shows the SDK server's pages in a MobileWebFragment and hands activity results
 * to the commands that started them.
 */
public class MobileActivity extends AppCompatActivity {
    /**
     * Preference key: whether the screen shows its title.
     */
    public static final String KEY_ENABLE_TITLE = "key_enable_title";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.REQUEST_CODE_GOOGLE_IN_APP_BILLING:
                CmdPayment.getInstance().handleResult(this, requestCode, resultCode, data);
                break;
            case Constants.REQUEST_CODE_PICKER:
                CmdDashboard.getInstance().handleResult(this, requestCode, resultCode, data);
                break;
            case Constants.REQUEST_CODE_LOGIN_PLAY_SERVICES:
                GoogleAuthManager.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
            default:
                FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
