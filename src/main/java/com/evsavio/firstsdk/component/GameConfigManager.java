package com.evsavio.firstsdk.component;

import android.content.Context;

import com.evsavio.firstsdk.Library;
import com.evsavio.firstsdk.model.Game;
import com.evsavio.firstsdk.model.UserInfo;
import com.evsavio.firstsdk.utils.Utils;

/**
 * Holds the SDK's state for the running game: its app key (the app's settings), its configuration
 * from the SDK server, the logged-in user's access token and info, the game character in play and
 * the flags the server sends after login.
 */
public class GameConfigManager {
    private static final String META_APP_KEY = "com.evsavio.firstsdk.APP_KEY";
    private static GameConfigManager INSTANCE;
    private String appKey;
    private Game gameConfig;
    private String accessToken;
    private UserInfo userInfo;
    private final CharacterInfo characterInfo = new CharacterInfo();
    private boolean hasUnreadNotifications;
    private boolean showPopup;
    private boolean showAd;
    private String newsEventUrl;

    /**
     * The game character in play; each field stays null until the game gives it.
     */
    public static class CharacterInfo {
        private String roleId;
        private String areaId;
        private String roleName;
        private String areaName;

        public String getRoleId() {
            return roleId;
        }

        public String getAreaId() {
            return areaId;
        }

        public String getRoleName() {
            return roleName;
        }

        public String getAreaName() {
            return areaName;
        }
    }

    public static GameConfigManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GameConfigManager();
        }
        return INSTANCE;
    }

    /**
     * Read once from the app's manifest meta-data.
     */
    public String getAppKey(Context context) {
        if (appKey == null && context != null) {
            appKey = Utils.getMetaData(context, META_APP_KEY);
        }
        return appKey;
    }

    public String getAppKey() {
        return getAppKey(Library.getApplicationContext());
    }

    public Game getGameConfig() {
        return gameConfig;
    }

    public void setGameConfig(Game gameConfig) {
        this.gameConfig = gameConfig;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public CharacterInfo getCharacterInfo() {
        return characterInfo;
    }

    public boolean hasUnreadNotifications() {
        return hasUnreadNotifications;
    }

    public void setHasUnreadNotifications(boolean hasUnreadNotifications) {
        this.hasUnreadNotifications = hasUnreadNotifications;
    }

    public boolean isShowPopup() {
        return showPopup;
    }

    public void setShowPopup(boolean showPopup) {
        this.showPopup = showPopup;
    }

    public boolean isShowAd() {
        return showAd;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    public String getNewsEventUrl() {
        return newsEventUrl;
    }

    public void setNewsEventUrl(String newsEventUrl) {
        this.newsEventUrl = newsEventUrl;
    }
}
