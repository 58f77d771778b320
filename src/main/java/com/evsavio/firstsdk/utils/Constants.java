/*
 * Holds the shared string keys, broadcast actions, request codes and server endpoints used across
 * the SDK. The messaging services use INTENT_FILTER, DEEPLINK and SAVE_FCM_KEY, so anything
 * reading those broadcasts or preferences must refer to the same constants rather than copies of
 * the strings. The endpoint URLs are built once, when the class is initialized, from DOMAIN_NAME
 * through BASE_URL_DOMAIN.
 */
package com.evsavio.firstsdk.utils;

/**
 * Suppresses every warning the compiler or IDE would raise anywhere in this class.
 */
@SuppressWarnings("ALL")
public class Constants {

    /**
     * Action of the local broadcast sent for each received data message; a receiver's IntentFilter
     * must use this exact string.
     */
    public static final String INTENT_FILTER = "com.evsavio.firstsdk.broadcast";
    public static final String TAG_FRAGMENT =  "tag_fragment";
    public static final String TAG_FRAGMENT2 =  "tag_fragment";
    /**
     * Preference key names: changing a value here leaves data already stored under the old name
     * unreachable.
     */
    public static final String SHARED_PREF_COOKIES = "shared_pref_cookies";
    public static final String SHARED_PREF_DB_ENABLED = "shared_pref_db_enabled";
    public static final String SHARED_PREF_SHOW_ADS = "shared_pref_show_ads";
    public static final String SHARED_PREF_GIF = "shared_pref_gif";
    public static final String SHARED_PREF_MAIN_ACTIVITY = "shared_pref_main_activity";
    public static final String SHARED_PREF_NOTIFICATONS = "shared_pref_notificatons";

    /**
     * Action name and extra key for closing the payment form; sender and receiver must use both
     * constants together.
     */
    public static final String INTENT_CLOSE_PAYMENT = "intent_close_form_payment";
    public static final String INTENT_EXTRA_CLOSE_PAYMENT = "extra_close_form_payment";

    // deeplink
    public static final String DEEPLINK = "deeplink";
    /**
     * sendRegistrationToServer writes the latest messaging token under this preference key, even
     * when the token is empty.
     */
    public static final String SAVE_FCM_KEY = "save_fcm_key";
    public static final String START_SESSION = "start_session";
    public static final String END_SESSION = "end_session";
    /**
     * These two keys lack the shared_pref_ prefix the others use; renaming them to match would
     * leave stored values under the old names.
     */
    public static final String SHARED_PREF_ENABLE_TIMER = "enable_timer";
    public static final String SHARED_PREF_TIMER = "timer";
    public static final String SHARED_PREF_REFERRER = "shared_pref_referrer";
    public static final String AF_ORDER_ID = "af_order_id";

    public static final String CHECK_REGISTER = "CHECK_REGISTER";
    public static final String REGISTER_FACE_BOOK = "register_facebook";
    public static final String REGISTER_GOOGLE_SIGNIN = "register_google_signin";
    public static final String REGISTER_PLAY_NOW = "register_play_now";

    public static final String STR_RELOAD = "str_reload";
    public static final String STR_CONNECTION_LOST = "str_connection_lost";
    public static final String STR_EVENT_OPEN_DASHBOARD = "open_dashboard";
    public static final String SHARED_PREF_HIDE_FLOAT_BUTTON = "shared_pref_hide_float_button";
    public static final String SHARED_PREF_FLOAT_BUTTON_SHOW_DIALOG = "shared_pref_float_button_show_dialog";
    public static final String SHARED_PREF_FLOAT_BUTTON_DISMISS_TIME = "shared_pref_float_button_dismiss_time";
    public static final String SHARED_PREF_OPEN_APP_TIME = "shared_pref_open_app_time";
    /**
     * Request code compared by value in activity results, so it has to stay distinct from every
     * other code here.
     */
    public static final int REQUEST_OVERLAY_PERMISSION = 123;

    /**
     * Request codes compared by value when results return; each must stay unique, and all fit in
     * 16 bits, the largest being 64725.
     */
    public static final int REQUEST_CODE_ZALO_LOGIN = 64725;
    public static final int REQUEST_CODE_FACEBOOK_LOGIN = 64206;
    public static final int REQUEST_CODE_FACEBOOK_SHARE = 64207;
    public static final int REQUEST_CODE_FACEBOOK_INVITE = 64213;
    public static final int REQUEST_CODE_FACEBOOK_INVITE_GAME = 64210;
    public static final int REQUEST_CODE_GOOGLE_IN_APP_BILLING = 10001;
    public static final int REQUEST_CODE_PICKER = 20002;

    /**
     * Zero is still a usable request code, but it must differ from the others to be told apart.
     */
    public static final int REQUEST_CODE_LOGIN_PLAY_SERVICES = 0;

