/*
 * Sends one registration id to the server through RestfulApi on an AsyncTask worker thread and
 * ignores the reply.
 */
package com.evsavio.firstsdk.api;

import android.os.AsyncTask;

import java.io.IOException;

public class RegisterTokenAndTask extends AsyncTask<Void, Void, Void>{
    private String regId;
    public RegisterTokenAndTask(String regid) {
        this.regId = regid;
    }
    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // execute() blocks until the response arrives, which is fine here because
            // doInBackground runs off the main thread; the response is discarded.
            RestfulApi.getInstance().registerTokenAnd(regId).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
