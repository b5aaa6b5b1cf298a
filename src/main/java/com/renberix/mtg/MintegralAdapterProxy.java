/*
 * Connects the host ad framework to the Mintegral SDK: it reports versions, starts the SDK with an
 * app id and key, supplies a bidding token, and pushes privacy settings. initializeADN saves the
 * context and SDK instance in fields. notifyPrivacyStatusChange relies on those fields and does
 * nothing until init has run with a non-null context. Init and every privacy change apply the same
 * two settings: the personal-info authority flag and do-not-track.
 */
package com.renberix.mtg;

import android.content.Context;
import android.text.TextUtils;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;

import java.util.HashMap;
import java.util.Map;

public class MintegralAdapterProxy extends TBVivaCustomAdapterProxy {

    private Context context;
    private MBridgeSDK sdk;
    /**
     * Keys of the map that getBiddingToken returns.
     */
    private String BUYER_UID = "buyeruid";
    private String DISPLAY_MANAGER_VER = "displaymanagerver";

    @Override
    public String getNetworkSdkVersion() {
        // getBiddingToken sends the same literal as the display manager version, so the two must
        // change together.
        return "MAL_16.3.82";
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 1;
    }

    @Override
    public int getAdapterSdkVersion() {
        return 20000;
    }

    @Override
    public void initializeADN(Context context, Map<String, Object> arg) {

        try {
            if (context != null) {
                this.context = context;
                sdk = MBridgeSDKFactory.getMBridgeSDK();
                // The authority flag is 1 when personal information may be collected and 0
                // otherwise; it is set before sdk.init so the SDK starts with the current consent.
                if (TBVivaAd.sharedAds().canCollectPersonalInformation()) {
                    sdk.setUserPrivateInfoType(context, "authority_all_info", 1);
                } else {
                    sdk.setUserPrivateInfoType(context, "authority_all_info", 0);
                }

                String appId = (String) arg.get("appId");
                // The app key is read from the "apiKey" entry, not a key named after appKey.
                String appKey = (String) arg.get("apiKey");
                SGVivaLog.i(getClass().getSimpleName() + " initializeADN:" + appId);
                Map<String, String> map = sdk.getMBConfigurationMap(appId, appKey);
                // Do-not-track is the inverse of the personalized-ads switch: personalized on
                // gives false, personalized off gives true.
                sdk.setDoNotTrackStatus(!TBVivaAd.sharedAds().isPersonalizedAdvertisingOn());
                sdk.init(map, context);
                callInitSuccess();
            } else {
                // A null context is reported as an init failure instead of throwing later inside
                // the SDK.
                callInitFail(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),"mtg init need context");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            callInitFail(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),e.getMessage());
        }
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> mapService, Map<String, Object> mapLocal) {
        try {
            String placementId =(String) mapLocal.get("placementId");
            SGVivaLog.i(getClass().getSimpleName() + " getBiddingToken:" + placementId);
            String buyerUid = BidManager.getBuyerUid(context);
            if (!TextUtils.isEmpty(buyerUid)) {
                Map<String, String> buyerUidMap = new HashMap<>();
                buyerUidMap.put(BUYER_UID, buyerUid);
                buyerUidMap.put(DISPLAY_MANAGER_VER, "MAL_16.3.82");
                return buyerUidMap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void notifyPrivacyStatusChange() {
        // Both fields are set only by a successful initializeADN with a context, so calls made
        // before that are ignored.
        if (context != null && sdk != null) {
            //Set whether to allow Mintegral to collect personal information
            if (TBVivaAd.sharedAds().canCollectPersonalInformation()) {
                sdk.setUserPrivateInfoType(context, "authority_all_info", 1);
            } else {
                sdk.setUserPrivateInfoType(context, "authority_all_info", 0);
            }
            // If you still wish to receive a personalized ad, please set to false; if you do not wish to receive a personalized ad, set to true.
            sdk.setDoNotTrackStatus(!TBVivaAd.sharedAds().isPersonalizedAdvertisingOn());
        }
    }

}
