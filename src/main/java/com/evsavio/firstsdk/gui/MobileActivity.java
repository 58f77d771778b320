package com.evsavio.firstsdk.gui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evsavio.firstsdk.Library;
import com.evsavio.firstsdk.api.GetInfoBeforeAuthenTask;
import com.evsavio.firstsdk.component.FacebookManager;
import com.evsavio.firstsdk.component.GameConfigManager;
import com.evsavio.firstsdk.component.GoogleAuthManager;
import com.evsavio.firstsdk.js.CmdDashboard;
import com.evsavio.firstsdk.js.CmdPayment;
import com.evsavio.firstsdk.model.Game;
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
    /**
     * Intent extra: the address of the SDK page to show (one of Constants.URL_*).
     */
    public static final String EXTRA_URL = "com.evsavio.firstsdk.EXTRA_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Library.currentActivity = this;
        // Res and the payment read the game config; fetch it once when no screen has yet.
        if (GameConfigManager.getInstance().getGameConfig() == null) {
            new GetInfoBeforeAuthenTask(new GetInfoBeforeAuthenTask.Listener() {
                @Override
                public void onFailure(Throwable throwable) {
                    throwable.printStackTrace();
                }

                @Override
                public void onSuccess(Game game) {
                    GameConfigManager.getInstance().setGameConfig(game);
                }
            }).execute();
        }
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, MobileWebFragment.newInstance(getIntent().getStringExtra(EXTRA_URL)), Constants.TAG_FRAGMENT)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        if (Library.currentActivity == this) {
            Library.currentActivity = null;
        }
        super.onDestroy();
    }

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
