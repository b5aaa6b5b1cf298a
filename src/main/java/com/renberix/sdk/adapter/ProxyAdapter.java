/*
 * Connects the SGViva ad network to the renberix mediation layer. It reports SDK and adapter
 * versions and supplies bidding token data. It initializes the SGViva SDK with consent settings
 * from ConsentManager, and later keeps the personalized advertising flag in step with TBVivaAd.
 */
package com.renberix.sdk.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.vivasg.sdk.SGVivaAdOptions;
import com.vivasg.sdk.SGVivaAds;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.ad.ConsentManager;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;

import java.util.HashMap;
import java.util.Map;

/**
 *Adapter to get the API of the ADN
 */
public class ProxyAdapter extends TBVivaCustomAdapterProxy {


    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        SGVivaLog.i(getClass().getSimpleName() + " getBiddingToken");
        // The bidding token data holds only the SGViva SDK version, under sdkVersion.
        Map<String, String> biddingInfos = new HashMap<>();
        biddingInfos.put("sdkVersion", SGVivaAds.getVersion());
        return biddingInfos;
    }
    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 1;
    }

    //Retrieve the ADN version
    @Override
    public String getNetworkSdkVersion() {
        return SGVivaAds.getVersion();
    }

    @Override
    public int getAdapterSdkVersion() {
        // Fixed adapter version number reported to the mediation layer.
        return 20000;
    }

    //Initialize ADN
    @Override
    public void initializeADN(Context context, Map<String, Object> map) {
        try {
            // The appId and appKey are extracted from the backend config; the app's own appId is the fallback
            final String appId = (String) map.get("appId");
            // The app key is read from the apiKey entry; only appId has a fallback.
            final String appKey = (String) map.get("apiKey");
            SGVivaLog.i(getClass().getSimpleName() + " initializeADN:" + appId);
            String appIdUsed = appId;
            // An empty or missing appId falls back to the app id of the shared TBVivaAd instance.
            if (TextUtils.isEmpty(appId)) {
                appIdUsed = TBVivaAd.sharedAds().getAppId();
            }

            SGVivaAds ads = SGVivaAds.sharedAds();
            // Debug logging and all consent values are set on the shared SDK before
            // startWithOptions, so the SDK starts with them in place.
            ads.setDebugEnable(TBVivaLogUtil.isEnableLog);
            ads.setUserAge(ConsentManager.getInstance().getUserAge());
            ads.setAdult(ConsentManager.getInstance().isAdult());
            ads.setIsAgeRestrictedUser(ConsentManager.getInstance().isAgeRestrictedUser());
            ads.setUserGDPRConsentStatus(ConsentManager.getGDPRConsentStatus());
            ads.setPersonalizedAdvertisingOn(ConsentManager.getInstance().isPersonalizedAdvertisingOn());
            SGVivaAdOptions sgOption = new SGVivaAdOptions(appIdUsed, appKey);
            ads.startWithOptions(context, sgOption);
            // Init success is reported as soon as startWithOptions returns, without waiting for
            // any SGViva callback.
            callInitSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during setup reports init failure with the adapter load error code.
            callInitFail(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage());
        }
    }


    // Syncs the personalized advertising setting to the SG SDK when it has changed
    @Override
    public void notifyPrivacyStatusChange() {
        try {
            SGVivaLog.i(getClass().getSimpleName() + " notifyPrivacyStatusChange");
            SGVivaAds ads = SGVivaAds.sharedAds();

            // Only the personalized advertising flag is resynced here; the age and GDPR values set
            // in initializeADN are not updated.
            if (ads.isPersonalizedAdvertisingOn() != TBVivaAd.sharedAds().isPersonalizedAdvertisingOn()) {
                ads.setPersonalizedAdvertisingOn(TBVivaAd.sharedAds().isPersonalizedAdvertisingOn());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
