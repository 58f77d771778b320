package com.evsavio.firstsdk.api;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * Sends one client event (its data text) to the SDK server.
 */
public class SaveEventClientTask extends AsyncTask<Void, Void, Void> {
    private String data;

    public SaveEventClientTask(String data) {
        this.data = data;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // The answer is ignored; IO failures are only printed.
            RestfulApi.getInstance().saveEventClient(data).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
