/*
 * Sets up multidex and push notifications at startup and fetches a list of promoted apps from a
 * remote service. requestAds stores a callback and posts this app's package name. The JSON reply
 * fills the shared static ads list and copies the ad unit ids of the first entry into AdConfig.
 * The stored callback hears onAdsLoaded after a full parse with success 1. It hears onAdsFailed on
 * any other status, a parse error, a request failure, a user exception or a retry.
 */
package com.renrimex.phcallerid.localad;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.onesignal.OneSignal;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

    AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Filled by loadAds. Each successful load replaces the entries of earlier loads.
     */
    public static ArrayList<AppData> ads = new ArrayList<>();

    /**
     * One promoted app's display data; loadAds sets all five fields from the reply, though before
     * that privacyPolicy and moreApps are null and the rest are empty strings.
     */
    public static final class AppData {
        String appName = "";
        String packageName = "";
        String appIcon = "";
        String privacyPolicy;
        String moreApps;
    }

    public interface AdsCallback {
        void onAdsLoaded();
        void onAdsFailed();
    }

    /**
     * Only the callback from the latest requestAds call is notified, even for a reply to an
     * earlier request still in flight.
     */
    private AdsCallback adListener;
    private int status;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing multidex in attachBaseContext happens before onCreate, so classes outside the
        // primary dex are loadable when OneSignal starts.
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Any exception from notification setup is swallowed, so it cannot stop the application
        // from starting.
        try {
            OneSignal.startInit(this)
                    .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                    .unsubscribeWhenNotificationsAreDisabled(true)
                    .init();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void loadAds() {
        RequestParams requestParams = new RequestParams();
        // The only parameter sent is this app's package name, under the key packagename.
        requestParams.put("packagename",getApplicationContext().getPackageName());

        client.post("https://adservice.example/prank_adservice/getalladsnew.php"
                ,requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject r) {
                try {
                    // Rebuilds a JSONObject from the response's string form before reading it.
                    JSONObject obj = new JSONObject(String.valueOf(r));
                    // Only success == 1 fills the list. Any other value fires onAdsFailed.
                    status = obj.getInt("success");
                    if(status == 1) {
                        // Clearing only after success 1 means a non-1 status or failed request
                        // leaves the previous list in place.
                        ads.clear();
                        JSONArray jsonArray = obj.getJSONArray("data");
                        // Each of the nine keys is read with getString, so one missing key throws
                        // JSONException. That stops the loop with the list partly filled and
                        // reports onAdsFailed. For example, a data array of three entries gives
                        // three AppData items, and AdConfig takes its ids from entry zero.
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject c = jsonArray.getJSONObject(i);
                            String appName = c.getString("app_name");
                            String packageName = c.getString("package_name");
                            String appIcon = c.getString("app_icon");
                            String privacyPolicy = c.getString("privacypolicy");
                            String moreApps = c.getString("moreapps");

                            String adAppId = c.getString("admob_appid");
                            String adInter = c.getString("admob_inter");
                            String adBanner = c.getString("admob_banner");
                            String adNative = c.getString("admob_native");

                            AppData appData = new AppData();
                            appData.appName = appName;
                            appData.packageName = packageName;
                            appData.appIcon = appIcon;
                            appData.privacyPolicy = privacyPolicy;
                            appData.moreApps = moreApps;

                            // The ad unit ids are taken from the first entry only
                            if(i == 0) {
                                AdConfig.interstitialAdUnitId = adInter;
                                AdConfig.bannerAdUnitId = adBanner;
                                AdConfig.nativeKey = adNative;
                                AdConfig.appId = adAppId;
                                // adsEnabled is only ever set to true here, and only when the
                                // reply has at least one entry.
                                AdConfig.adsEnabled = true;
                            }

                            ads.add(appData);
                        }
                        if(adListener != null){
                            adListener.onAdsLoaded();
                        }
                    } else if(adListener != null){
                        adListener.onAdsFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(adListener != null){
                        adListener.onAdsFailed();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The base handler runs first, then failure is reported.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if(adListener != null){
                    adListener.onAdsFailed();
                }
            }

            @Override
            public void onUserException(Throwable error) {
                if(adListener != null){
                    adListener.onAdsFailed();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
                if(adListener != null){
                    adListener.onAdsFailed();
                }
            }
        });
    }

    /**
     * The callback is stored before the request starts, so any reply from this request reports to
     * it.
     */
    public final void requestAds(final AdsCallback adListener){
        this.adListener = adListener;
        loadAds();
    }
}
