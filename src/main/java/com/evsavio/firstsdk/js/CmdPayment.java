/*
 * Drives a Google Play in-app billing purchase requested by a web page and reports the outcome as
 * local broadcasts on Constants.INTENT_FILTER. iabnap records the requested product id and, if
 * needed, builds an IabHelper and starts its setup; setup success, or an already-set-up helper,
 * leads to an inventory query. The query callback consumes any owned purchases first; each
 * successful consumption sends its receipt to the server through ProcessIABReceiptTask and queries
 * the inventory again, so this loop repeats until nothing is owned. Only then is the last pending
 * product launched as a purchase flow, whose result is consumed the same way, and an empty
 * inventory with nothing pending closes the Library. handleResult must be fed the activity results
 * for the billing request code so the helper can finish that purchase flow.
 */
package com.evsavio.firstsdk.js;

import android.app.Activity;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.evsavio.firstsdk.Library;
import com.evsavio.firstsdk.api.ProcessIABReceiptTask;
import com.evsavio.firstsdk.component.GameConfigManager;
import com.evsavio.firstsdk.model.Game;
import com.evsavio.firstsdk.utils.Constants;
import com.evsavio.firstsdk.utils.iab.IabHelper;
import com.evsavio.firstsdk.utils.iab.IabResult;
import com.evsavio.firstsdk.utils.iab.Inventory;
import com.evsavio.firstsdk.utils.iab.Purchase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CmdPayment {
    /**
     * Created lazily by getInstance and kept for the life of the process, so the helper, pending
     * list, activity and state persist between JavaScript calls.
     */
    private static CmdPayment INSTANCE;
    /**
     * Sent as the first argument of every ProcessIABReceiptTask; empty until setState is called.
     */
    private String state = "";

    private static String TAG = "CmdPayment";
    /**
     * The type passed to napsucces decides in its finally block whether the Library is closed;
     * TYPE_IAB is the only one of these three that leaves it open.
     */
    private static final int TYPE_UNKNOWN = 0;
    private static final int TYPE_IAB = 1;
    private static final int TYPE_PAYPAL = 2;

    public static CmdPayment getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CmdPayment();
        }
        return INSTANCE;
    }

    private CmdPayment() {

    }

    private Activity activity;
    /**
     * Expects iabnap to have created mIabHelper already. Only the billing request code is
     * forwarded, and the stored activity becomes the context for all later broadcasts.
     */
    public void handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
        this.activity = activity;
        if (requestCode == Constants.REQUEST_CODE_GOOGLE_IN_APP_BILLING) {
            mIabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }




    /*
    /////////////////////////////////
    /////IAB
     */
    private IabHelper mIabHelper;
    /**
     * Every iabnap call appends here, but only the newest entry is bought and the whole list is
     * then cleared; for example, requests for "a" then "b" before the inventory result launch only
     * "b".
     */
    private ArrayList<String> listPendingPurchases = new ArrayList<>();

    public void iabnap(Activity activity, String params) {
        Log.i(TAG, "paymentStartIAP:" + params);
        this.activity = activity;
        initIAB(activity);

        try {
            JSONObject jsonObject = new JSONObject(params);
            String productId = jsonObject.getString("product_id");
            // The id is recorded before any query so that whichever query runs next, from this
            // method or from the setup listener, can find it.
            listPendingPurchases.add(productId);

            // While setup is still running this is skipped, and the setup listener starts the
            // query once setup succeeds.
            if (mIabHelper != null && mIabHelper.isSetupDone()) {
                mIabHelper.queryInventoryAsync(mQueryInventoryFinishedListener);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void initIAB(Activity context) {
        Log.i(TAG, "initIAB");

        try {
            // A new helper is built when none exists or it belongs to another activity; with the
            // same activity the existing helper is reused and its setup listener does not run
            // again, so the query in iabnap has to start the flow.
            if (mIabHelper == null || !mIabHelper.getActivity().equals(context)) {
                Game.GoogleIABConfig config = GameConfigManager.getInstance().getGameConfig().getGoogleIAB();
                // Without a hashkey the helper is not replaced, no query starts from here, and the
                // product id stays pending.
                if (!TextUtils.isEmpty(config.getHashkey())) {
                    mIabHelper = new IabHelper(context, config.getHashkey());
                    mIabHelper.startSetup(mOnIabSetupFinishedListener);
                } else {
                    Log.i(TAG, "No hashkey found, skip setup IAB");
                }
            }

            Log.i(TAG, "init done");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private IabHelper.OnIabSetupFinishedListener mOnIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            try {
                Log.i(TAG, "onIabSetupFinished");

                // On setup failure the page gets a payment broadcast with status false and the
                // product id remains pending.
                if (!result.isSuccess()) {
                    Log.i(TAG, "Problem setting up In-app Billing: " + result);

                    //show alert
                    Intent intent = new Intent(Constants.INTENT_FILTER);
                    intent.putExtra("category", "payment");
                    intent.putExtra("status", false);
                    intent.putExtra("message", "Problem setting up In-app Billing: " + result);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                    return;
                }

                // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                if (mIabHelper != null)
                    mIabHelper.queryInventoryAsync(mQueryInventoryFinishedListener);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            try {
                Log.i(TAG, "onQueryInventoryFinished");

                // A failed query ends the flow with a failure broadcast; nothing is consumed or
                // bought.
                if (!result.isSuccess()) {
                    // handle error here
                    Log.i(TAG, "Problem setting up In-App-Billing" + result);

                    //show alert
                    Intent intent = new Intent(Constants.INTENT_FILTER);
                    intent.putExtra("category", "payment");
                    intent.putExtra("status", false);
                    intent.putExtra("message", "Problem setting up In-app Billing: " + result);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                    return;
                } else {
                    // Owned purchases take priority: they are consumed and their receipts sent
                    // before any new purchase, and each consumption queries again, which brings
                    // control back here.
                    if (inventory.getAllPurchases().size() > 0) {
                        mIabHelper.consumeAsync(inventory.getAllPurchases(), mOnIabConsumeMultiFinishedListener);
                    } else if (listPendingPurchases.size() > 0) {
                        String productId = listPendingPurchases.get(listPendingPurchases.size() - 1);
                        // Clearing before the launch stops the query that follows the purchase's
                        // consumption from starting the same purchase a second time.
                        listPendingPurchases.clear();

                        mIabHelper.launchPurchaseFlowWithRetry(productId, Constants.REQUEST_CODE_GOOGLE_IN_APP_BILLING, mOnIabPurchaseFinishedListener);
                    } else {
                        // Nothing owned and nothing pending is the normal end of an IAB flow,
                        // reached by the query that follows the last consumption.
                        Library.getInstance().close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Used after a fresh purchase; a single consumption goes through the same handleConsume as a
     * batch.
     */
    private IabHelper.OnConsumeFinishedListener mOnIabConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            handleConsume(purchase, result);
        }
    };

    private IabHelper.OnConsumeMultiFinishedListener mOnIabConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            try {
                // Results are matched to purchases by index, so both lists are expected to have
                // the same length.
                for (int i = 0; i < purchases.size(); i++) {
                    handleConsume(purchases.get(i), results.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shared by single and batch consumption: a failed consumption returns without sending a
     * receipt, and a successful one sends the receipt and queries the inventory again.
     */
    private void handleConsume(Purchase purchase, IabResult result) {
        Log.i(TAG, "onConsumeFinished");

        try {
            if (result.isFailure()) {
                //error purchasing
                if (result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED) {
                    Log.i(TAG, "Error purchasing: " + result);

                    //show alert
                    Intent intent = new Intent(Constants.INTENT_FILTER);
                    intent.putExtra("category", "payment");
                    intent.putExtra("status", false);
                    intent.putExtra("message",  "Error IAB purchasing: " + result);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }

                return;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        Log.i(TAG, "purchase successful .");

        try {
            // The receipt carries state, item type, signature and the purchase's original JSON; a
            // successful reply body goes to napsucces as TYPE_IAB so that the Library stays open
            // for the next inventory query.
            new ProcessIABReceiptTask(state, purchase.getItemType(), purchase.getSignature(), purchase.getOriginalJson(), new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String result = response.body().string();
                        napsucces(activity, result, TYPE_IAB);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            }).execute();

            // The query starts at once and does not wait for the server reply, so the consume loop
            // goes on while the receipt is being processed.
            mIabHelper.queryInventoryAsync(mQueryInventoryFinishedListener);
        } catch (Exception exception) {

            //show alert
            Intent intent = new Intent(Constants.INTENT_FILTER);
            // Any exception while starting the task or the query is shown on the page with its
            // message.
            intent.putExtra("category", "payment");
            intent.putExtra("status", false);
            intent.putExtra("message", exception.getMessage());
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    private IabHelper.OnIabPurchaseFinishedListener mOnIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            try {
                Log.i(TAG, "onIabPurchaseFinished");

                // A failed or cancelled purchase is not consumed; a successful one is consumed
                // through mOnIabConsumeFinishedListener, which leads to handleConsume.
                if (result.isFailure()) {
                    // Handle error
                    //error purchasing
                    if (result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED) {
                        Log.i(TAG, "Error purchasing: " + result);

                        //show alert
                        Intent intent = new Intent(Constants.INTENT_FILTER);
                        intent.putExtra("category", "payment");
                        intent.putExtra("status", false);
                        intent.putExtra("message", "Error IAB purchasing: " + result);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }

                    return;
                }

                // consume purchase in IAB
                mIabHelper.consumeAsync(purchase, mOnIabConsumeFinishedListener);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    /**
     * A reply whose "status" is the string "0" counts as success. The fields read with getString
     * are required: a missing one throws, which the catch turns into a failure broadcast with the
     * exception's message. state, game_role_id, game_area_id and is_sandbox default to empty
     * strings.
     */
    void napsucces(Activity activity, String json, int typePayment) {
        Log.i(TAG, "napsucces");

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null && jsonObject.getString("status").equals("0")) {
                String userId = jsonObject.getString("user_id");
                String order_id = jsonObject.getString("order_id");
                String order_product = jsonObject.getString("order_product");
                String order_info = jsonObject.getString("details");
                String order_time = jsonObject.getString("time");
                String platform_price = jsonObject.getString("platform_price");
                String game_price = jsonObject.getString("game_price");
                String state = jsonObject.has("state") ? jsonObject.getString("state") : "";
                String game_role_id = jsonObject.has("game_role_id") ? jsonObject.getString("game_role_id") : "";
                String game_area_id = jsonObject.has("game_area_id") ? jsonObject.getString("game_area_id") : "";
                String isSandbox = jsonObject.has("is_sandbox") ? jsonObject.getString("is_sandbox") : "";

                Intent intent = new Intent(Constants.INTENT_FILTER);
                intent.putExtra("category", "payment");
                intent.putExtra("status", true);
                intent.putExtra("user_id", userId);
                intent.putExtra("order_id", order_id);
                intent.putExtra("order_product", order_product);
                intent.putExtra("order_info", order_info);
                intent.putExtra("order_time", order_time);
                intent.putExtra("platform_price", platform_price);
                intent.putExtra("game_price", game_price);
                intent.putExtra("state", state);
                intent.putExtra("game_role_id", game_role_id);
                intent.putExtra("game_area_id", game_area_id);
                intent.putExtra("is_sandbox", isSandbox);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                //close form payment
                Intent closeIntent = new Intent(Constants.INTENT_CLOSE_PAYMENT);
                // A second broadcast on INTENT_CLOSE_PAYMENT asks for the payment form to close,
                // and it is sent only on success.
                closeIntent.putExtra(Constants.INTENT_EXTRA_CLOSE_PAYMENT, true);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(closeIntent);
            } else {
                Log.i(TAG, "on pay failed");

                //show alert
                Intent intent = new Intent(Constants.INTENT_FILTER);
                intent.putExtra("category", "payment");
                intent.putExtra("status", false);
                intent.putExtra("message", "Error purchasing");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        } catch (Exception exception) {

            //show alert
            Intent intent = new Intent(Constants.INTENT_FILTER);
            intent.putExtra("category", "payment");
            intent.putExtra("status", false);
            intent.putExtra("message", exception.getMessage());
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        } finally {
            // IAB purchases close the library after the inventory is re-queried
            if (typePayment == TYPE_UNKNOWN || typePayment == TYPE_PAYPAL) {
                Library.getInstance().close();
            }
        }
    }

    /**
     * Called from the JavaScript bridge; TYPE_UNKNOWN makes the finally block close the Library
     * after the broadcast.
     */
    void napsucces(Activity activity, String json) {
        napsucces(activity, json, TYPE_UNKNOWN);
    }

    /**
     * The new value applies only to receipts sent after this call.
     */
    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
