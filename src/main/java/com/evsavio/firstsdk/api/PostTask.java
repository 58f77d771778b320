/*
 * Sends a synchronous POST with OkHttp from the AsyncTask worker thread and reports the outcome to
 * a Callback on that same thread. Every request carries a fixed set of device, game, session and
 * character headers read from DeviceUtils, Utils, GameConfigManager and the AppsFlyer helper. When
 * isEncrypted is set, the URL gets a signature query parameter and the response is either decoded
 * from an EncodedResponse or, for invite-friend requests, reduced to a status check. Otherwise,
 * the raw body text is returned. Only IOException is turned into onFailure; other exceptions leave
 * doInBackground uncaught.
 */
package com.evsavio.firstsdk.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.evsavio.firstsdk.Library;
import com.evsavio.firstsdk.component.GameConfigManager;
import com.evsavio.firstsdk.model.EncodedResponse;
import com.evsavio.firstsdk.utils.Constants;
import com.evsavio.firstsdk.utils.DeviceUtils;
import com.evsavio.firstsdk.utils.EncryptionUtils;
import com.evsavio.firstsdk.utils.LibraryAppsFlyerUtil;
import com.evsavio.firstsdk.utils.Utils;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostTask extends AsyncTask<Void, Void, Void> {
    /**
     * onSuccess receives decoded data, the raw body or the literal "success", depending on the
     * mode chosen at construction.
     */
    public interface Callback {
        void onFailure(Throwable throwable);

        void onSuccess(String result);
    }
    /**
     * Used for the resolution, version, network, orientation, advertising id, referrer and
     * AppsFlyer headers; the constructors that take no Activity leave it null.
     */
    private Activity  mActivity;
    /**
     * Replaces the default signature input for invite-friend requests and is only read when
     * isInviteFriend is true.
     */
    private String accountId;
    private Callback  callback;
    private String    url;
    /**
     * Sent as a form-encoded body; null means an empty body.
     */
    private Map<String, String> postParams;
    /**
     * Selects URL signing and EncodedResponse decoding; when false, the body text is returned as
     * is.
     */
    private boolean isEncrypted;
    /**
     * Only takes effect together with isEncrypted.
     */
    private boolean isInviteFriend = false;

    public PostTask(Activity mActivity, String url, Map<String, String> postParams, boolean isEncrypted, Callback callback) {
        this.mActivity = mActivity;
        this.url = url;
        this.postParams = postParams;
        this.isEncrypted = isEncrypted;
        this.callback = callback;
    }

    /**
     * Constructor for invite-friend requests, where accountId feeds the signature.
     */
    public PostTask(Activity mActivity, String url, Map<String, String> postParams, boolean isEncrypted, boolean isInviteFriend, String accountId, Callback callback) {
        this.url = url;
        this.postParams = postParams;
        this.isEncrypted = isEncrypted;
        this.callback = callback;
        this.isInviteFriend = isInviteFriend;
        this.accountId = accountId;
        this.mActivity = mActivity;
    }

    /**
     * This constructor and the next two leave the callback and Activity null, so without
     * setCallback the result is discarded.
     */
    public PostTask(String url) {
        this.url = url;
    }

    public PostTask(String url, Map<String, String> postParams, boolean isEncrypted) {
        this.url = url;
        this.postParams = postParams;
        this.isEncrypted = isEncrypted;
    }

    public PostTask(String url, boolean isEncrypted) {
        this.url = url;
        this.isEncrypted = isEncrypted;
    }

    /**
     * Lets the constructors that take no callback attach one. It has to be set before execute,
     * because doInBackground reads the field when it delivers the result.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Log.d("TAG","Vao day 5 ");
            Context applicationContext = Library.getApplicationContext();
            OkHttpClient commonClient = RestfulApi.getCommonClient();
            RequestBody body;
            if (this.postParams == null) {
                // A zero-length body with no media type, because OkHttp requires a non-null body
                // for POST.
                body = RequestBody.create(null, new byte[0]);
            } else {
                FormBody.Builder builder = new FormBody.Builder();
                for (String key : this.postParams.keySet()) {
                    builder.add(key, this.postParams.get(key));
                }
                body = builder.build();
            }
            GameConfigManager instance = GameConfigManager.getInstance();
            Response httpResponse;
            if (this.isEncrypted) {
                String signedUrl = url;
                Uri uri = Uri.parse(url);
                // Append a signature unless the URL already carries one
                if (uri.getQueryParameter("sign") == null) {
                    // For example, "/pay?a=1" becomes "/pay?a=1&sign=<signature>". Invite-friend
                    // requests are signed with accountId, and all other requests with the default
                    // application signature.
                    if (isInviteFriend) {
                        signedUrl = uri.buildUpon().appendQueryParameter("sign", EncryptionUtils.getSignedString(applicationContext, accountId)).build().toString();
                    } else {
                        signedUrl = uri.buildUpon().appendQueryParameter("sign", EncryptionUtils.getSignedString(applicationContext)).build().toString();
                    }
                }
                // Header values pass through Utils.stringNormalize, except the AppsFlyer id, which
                // is added raw. getCharacterInfo has to return an object here, because a null
                // result makes the chained getters throw outside the IOException handler.
                httpResponse = commonClient.newCall(new Request.Builder().url(signedUrl).method("POST", body).addHeader(Constants.INTER_FGDFG, Utils.stringNormalize(DeviceUtils.getDevice())).addHeader(Constants.INTER_FASDFLA, Utils.stringNormalize(DeviceUtils.getOSInfo())).addHeader(Constants.INTER_PEQPLPV, Utils.stringNormalize(DeviceUtils.getResolution(this.mActivity))).addHeader(Constants.INTER_BNCVNB, Utils.stringNormalize(Utils.getSDKVersion(this.mActivity))).addHeader(Constants.X_REQUEST, Utils.stringNormalize(instance.getAppKey(applicationContext))).addHeader(Constants.INTER_KHJKHL, Utils.stringNormalize(Utils.getGameVersion(this.mActivity))).addHeader(Constants.INTER_RWPMNCNC, Utils.stringNormalize(Utils.getGameVersionCode(this.mActivity))).addHeader(Constants.INTER_DSFGEW, Utils.stringNormalize(Utils.getNetwork(this.mActivity))).addHeader(Constants.INTER_ASRQWR, Utils.stringNormalize(instance.getAccessToken())).addHeader(Constants.INTER_DHFDHD, Utils.stringNormalize(instance.getCharacterInfo().getRoleId())).addHeader(Constants.INTER_FWRWR, Utils.stringNormalize(instance.getCharacterInfo().getAreaId())).addHeader(Constants.INTER_EWRWRW, Utils.stringNormalize(instance.getCharacterInfo().getRoleName())).addHeader(Constants.INTER_YWYTEWW, Utils.stringNormalize(instance.getCharacterInfo().getAreaName())).addHeader(Constants.INTER_FSDQQQWOO, Utils.stringNormalize("" + DeviceUtils.getScreenOrientation(this.mActivity))).addHeader(Constants.INTER_OOYOO, Utils.stringNormalize(DeviceUtils.getLanguage())).addHeader(Constants.INTER_VWER, Utils.stringNormalize(DeviceUtils.getAdvertisingID(this.mActivity))).addHeader(Constants.INTER_KQAZFD, Utils.stringNormalize(Utils.getReferrer(this.mActivity))).addHeader(Constants.INTER_ASFKITYQW, LibraryAppsFlyerUtil.getInstance().getAppsflyerId(this.mActivity)).build()).execute();
                // The body is read in full even for an error status, and string() consumes it, so
                // it cannot be read a second time.
                String responseBody = httpResponse.body().string();
                // Invite-friend responses are read but not parsed; a 2xx status gives the fixed
                // string "success" and any other status goes to onFailure.
                if (this.isInviteFriend) {
                    if (this.callback != null) {
                        if (httpResponse.isSuccessful()) {
                            this.callback.onSuccess("success");
                        } else {
                            this.callback.onFailure(new IOException("HTTP " + httpResponse.code()));
                        }
                    }
                } else {
                    // This path has no status check: an error response is still handed to
                    // EncodedResponse.parse, and its decoded data goes to onSuccess.
                    EncodedResponse encodedResponse = EncodedResponse.parse(responseBody);
                    if (this.callback != null) {
                        this.callback.onSuccess(encodedResponse.getDecodedData());
                    }
                }
            } else {
                // Builds the same header set as the signed branch, but uses the unmodified URL.
                httpResponse = commonClient.newCall(new Request.Builder().url(this.url).addHeader(Constants.INTER_FGDFG, Utils.stringNormalize(DeviceUtils.getDevice())).addHeader(Constants.INTER_FASDFLA, Utils.stringNormalize(DeviceUtils.getOSInfo())).addHeader(Constants.INTER_PEQPLPV, Utils.stringNormalize(DeviceUtils.getResolution(this.mActivity))).addHeader(Constants.INTER_BNCVNB, Utils.stringNormalize(Utils.getSDKVersion(this.mActivity))).addHeader(Constants.X_REQUEST, Utils.stringNormalize(instance.getAppKey(applicationContext))).addHeader(Constants.INTER_KHJKHL, Utils.stringNormalize(Utils.getGameVersion(this.mActivity))).addHeader(Constants.INTER_RWPMNCNC, Utils.stringNormalize(Utils.getGameVersionCode(this.mActivity))).addHeader(Constants.INTER_DSFGEW, Utils.stringNormalize(Utils.getNetwork(this.mActivity))).addHeader(Constants.INTER_ASRQWR, Utils.stringNormalize(instance.getAccessToken())).addHeader(Constants.INTER_DHFDHD, Utils.stringNormalize(instance.getCharacterInfo().getRoleId())).addHeader(Constants.INTER_FWRWR, Utils.stringNormalize(instance.getCharacterInfo().getAreaId())).addHeader(Constants.INTER_EWRWRW, Utils.stringNormalize(instance.getCharacterInfo().getRoleName())).addHeader(Constants.INTER_YWYTEWW, Utils.stringNormalize(instance.getCharacterInfo().getAreaName())).addHeader(Constants.INTER_FSDQQQWOO, Utils.stringNormalize("" + DeviceUtils.getScreenOrientation(this.mActivity))).addHeader(Constants.INTER_OOYOO, Utils.stringNormalize(DeviceUtils.getLanguage())).addHeader(Constants.INTER_VWER, Utils.stringNormalize(DeviceUtils.getAdvertisingID(this.mActivity))).addHeader(Constants.INTER_KQAZFD, Utils.stringNormalize(Utils.getReferrer(this.mActivity))).addHeader(Constants.INTER_ASFKITYQW, LibraryAppsFlyerUtil.getInstance().getAppsflyerId(this.mActivity)).method("POST", body).build()).execute();
                String responseBody = httpResponse.body().string();
                // Any status, including 4xx and 5xx, counts as success here, so the caller
                // receives the raw text and has to judge it.
                if (this.callback != null) {
                    this.callback.onSuccess(responseBody);
                }
            }
        } catch (IOException e) {
            // Covers connection, timeout and body-reading errors from execute and string().
            e.printStackTrace();
            if (this.callback != null) {
                this.callback.onFailure(e);
            }
        }
        return null;
    }
}
