/*
 * Wraps one Retrofit service for the SDK's platform endpoints behind a singleton that is created
 * on first use. The constructor builds one OkHttp client with three interceptors: the first stamps
 * each request with device, game and character headers, the second attaches cookies kept in
 * preferences, and the third saves cookies from responses. Every public method only returns an
 * unexecuted Call from the Retrofit interface, so callers choose between execute() and enqueue().
 * Encrypted payloads are unwrapped separately through the static decode method. GameConfigManager
 * is read again on every request, so headers reflect later changes to the access token or the
 * character.
 */
package com.evsavio.firstsdk.api;

import android.content.Context;
import android.util.Base64;

import com.evsavio.firstsdk.Library;
import com.evsavio.firstsdk.component.GameConfigManager;
import com.evsavio.firstsdk.model.EncodedResponse;
import com.evsavio.firstsdk.model.LoginResponse;
import com.evsavio.firstsdk.model.ZaloResponse;
import com.evsavio.firstsdk.utils.Constants;
import com.evsavio.firstsdk.utils.DeviceUtils;
import com.evsavio.firstsdk.utils.EncryptionUtils;
import com.evsavio.firstsdk.utils.LibraryAppsFlyerUtil;
import com.evsavio.firstsdk.utils.Preference;
import com.evsavio.firstsdk.utils.Utils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Package-private, so only classes in the api package can reach it.
 */
class RestfulApi {
  /**
   * The origin comes from the system property firstsdk.api.origin when it is set.
   */
  private static final String API_BASE_URL = System.getProperty("firstsdk.api.origin", "https://sdk-api.example");

  /**
   * Assigned only by getInstance, and only while it is still null; the static retrofit field below
   * is written only by the constructor.
   */
  private static RestfulApi INSTANCE;

  /**
   * Creates the instance on the first call and returns that same instance on every later call.
   */
  public static RestfulApi getInstance(){
    if(INSTANCE==null) INSTANCE = new RestfulApi();
    return INSTANCE;
  }
  private static Retrofit retrofit;

  /**
   * Proxy produced by retrofit.create; every public wrapper below delegates to it.
   */
  private PlfRestService restService;

  /**
   * Each path starts with '/', so Retrofit resolves it from the host root of API_BASE_URL and
   * drops any path part of the base URL.
   */
  private interface PlfRestService {
      @GET("/plf/InterToolls/laygoi.json")
      Call<EncodedResponse> getPayItem(@Query("state") String state);

      @FormUrlEncoded
      @POST("/plf/InterToolls/logclient.json")
      Call<ResponseBody> saveEventClient(@Field("data") String data);

      @GET("/plf/InterToolls/oneStep.json")
      Call<EncodedResponse> getInfoBeforeAuthen(@Query("sign") String sign);

      /**
       * A POST with only a query parameter, so the request body is empty.
       */
      @POST("/plf/InterToolls/lastStep.json")
      Call<EncodedResponse> getInfoAfterAuthen(@Query("sign") String sign);

      @FormUrlEncoded
      @POST("/plf/InterToolls/saveFCM.json")
      Call<ResponseBody> registerTokenAnd(@Field("regid") String deviceToken);

      @FormUrlEncoded
      @POST("/plf/InterToolls/personName.json")
      Call<ResponseBody> saveCharacter(
              @Field("roleid") String roleId,
              @Field("areaid") String areaId,
              @Field("rolename") String roleName,
              @Field("areaname") String areaName
      );

      /**
       * Mixes a form body field with a URL query parameter on the same POST.
       */
      @FormUrlEncoded
      @POST("/plf/InterToolls/lohonb.json")
      Call<ResponseBody> processGooglePayment(
              @Field("transaction_receipt") String receipt,
              @Query("state") String state
      );

      @FormUrlEncoded
      @POST("/plf/InterToolls/cheeFB")
      Call<LoginResponse> upgradeToFacebook(
              @Field("token") String token,
              @Field("native") String isNative
      );

      @POST("/plf/Zozaos/zalotok.json")
      Call<ZaloResponse> getVerifyLoginZalo(
              @Query("zl_oauthCode") String oauthCode
      );

      @GET("/plf/games/push_ms.json")
      Call<EncodedResponse> getIngameNoti();
  }

