/*
 * Connects the host mediation framework to KsAdSDK. initializeADN reads the app id, key and name
 * from localExtras and pushes the current personalized-ads setting. It then starts the SDK with a
 * custom controller that lets the SDK read location, network state, phone state or storage only
 * while the app holds the matching Android permission. notifyPrivacyStatusChange pushes the
 * personalized-ads setting again after a change. getBiddingToken builds a scene from the placement
 * id, orientation and extras, and returns the SDK's bid request token under the SDK_TOKEN key, or
 * null when no token is produced.
 */
package com.renberix.vivaks;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.text.TextUtils;

import com.egrows.sdk.sdk.common.json.JSONSerializer;
import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.SdkConfig;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;

import java.util.HashMap;
import java.util.Map;

public class VivaksAdapterProxy extends TBVivaCustomAdapterProxy {

    /**
     * Key under which getBiddingToken stores the bid request token in its result map.
     */
    private String SDK_TOKEN = "sdkToken";

    @Override
    public int getAdapterSdkVersion() {
        return 20000;
    }

    @Override
    public String getNetworkSdkVersion() {
        return KsAdSDK.getSDKVersion();
    }

    @Override
    public void initializeADN(final Context context, Map<String, Object> localExtras) {

        try {
            // A null localExtras or a non-String value throws here, and the outer catch turns that
            // into callInitFail instead of letting it escape.
            String appId = (String) localExtras.get("appId");
            String appKey = (String) localExtras.get("apiKey");
            SGVivaLog.i(getClass().getSimpleName() + " initializeADN:" + appId);
            // Fallback name, kept when neither localExtras nor the package manager yields a usable
            // String.
            String appName = "unknown";

            try {
                Object name = localExtras.get("appName");
                // An absent or empty appName falls back to the application label from
                // PackageManager. That label is a CharSequence, so if it is not a String the cast
                // below throws, and the inner catch keeps "unknown".
                if (name == null || TextUtils.isEmpty((CharSequence) name)) {

                    PackageManager packageManager = context.getPackageManager();
                    name = packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0));
                }
                appName = (String) name;
            } catch (Throwable throwable) {
                // 获取失败时使用默认名称
            }

            // Set before init so the SDK starts with the host's current personalized-ads choice.
            KsAdSDK.setPersonalRecommend(TBVivaAd.sharedAds().isPersonalizedAdvertisingOn());

            KsAdSDK.init(context, new  SdkConfig.Builder()
                    .appId(appId)
                    .appName(appName)
                    .appKey(appKey)
                    .showNotification(true)
                    .customController(new KsCustomController() {

                        // Each can* override returns false when the app lacks the matching
                        // permission, and otherwise defers to the SDK controller's default answer.
                        // Permissions are checked on every call, so a permission granted later
                        // takes effect without re-initializing.
                        @Override
                        public boolean canReadLocation() {
                            if (isUseLocation(context)) {
                                return super.canReadLocation();
                            }
                            return false;
                        }

                        @Override
                        public Location getLocation() {
                            return super.getLocation();
                        }

                        @Override
                        public boolean canUseNetworkState() {
                            if (isUseNetworkState(context)) {
                                return super.canUseNetworkState();
                            }
                            return false;
                        }

                        @Override
                        public String getImei() {
                            return super.getImei();
                        }

                        @Override
                        public boolean canUsePhoneState() {
                            if (isUsePhoneState(context)) {
                                return super.canUsePhoneState();
                            }
                            return false;
                        }
                        @Override
                        public boolean canUseStoragePermission() {
                            if (isUseWriteExternal(context)) {
                                return super.canUseStoragePermission();
                            }
                            return false;
                        }

                    })
                    .build());

            //配置成功回调
            callInitSuccess();

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Reports the failure with the adapter-load error code and the exception message,
            // which may be null.
            callInitFail(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),throwable.getMessage());
        }
    }

    @Override
    public void notifyPrivacyStatusChange() {
        // Failures are only printed, so a privacy change never throws to the caller.
        try {
            KsAdSDK.setPersonalRecommend(TBVivaAd.sharedAds().isPersonalizedAdvertisingOn());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 是否已授予粗略或精确的定位权限
     *
     * @param context activity context
     */
    public boolean isUseLocation(Context context) {
        // Either coarse or fine location is enough. checkCallingOrSelfPermission also grants when
        // a calling process holds the permission during IPC.
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否已授予读取网络状态的权限
     */
    public boolean isUseNetworkState(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否已授予读取手机状态的权限
     */
    public boolean isUsePhoneState(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否已授予写外部存储的权限
     */
    public boolean isUseWriteExternal(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 1;
    }

    @Override
    public Map<String, String> getBiddingToken(final Context context, Map<String, Object> localExtras, Map<String, Object> params) {

        try {
            // The id must be numeric once an optional trailing L or l is dropped: "12345L" becomes
            // "12345" and is parsed later with Long.parseLong. A null or non-numeric id throws,
            // and the method returns null.
            String placementId = (String) params.get("placementId");
            if (placementId.endsWith("L") || placementId.endsWith("l")) {
                placementId = placementId.substring(0, placementId.length() - 1);
            }


            // Orientation defaults to 1, and only a playDirection equal to the String "1" switches
            // it to 2. Any other value or type, including the Integer 1, keeps 1.
            int orientation = 1;

            Object playDirection = params.get("playDirection");
            if (playDirection != null && playDirection.equals("1")) {

                orientation = 2;

            }


            Map<String, String> map = new HashMap<>();
            if (localExtras != null) {

                try {
                    // TB_UserId is moved into thirdUserId, and the rest of localExtras is
                    // serialized as extraData. The remove changes the caller's map, so the key is
                    // gone on any later use of the same map. A non-String id throws before the
                    // remove, and the catch then leaves the map without extraData.
                    Object ksUserId = localExtras.get("TB_UserId");
                    if (ksUserId != null) {
                        map.put("thirdUserId", (String) ksUserId);
                    }

                    localExtras.remove("TB_UserId");

                    // A serialization failure is only printed, and the scene is still built
                    // without extraData.
                    String extraData = JSONSerializer.Serialize(localExtras);
                    SGVivaLog.i(getClass().getSimpleName() + " json " + extraData);
                    map.put("extraData", extraData);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Both entries travel in the scene's reward callback extra data, which is built into
            // the token request.
            KsScene rewardScene = new KsScene.Builder(Long.parseLong(placementId))
                    .screenOrientation(orientation)
                    .rewardCallbackExtraData(map)
                    .build();

            String bidRequestToken = KsAdSDK.getLoadManager().getBidRequestTokenV2(rewardScene);
            SGVivaLog.i(getClass().getSimpleName() + "loadBidding bidRequestToken:" + placementId + ":" + bidRequestToken);
            // A null or empty token falls through to return null, the same result as any exception
            // above.
            if (!TextUtils.isEmpty(bidRequestToken)) {
                Map<String, String> resultToken = new HashMap<>();
                resultToken.put(SDK_TOKEN, bidRequestToken);
                return resultToken;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
