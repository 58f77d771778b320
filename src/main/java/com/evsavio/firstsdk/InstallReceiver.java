/*
 * Handles the install-referrer broadcast by reading the "referrer" extra from the incoming intent
 * and storing it through Utils.setReferrer, after filterNonAscii strips any character outside
 * US-ASCII. A missing intent, missing extras, missing key or any exception during handling all
 * store null. An empty referrer stores the empty string, so the stored value separates "no
 * referrer delivered" from "delivered but empty".
 */
package com.evsavio.firstsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evsavio.firstsdk.utils.Utils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

public class InstallReceiver extends BroadcastReceiver {
    private final String TAG = InstallReceiver.class.getSimpleName();


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (extras.containsKey("referrer")) {
                        String referrerString = extras.getString("referrer");
                        Log.d(TAG, "referrerString :" + referrerString);
                        // A null value under the "referrer" key makes this call throw, and the
                        // catch below then stores null.
                        if (!referrerString.equals("")){
                            Utils.setReferrer(context, filterNonAscii(referrerString));
                        }else{
                            Utils.setReferrer(context, "");
                        }

                    } else {
                        Utils.setReferrer(context, null);
                    }
                } else {
                    Utils.setReferrer(context, null);
                }
            } else {
                Utils.setReferrer(context, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.setReferrer(context, null);
        }
    }

    /**
     * Encodes the text to US-ASCII with unmappable characters ignored, then decodes it back, so
     * every non-ASCII character is dropped: "café" becomes "caf". If encoding still fails, for
     * example on malformed input such as an unpaired surrogate, the input string is returned
     * unchanged.
     */
    public static String filterNonAscii(String inString) {
        String outString = inString;
        Charset asciiCharset = Charset.forName("US-ASCII");
        CharsetDecoder decoder = asciiCharset.newDecoder();
        CharsetEncoder encoder = asciiCharset.newEncoder();

        encoder.onUnmappableCharacter(CodingErrorAction.IGNORE); //Ignore non convertible characters
        try {
            ByteBuffer tmpBuff = encoder.encode(CharBuffer.wrap(inString));

            CharBuffer tmp = decoder.decode(tmpBuff);

            outString = tmp.toString();

        } catch (CharacterCodingException e) {
            e.printStackTrace();
        }
        return outString;
    }
}