  /**
   * Private, so instances come only from getInstance. Gson maps JSON bodies into EncodedResponse,
   * LoginResponse and ZaloResponse, while ResponseBody return types are left raw.
   */
  private RestfulApi (){
    OkHttpClient httpClient = getCommonClient();
    retrofit = new Retrofit.Builder()
            .baseUrl(API_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            .build();
    restService = retrofit.create(PlfRestService.class);
  }

  /**
   * Application interceptors run in the order they are added. A request therefore gets the device
   * headers first and the stored cookies second, and the third interceptor is the first to see the
   * response on its way back.
   */
  static OkHttpClient getCommonClient(){
    CookieManager manager = new CookieManager();
    manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    return new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
              @Override
              public Response intercept(Chain chain) throws IOException {
                //configuration
                Context context = Library.getApplicationContext();
                // Fetched on every request rather than when the client is built, so values set
                // later still reach the headers.
                GameConfigManager gameConfigManager = GameConfigManager.getInstance();
                //Request
                Request original = chain.request();
                // Every value here goes through Utils.stringNormalize; the screen orientation is
                // first turned into a String by appending "".
                Request.Builder requestBuilder = original.newBuilder()
                        .addHeader(Constants.INTER_FGDFG, Utils.stringNormalize(DeviceUtils.getDevice()))
                        .addHeader(Constants.INTER_FASDFLA, Utils.stringNormalize(DeviceUtils.getOSInfo()))
                        .addHeader(Constants.INTER_PEQPLPV,Utils.stringNormalize(DeviceUtils.getResolution(context)))
                        .addHeader(Constants.INTER_BNCVNB,Utils.stringNormalize(Utils.getSDKVersion(context)))
                        .addHeader(Constants.INTER_KHJKHL,Utils.stringNormalize(Utils.getGameVersion(context)))
                        .addHeader(Constants.INTER_RWPMNCNC,Utils.stringNormalize(Utils.getGameVersionCode(context)))
                        .addHeader(Constants.INTER_DSFGEW,Utils.stringNormalize(Utils.getNetwork(context)))
                        .addHeader(Constants.INTER_FSDQQQWOO,Utils.stringNormalize(DeviceUtils.getScreenOrientation(context)+""))
                        .addHeader(Constants.INTER_KQAZFD,Utils.stringNormalize(Utils.getReferrer(context)))
                        .addHeader(Constants.INTER_OOYOO,Utils.stringNormalize(DeviceUtils.getLanguage()))
                        .addHeader(Constants.INTER_VWER, Utils.stringNormalize(DeviceUtils.getAdvertisingID(context)));
                // Each optional header below is added only when its source is non-null, so a
                // missing app key, token or character field leaves that header out instead of
                // sending it empty.
                if(GameConfigManager.getInstance().getAppKey(context)!=null) {
                  requestBuilder.addHeader(Constants.X_REQUEST, Utils.stringNormalize(GameConfigManager.getInstance().getAppKey(context)));
                }
                if(gameConfigManager.getAccessToken()!=null) {
                  requestBuilder.addHeader(Constants.INTER_ASRQWR, Utils.stringNormalize(gameConfigManager.getAccessToken()));
                }
                // getCharacterInfo() is dereferenced without a check, so it must return an object
                // even before any character has been saved.
                if(gameConfigManager.getCharacterInfo().getRoleId()!=null) {
                  requestBuilder.addHeader(Constants.INTER_DHFDHD, Utils.stringNormalize(gameConfigManager.getCharacterInfo().getRoleId()));
                }
                if(gameConfigManager.getCharacterInfo().getAreaId()!=null) {
                  requestBuilder.addHeader(Constants.INTER_FWRWR, Utils.stringNormalize(gameConfigManager.getCharacterInfo().getAreaId()));
                }
                if(gameConfigManager.getCharacterInfo().getRoleName()!=null) {
                  requestBuilder.addHeader(Constants.INTER_EWRWRW, Utils.stringNormalize(gameConfigManager.getCharacterInfo().getRoleName()));
                }
                if(gameConfigManager.getCharacterInfo().getAreaName()!=null) {
                  requestBuilder.addHeader(Constants.INTER_YWYTEWW, Utils.stringNormalize(gameConfigManager.getCharacterInfo().getAreaName()));
                }
                // Unlike the other headers, the AppsFlyer id is sent without stringNormalize.
                if(LibraryAppsFlyerUtil.getInstance().getAppsflyerId(context)!=null){
                  requestBuilder.addHeader(Constants.INTER_ASFKITYQW, LibraryAppsFlyerUtil.getInstance().getAppsflyerId(context));
                }

                Request request = requestBuilder.build();
                return chain.proceed(request);
              }
            })
            .addInterceptor(new Interceptor() {
              @Override
              public Response intercept(Chain chain) throws IOException {
                //configuration
                Context context = Library.getApplicationContext();
                // attach stored cookies
                Request.Builder requestBuilder = chain.request().newBuilder();
                // Reads the set written by the third interceptor; each stored name=value string
                // becomes its own Cookie header, e.g. {a=1, b=2} gives two Cookie lines.
                HashSet<String> cookies = (HashSet<String>) Preference.getStringSet(context, Constants.SHARED_PREF_COOKIES, new HashSet<String>());
                for (String cookie: cookies
                     ) {
                  requestBuilder.addHeader("Cookie", cookie);
                }
                Request request = requestBuilder.build();
                return chain.proceed(request);
              }
            })
            .addInterceptor(new Interceptor() {
              @Override
              public Response intercept(Chain chain) throws IOException {
                // store cookies received from the server
                Response response = chain.proceed(chain.request());
                // A response with Set-Cookie replaces the whole stored set rather than merging
                // into it, so cookies missing from this response are dropped. Only the name=value
                // part of each header, without its attributes, later goes out as Cookie.
                if (!response.headers("Set-Cookie").isEmpty()) {
                  Context context = Library.getApplicationContext();
                  HashSet<String> cookies = new HashSet<String>();
                  for (String header : response.headers("Set-Cookie")) {
                    // A split with limit 2 keeps everything before the first ';', e.g. "sid=abc;
                    // Path=/; HttpOnly" is stored as "sid=abc".
                    cookies.add(header.split(";", 2)[0]);
                  }
                  Preference.save(context, Constants.SHARED_PREF_COOKIES, cookies);
                }
                return response;
              }
            })
            .build();
  }

  /**
   * Unwraps a JSON envelope: the string under "data" is Base64-decoded and passed to
   * EncryptionUtils.decryptionDataBlowfish, whose result is returned. Returns null when the object
   * has no "data" key or the text is not a JSON object; a JSONException is printed, not thrown.
   * Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not caught here.
   */
  static String decode(String encodeStr){
      String decodeStr = null;
      try {
          JSONObject data = new JSONObject(encodeStr);
          if(data.has("data")) {
              decodeStr = EncryptionUtils.decryptionDataBlowfish( // decode data
                      Base64.decode(data.getString("data"), Base64.DEFAULT)
              );
          }
      } catch (JSONException e) {
          e.printStackTrace();
      }
      return decodeStr;
  }


  /**
   * Each wrapper returns a fresh Call that has not run yet; a Retrofit Call can be executed or
   * enqueued only once.
   */
  public Call<EncodedResponse> getPayItem(String state) {
    return restService.getPayItem(state);
  }

  public Call<ResponseBody> saveEventClient(String data) {
    return restService.saveEventClient(data);
  }

    public Call<EncodedResponse> getInfoBeforeAuthen(String sign) {
        return restService.getInfoBeforeAuthen(sign);
    }

    public Call<EncodedResponse> getInfoAfterAuthen(String sign) {
        return restService.getInfoAfterAuthen(sign);
    }

    /**
     * RegisterTokenAndTask runs this Call synchronously on a background thread.
     */
    public Call<ResponseBody> registerTokenAnd(String regid) {
        return restService.registerTokenAnd(regid);
    }

    public Call<ResponseBody> saveCharacter (
            String roleId,
            String areaId,
            String roleName,
            String areaName
    ) {
        return restService.saveCharacter(roleId, areaId, roleName, areaName);
    }

    public Call<ResponseBody> processGooglePayment(
            String receipt,
            String state
    ) {
        return restService.processGooglePayment(receipt, state);
    }

    /**
     * Always sends "true" in the native field, so callers cannot choose its value.
     */
    public Call<LoginResponse> upgradeToFacebook(String token) {
        return restService.upgradeToFacebook(token, "true");
    }

    public Call<ZaloResponse> getVerifyLoginZalo(String oauth_code) {
        return restService.getVerifyLoginZalo(oauth_code);
    }

    public Call<EncodedResponse> getIngameNotiList() {
        return restService.getIngameNoti();
    }
}
