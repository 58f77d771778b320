/*
 * Uploads a bitmap as a PNG in a one-part multipart/form-data POST to the given URL on an
 * AsyncTask worker thread, and reports the outcome through an optional Callback. The callback
 * comes from the constructor or from setCallback and must be set before execute(), because
 * doInBackground reads it there. Its methods then run on that worker thread, not on the main
 * thread. The request carries the access token and the app key from GameConfigManager as headers.
 */
package com.evsavio.firstsdk.api;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evsavio.firstsdk.component.GameConfigManager;
import com.evsavio.firstsdk.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadBitmapTask extends AsyncTask<Void, Void, Void> {
    private Bitmap bitmap;
    private String url;
    /**
     * onSuccess gets the status code and the response text; onFailure gets any exception raised
     * while building, sending or reading the request.
     */
    public interface Callback{
        void onSuccess(int responseCode, String response);
        void onFailure(Throwable t);
    }
    private Callback callback;

    public UploadBitmapTask(String url, Bitmap bitmap){
        this.url = url;
        this.bitmap = bitmap;
    }
    public UploadBitmapTask(String url, Bitmap bitmap, Callback callback){
        this.url = url;
        this.bitmap = bitmap;
        this.callback = callback;
    }
    public void setCallback(Callback callback){
        this.callback = callback;
    }
    @Override
    protected Void doInBackground(Void... voids) {
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        String crlf = "\r\n";
        String twoHyphens = "--";
        // Must match the boundary in Content-Type, and it marks both the opening line and the
        // closing line (the one ending in '--') of the body.
        String boundary =  "*****";

        try
        {
            // Seconds since the epoch, e.g. 1234567 ms gives "IMG_1234.PNG".
            String picName = "IMG_" + System.currentTimeMillis()/1000 + ".PNG";
            URL connectURL = new URL(url);
            conn = (HttpURLConnection)connectURL.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
            conn.setRequestProperty(Constants.INTER_ASRQWR, GameConfigManager.getInstance().getAccessToken());
            conn.setRequestProperty(Constants.X_REQUEST,GameConfigManager.getInstance().getAppKey());

            baos = new ByteArrayOutputStream();
            // The whole image is encoded into memory before sending; PNG is lossless, so the
            // quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageData = baos.toByteArray();

            os = conn.getOutputStream();
            // Body layout: opening boundary, a Content-Disposition line that has a filename but no
            // field name, a blank line, the raw PNG bytes, CRLF, then the closing boundary ending
            // in '--'.
            os.write( (twoHyphens + boundary + crlf).getBytes());
            os.write( ("Content-Disposition: form-data; filename=\"" + picName+"\""+ crlf).getBytes());
            os.write(crlf.getBytes());
            os.write(imageData);
            os.write( crlf.getBytes());
            os.write( (twoHyphens + boundary + twoHyphens + crlf).getBytes());
            is = conn.getInputStream();
            byte[] buffer = new byte[1024];

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int read;
            // read returns -1 at end of stream, which ends the loop; a result of 0 keeps it
            // looping.
            while ( (read = is.read(buffer)) >=0)
                body.write(buffer, 0, read);
            String str = body.toString("UTF-8");
            // Removes each NUL character together with the rest of its line, e.g. "ok\0junk"
            // becomes "ok".
            str = str.replaceAll("\0.*", "");
            if(callback !=null){
                // getInputStream throws for HTTP error statuses, so this is reached with non-error
                // codes, and error statuses end up in onFailure instead.
                callback.onSuccess(conn.getResponseCode(), str);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            if(callback !=null){
                callback.onFailure(e);
            }
        }finally {
            // Flushes and closes the request stream whether or not the upload failed; an error
            // while closing also goes to onFailure.
            if(os !=null){
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if(callback !=null){
                        callback.onFailure(e);
                    }
                }
            }
            if(conn!=null) conn.disconnect();
        }
        return null;
    }
}
