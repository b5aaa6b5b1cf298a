/*
 * Holds the SDK-wide configuration in a lazily created singleton and keeps it current. The
 * constructor builds a hard-coded default, then applies a config cached on disk if its stored
 * version marker matches, and the default otherwise. refresh() posts a fetch on a main-thread
 * handler; the fetch checks network and consent, requests the config, and applies and caches a
 * successful response. Except when ClientMetadata is missing, every outcome schedules the next
 * fetch at least 30 seconds later. Getters read the active config and replace missing or
 * out-of-range values with fixed defaults, and each applied config is also pushed into the shared
 * Config instance.
 */
package com.renberix.sdk.bidding;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.egrows.sdk.sdk.common.ClientMetadata;
import com.egrows.sdk.sdk.common.models.Config;
import com.egrows.sdk.sdk.common.network.Networking;
import com.egrows.sdk.sdk.common.network.SGVivaRequestQueue;
import com.egrows.sdk.volley.VolleyError;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.ad.ConsentManager;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.models.Android;
import com.renberix.sdk.models.Common;
import com.renberix.sdk.models.CommonEndpointsConfig;
import com.renberix.sdk.models.SdkConfig;
import com.renberix.sdk.models.SdkConfigResponse;
import com.renberix.sdk.report.PrefsStore;
import com.renberix.sdk.report.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class SdkSettings {

    private static volatile SdkSettings sInstance;

    /**
     * Used as the strategy endpoint when the active config has none, and seeded into the default
     * config.
     */
    private String strategyUrl = "https://api.adsdk.example/strategy/v5";//策略
    private String logUrl = "https://logs.adsdk.example/log";//日志
    private static boolean debugEnable = false;

    /**
     * Written to preferences with each saved config; a cached file is read only when the stored
     * marker equals this value.
     */
    private final String SGV_SDK_CONFIG_VERSION = "tb-2.6.0";
    private final String SDK_CONFIG_CACHED_FILE_NAME_V2 = "tb_config";
    private final String SDK_CONFIG_VERSION = "sdkConfigVer";

    public static String getConfigUrl() {
        return "https://api.adsdk.example/w/config?" + getCommonParams();
    }

    public static String getExtConfigUrl() {
        return "https://api.adsdk.example/extconfig?" + getCommonParams();
    }

    public static String getCommonParams() {
        return "appId=" + TBVivaAd.sharedAds().getAppId() + "&sdkVersion=2.6.0";
    }

    public interface ConfigUpdateListener {
        void onConfigUpdated();
    }

    private ConfigUpdateListener listener;

    private final Handler handler;
    private final Runnable refreshTask;

    /**
     * applyConfig sets this from configRefresh in seconds; scheduleRetry never waits less than 30
     * seconds, whatever this holds.
     */
    private long refreshIntervalMs = 0; // interval to fetch new SDK Config



    /**
     * Holds whatever config applyConfig last accepted, which may be the default or the cached one,
     * not only a fetched one.
     */
    private SdkConfig remoteConfig = null; // currently applied configuration
    private SdkConfig defaultConfig = null; // this will be used when remote SDK Config is not available


    private boolean retryEnabled;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static SdkSettings getInstance() {
        if (sInstance == null) {
            synchronized (SdkSettings.class) {
                if (sInstance == null) {
                    sInstance = new SdkSettings();
                }
            }
        }
        return sInstance;
    }

    private SdkSettings() {
        // Bound to the main looper, so every scheduled fetch runs on the main thread.
        handler = new Handler(Looper.getMainLooper());
        refreshTask = new Runnable() {
            @Override public void run() {
                tryFetchConfig();
            }
        };
        retryEnabled = true;
        // Must come before loadCachedConfig, because each of its fallback paths applies
        // defaultConfig.
        initDefaultConfig();
        loadCachedConfig();
    }


    /**
     * 硬件ID收集接口是否不可用
     * */
    public boolean isOaidApiDisabled() {
        // With no config or no android section, this returns true (disabled), as
        // isBootMarkDisabled does; getDisableUpOaid returns 0 and isReportCrashEnabled returns
        // false.
        if (getActiveConfig() == null) {
            return true;
        }

        Android androidConfig = getAndroidConfig();
        if (androidConfig == null) {
            return true;
        }

        return androidConfig.oaid_api_is_disable;
    }

    public boolean isBootMarkDisabled() {
        if (getActiveConfig() == null) {
            return true;
        }

        Android androidConfig = getAndroidConfig();
        if (androidConfig == null) {
            return true;
        }

        return androidConfig.disable_boot_mark;
    }

    public int getDisableUpOaid() {
        if (getActiveConfig() == null) {
            return 0;
        }

        Android androidConfig = getAndroidConfig();
        if (androidConfig == null) {
            return 0;
        }

        return androidConfig.disable_up_oaid;
    }

    public boolean isReportCrashEnabled() {
        if (getActiveConfig() == null) {
            return false;
        }

        Android androidConfig = getAndroidConfig();
        if (androidConfig == null) {
            return false;
        }

        return androidConfig.enable_report_crash;
    }

    /**
     * 是否关闭位置信息的上传
     * */
    public boolean isUpLocationDisabled() {
        if (getActiveConfig() == null) {
            return true;
        }

        // applyConfig rejects configs without common_config and the default has one, so the active
        // config always carries it and no null check is needed.
        Common config = getCommonConfig();

        // An unset value counts as disabled.
        if (config.disable_up_location != null) {
            return config.disable_up_location;
        } else {
            return true;
        }
    }

    public long getLoadIntervalMillis() {
        long value = 0;
        Common config = getCommonConfig();
        // load_interval is in seconds: null or values below 1 give 0, and 5 gives 5000 ms.
        if (config.load_interval != null && config.load_interval >= 1) {
            value = config.load_interval * 1000;
        }
        return value;
    }

    public long getReadyExpireMillis() {
        Common config = getCommonConfig();
        int expire = config.ready_expire_timestamp;
        // Anything below 1 falls back to 15 minutes, so 0 yields 900000 ms; the 1000L keeps the
        // multiplication in long.
        if (expire < 1) {
            expire = 15 * 60;
        }
        return expire * 1000L;
    }

    public List<Integer> getDclogBlacklist() {
        return getCommonConfig().dclog_blacklist;
    }

    public int getSendLogInterval() {
        Common config = getCommonConfig();
        int interval = config.send_log_interval;
        // Floor of 3: a configured 1 returns 3.
        if (interval < 3) {
            interval = 3;
        }
        return interval;
    }

    public int getMaxSendLogRecords() {
        Common config = getCommonConfig();
        int maxRecords = config.max_send_log_records;
        // Values below 10 jump to 100 rather than to 10: 5 returns 100, while 10 returns 10.
        if (maxRecords < 10) {
            maxRecords = 100;
        }
        return maxRecords;
    }

    /**
     * 连接策略服务的URL
     */
    public String getStrategyRequestUrl() {
        String url;
        Common commonConfig = getCommonConfig();
        String endpoint = commonConfig.endpoints.strategy;
        if (!TextUtils.isEmpty(endpoint)) {
            // The common params join with '?' when the endpoint has no query yet and with '&' when
            // it already has one; an empty endpoint falls back to strategyUrl.
            if (endpoint.indexOf('?') == -1) {
                url = endpoint + "?" + getCommonParams();
            } else {
                url = endpoint + "&" + getCommonParams();
            }
        } else {
            url = strategyUrl + "?" + getCommonParams();
        }
        return url;
    }

    /**
     * 上传事件信息的URL
     */
    public String getLogReportUrl() {
        String url;
        Common commonConfig = getCommonConfig();
        // Same joining rule as getStrategyRequestUrl, falling back to logUrl.
        String endpoint = commonConfig.endpoints.log;
        if (!TextUtils.isEmpty(endpoint)) {
            if (endpoint.indexOf('?') == -1) {
                url = endpoint + "?" + getCommonParams();
            } else {
                url = endpoint + "&" + getCommonParams();
            }
        } else {
            url = logUrl + "?" + getCommonParams();
        }
        return url;
    }

    /**
     * Builds the fallback configuration used until another one is applied.
     */
    private void initDefaultConfig() {
        if (defaultConfig == null) {
            SdkConfig.Builder configBuilder = new SdkConfig.Builder();
            Common.Builder commonBuilder = new Common.Builder();
            Android.Builder androidBuilder = new Android.Builder();

            CommonEndpointsConfig.Builder endpointsBuilder = new CommonEndpointsConfig.Builder();

            endpointsBuilder.log(logUrl);
            endpointsBuilder.strategy(strategyUrl);

            commonBuilder.endpoints(endpointsBuilder.build());
            // Through applyConfig this becomes a refreshIntervalMs of 1000000, about 16.7 minutes
            // between fetches.
            commonBuilder.configRefresh(1000);
            // These defaults keep location upload, boot mark and the OAID API off, and crash
            // reporting disabled, until another config is applied.
            commonBuilder.disable_up_location(true);
            commonBuilder.is_gdpr_region(false);
            commonBuilder.enable_debug_level(false);

            androidBuilder.disable_boot_mark(true);
            androidBuilder.oaid_api_is_disable(true);
            androidBuilder.enable_permission(false);
            androidBuilder.enable_report_crash(false);

            configBuilder.common_config(commonBuilder.build());
            configBuilder.android_config(androidBuilder.build());

            defaultConfig = configBuilder.build();
        }
    }

    private void cancelRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    /**
     * 初始化SDK配置（加载本地配置）
     * */
    private void loadCachedConfig() {

        // Without ClientMetadata there is no Context for preferences, so only the default can be
        // applied.
        if (ClientMetadata.getInstance() == null) {
            applyConfig(defaultConfig);
            return;
        }

        FileInputStream fis = null;
        ObjectInputStream ois = null;
        SharedPreferences sharedPreferences = PrefsStore.getPreferences(ClientMetadata.getInstance().getContext());
        String sdkVersion = sharedPreferences.getString(SDK_CONFIG_VERSION, null);
        File cachedConfigFile = new File(StoragePaths.getBasePath() + "/" + SDK_CONFIG_CACHED_FILE_NAME_V2);
        // A missing or different marker, or a missing file, skips reading and applies the default.
        if(!SGV_SDK_CONFIG_VERSION.equals(sdkVersion) || !cachedConfigFile.exists()){
            applyConfig(defaultConfig);
            return;
        }
        try {
            fis = new FileInputStream(cachedConfigFile);
            ois = new ObjectInputStream(fis);
            // Decoding goes through the model's ADAPTER over the object stream; any failure while
            // opening or decoding falls back to the default.
            final SdkConfig config = SdkConfig.ADAPTER.decode(ois);
            applyConfig(config);
        } catch (Throwable e) {
            applyConfig(defaultConfig);
            TBVivaLogUtil.e(e.getMessage());
        } finally{
            try {
                // Closing the ObjectInputStream also closes the FileInputStream beneath it, so fis
                // is closed directly only when ois was never created.
                if (ois != null) {
                    ois.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (Throwable e) {
                TBVivaLogUtil.e(e.getMessage());
            }
        }
    }

    /**
     * 从服务器加载SDK配置
     * */
    private void tryFetchConfig() {
        // Returns without rescheduling, so polling stops until refresh() is called again.
        if (ClientMetadata.getInstance() == null) {
            return;
        }
        // No network, or no consent to collect personal info, postpones the fetch through
        // scheduleRetry.
        if (!ClientMetadata.getInstance().isNetworkConnected(getConfigUrl()) || !ConsentManager.canCollectPersonalInfo()) {
            TBVivaLogUtil.e("Can't load an ad because " + " is no network or can not CollectPersonalInformation");
            scheduleRetry();
        } else {
            requestConfig();
        }
    }

    /**
     * 执行网络请求
     * */
    private void requestConfig() {

        SGVivaRequestQueue queue = Networking.getRequestQueue();

        ConfigRequest request = new ConfigRequest(getConfigUrl(), new ConfigRequest.ConfigListener() {

            @Override public void onConfigResponse(SdkConfigResponse response) {

                TBVivaLogUtil.dd(TBVivaLogUtil.TAG, "SdkConfigResponse:" + response.toString());

                SdkConfig config = response.config;
                // Only code 0 with a config body is applied and cached; either way the next fetch
                // is scheduled, which keeps periodic polling going.
                if (response.code == 0 && config != null) {
                    applyConfig(config);
                    saveConfig(config);
                } else {
                    TBVivaLogUtil.e("ConfigResponseError:" + response.error_message);
                }
                scheduleRetry();
            }

            @Override public void onErrorResponse(VolleyError error) {
                TBVivaLogUtil.e("ConfigResponseError:" + error.toString());
                scheduleRetry();
            }
        });

        if (queue != null) {
            queue.add(request);
            TBVivaLogUtil.i(TBVivaLogUtil.TAG, "start update sdk config");
        } else {
            TBVivaLogUtil.e("queue is null");
            // A missing queue also reschedules, so polling does not stop.
            scheduleRetry();
        }
    }

    private void scheduleRetry() {
        cancelRefresh();
        if (retryEnabled) {
            // Example: refreshIntervalMs 10000 still waits 30000 ms, while 1000000 waits 1000000
            // ms.
            handler.postDelayed(refreshTask, Math.max(30 * 1000, refreshIntervalMs));
        }
    }

    public void refresh() {
        cancelRefresh();
        handler.post(refreshTask);
    }

    public SdkConfig getActiveConfig() {
        // Falls back to defaultConfig when nothing was accepted, for instance when a cached config
        // decoded without common_config.
        if (remoteConfig == null) {
            return defaultConfig;
        } else {
            return remoteConfig;
        }
    }

    public Android getAndroidConfig() {
        return getActiveConfig().android_config;
    }

    public Common getCommonConfig() {
        return getActiveConfig().common_config;
    }

    private void applyConfig(SdkConfig config) {
        if (config == null || config.common_config == null) {
            return;
        }
        remoteConfig = config;
        // configRefresh is in seconds: 60 gives 60000 ms.
        refreshIntervalMs =  remoteConfig.common_config.configRefresh * 1000;
        if (listener != null) {
            listener.onConfigUpdated();
        }
        // Runs after remoteConfig is set, so these getters read the new config; debugEnable is
        // passed as it stands.
        Config.sharedInstance().update(debugEnable, isBootMarkDisabled(), isOaidApiDisabled(),
                getDisableUpOaid(), getLogReportUrl(), getSendLogInterval(), getMaxSendLogRecords());
    }

    private void saveConfig(SdkConfig config){
        if(config == null)
            return;
        File cachedConfigFile = new File(StoragePaths.getBasePath() + "/" + SDK_CONFIG_CACHED_FILE_NAME_V2);
        if(cachedConfigFile.exists()){
            cachedConfigFile.delete();
        }
        cachedConfigFile.getParentFile().mkdirs();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(cachedConfigFile));
            config.encode(oos);
            // The marker is written only after encode returns without an IOException;
            // ClientMetadata is non-null here because the only path to saveConfig passes the check
            // in tryFetchConfig.
            PrefsStore.getPreferences(ClientMetadata.getInstance().getContext()).edit().putString(SDK_CONFIG_VERSION,
                    SGV_SDK_CONFIG_VERSION).apply();
        } catch (IOException e) {
            TBVivaLogUtil.e(e.getMessage());
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                TBVivaLogUtil.e(e.getMessage());
            }
        }
    }

    public long getIntervalMillis(String placementId) {
        int interval = 0;
        try {
            Context context = ClientMetadata.getInstance().getContext();
            SharedPreferences sharedPreferences = PrefsStore.getPreferences(context);
            // Reads the int stored under the placement id itself, defaulting to 45 seconds; any
            // failure, such as a missing ClientMetadata, also yields 45, so 45000 ms.
            interval = sharedPreferences.getInt(placementId, 45);
        } catch (Exception ex) {
            ex.printStackTrace();
            interval = 45;
        }
        return interval * 1000L;
    }

    public int getCountLimit(String placementId) {
        try {
            Context context = ClientMetadata.getInstance().getContext();
            SharedPreferences sharedPreferences = PrefsStore.getPreferences(context);
            // Reads the same preference key as getIntervalMillis, with 5 as both the default and
            // the fallback.
            return sharedPreferences.getInt(placementId, 5);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 5;
        }
    }
}