    /**
     * Login-type names whose values equal their constant names, so a stored or passed value reads
     * the same as the constant.
     */
    public static final String TYPE_LOGIN = "TYPE_LOGIN";
    public static final String TYPE_LOGIN_EMAIL = "TYPE_LOGIN_EMAIL";
    public static final String TYPE_LOGIN_FB = "TYPE_LOGIN_FB";
    public static final String TYPE_LOGIN_GUEST = "TYPE_LOGIN_GUEST";

    /**
     * Not final, but reassigning it later changes neither BASE_URL_DOMAIN nor any URL_ constant,
     * because those were computed when the class was initialized.
     */
    public static String DOMAIN_NAME = "sdk-server.example";
    /**
     * The origin (scheme, host, port) comes from the system property firstsdk.domain.origin when
     * it is set, so runs and tests point it at a server on this machine.
     */
    public static String BASE_URL_DOMAIN = System.getProperty("firstsdk.domain.origin", "https://" + DOMAIN_NAME) + "/plf";

    /**
     * Each endpoint is BASE_URL_DOMAIN plus a fixed path; being final, they all keep the domain
     * read at class initialization.
     */
    public static final String URL_USER = BASE_URL_DOMAIN + "/InterToolls/kogin";
    public static final String URL_SOCIAL = BASE_URL_DOMAIN + "/InterToolls/sungly";
    public static final String URL_LOGIN_GOOGLE_ACCOUNT = BASE_URL_DOMAIN + "/InterToolls/Zaoso";
    public static final String URL_RECEIVE_MAC_ADDRESS = BASE_URL_DOMAIN + "/InterToolls/picNow";
    public static final String URL_RECEIVE_ACCESS_TOKEN = BASE_URL_DOMAIN + "/InterToolls/cheeToFacebook";
    public static final String URL_UPDATE_FROM_FACEBOOK = BASE_URL_DOMAIN + "/InterToolls/cheeFB";
    public static final String URL_PAYMENT = BASE_URL_DOMAIN + "/InterToolls/yapment";
    public static final String URL_POPUP = BASE_URL_DOMAIN + "/InterToolls/shCamTop";
    public static final String URL_REQUESTIP = BASE_URL_DOMAIN + "/InterToolls/balihast";
    public static final String URL_DASHBOARD = BASE_URL_DOMAIN + "/InterToolls/wenevent";
    public static final String URL_UPLOAD_ISSUE_IMAGE = BASE_URL_DOMAIN + "/InterToolls/updateReport.json";

    /**
     * Hyphenated key names for device and session values; SDK_VERSION is the one value among them,
     * paired with VERSION as its key name.
     */
    public static final String NETWORK_TYPE = "network-type";
    public static final String DEVICE_NAME = "device-name";
    public static final String DEVICE_OS = "device-os";
    public static final String DEVICE_RESOLUTION = "device-resolution";
    public static final String DEVICE_SCALE = "device-scale";
    public static final String SDK_VERSION = "2.6.0";
    public static final String SDK_LOCALE = "sdk-locale";
    public static final String ACC_TOKEN = "access-token";
    public static final String ADVERTISING_ID = "advertising-id";
    public static final String X_REQUEST = "X-Request";
    public static final String VERSION = "sdk-version";
    public static final String COUNT_LAUNCHER = "count_launcher";

    public static final String APP_VERSION = "app-version";

    /**
     * Language codes mix three-letter forms with locale forms such as es_es and zh_cn; anything
     * matched against them must use these exact strings.
     */
    public static final String LANG_EN = "eng";
    public static final String LANG_MY = "mya";
    public static final String LANG_VI = "vie";
    public static final String LANG_ES = "es_es";
    public static final String LANG_ID = "ind";
    public static final String LANG_TH = "tha";
    public static final String LANG_CN = "zh_cn";

    /**
     * Key names formed by inter- plus the lowercased suffix of each constant's name; keep that
     * pairing when adding one.
     */
    public static final String INTER_FWRWR =  "inter-fwrwr";
    public static final String INTER_BNCVNB =  "inter-bncvnb";
    public static final String INTER_FASDFLA =  "inter-fasdfla";
    public static final String INTER_FGDFG =  "inter-fgdfg";
    public static final String INTER_DHFDHD =  "inter-dhfdhd";
    public static final String INTER_VWER =  "inter-vwer";
    public static final String INTER_ASRQWR =  "inter-asrqwr";
    public static final String INTER_KQAZFD =  "inter-kqazfd";
    public static final String INTER_FSDQQQWOO =  "inter-fsdqqqwoo";
    public static final String INTER_YWYTEWW =  "inter-ywyteww";
    public static final String INTER_KHJKHL =  "inter-khjkhl";
    public static final String INTER_PEQPLPV =  "inter-peqplpv";
    public static final String INTER_DSFGEW =  "inter-dsfgew";
    public static final String INTER_RWPMNCNC =  "inter-rwpmncnc";
    public static final String INTER_ASFKITYQW =  "inter-asfkityqw";
    public static final String INTER_OOYOO =  "inter-ooyoo";
    public static final String INTER_EWRWRW =  "inter-ewrwrw";
}
