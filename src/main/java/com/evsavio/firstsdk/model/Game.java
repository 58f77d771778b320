package com.evsavio.firstsdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's configuration as the SDK server gives it before login: its language and the Google
 * in-app billing settings.
 */
public class Game {
    private String lang;
    private GoogleIABConfig googleIAB = new GoogleIABConfig();

    public static class GoogleIABConfig {
        private String hashkey;

        public String getHashkey() {
            return hashkey;
        }
    }

    public static Game parse(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        Game game = new Game();
        game.lang = obj.optString("lang", null);
        JSONObject iab = obj.optJSONObject("google_iab");
        if (iab != null) {
            game.googleIAB.hashkey = iab.optString("hashkey", null);
        }
        return game;
    }

    public String getLang() {
        return lang;
    }

    public GoogleIABConfig getGoogleIAB() {
        return googleIAB;
    }
}
