/*
 * Connects the host ad framework to the BeiZi SDK: it reports version numbers, starts the SDK with
 * the app id from the server extras, and passes on privacy choices. During init it hands the SDK a
 * custom controller. For location, phone state and Wi-Fi state, the controller first checks this
 * class's permission helpers and uses the controller's default only when the permission is
 * granted. The result of init goes back to the base class through callInitSuccess or callInitFail.
 */
package com.renberix.adscope;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.beizi.fusion.BeiZiCustomController;
import com.beizi.fusion.BeiZis;
import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;

import java.util.Map;

public class AdScopeAdapterProxy extends TBVivaCustomAdapterProxy {

    @Override
    public String getNetworkSdkVersion() {
        return BeiZis.getSdkVersion();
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
    public void initializeADN(final Context context, Map<String, Object> serviceExtrasData) {

        try {
            // A null map, or an "appId" value that is not a String, throws here; the catch below
            // reports it as an init failure.
            String appid = (String) serviceExtrasData.get("appId");
            SGVivaLog.i(getClass().getSimpleName() + " initializeADN:" + appid);
            // The OAID version is passed on only when the shared ads object has a non-empty value;
            // otherwise the SDK keeps its own setting.
            if (!TextUtils.isEmpty(TBVivaAd.sharedAds().getOaidVersion())) {
                BeiZis.setOaidVersion(TBVivaAd.sharedAds().getOaidVersion());
            }

            // Each override returns false when its permission is missing, so the SDK is refused
            // that data even if the controller's default would allow it.
            BeiZis.init(context, appid, new BeiZiCustomController() {
                @Override
                public boolean isCanUseLocation() {
                    if (isUseLocation(context))
                        return super.isCanUseLocation();
                    else {
                        return false;
                    }
                }

                @Override
                public boolean isCanUsePhoneState() {
                    if (isUsePhoneState(context))
                        return super.isCanUsePhoneState();
                    else {
                        return false;
                    }
                }

                @Override
                public boolean isCanUseWifiState() {
                    if (isUseWifiState(context))
                        return super.isCanUseWifiState();
                    else {
                        return false;
                    }
                }
            });
            // Success is reported as soon as BeiZis.init returns without throwing.
            callInitSuccess();
        } catch (Throwable e) {
            e.printStackTrace();
            // Throwable is caught, so errors as well as exceptions become the adapter-load error
            // code with the throwable's message.
            callInitFail(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),e.getMessage());
        }
    }

    /**
     * Either coarse or fine location being granted is enough; checkCallingOrSelfPermission accepts
     * a grant held by the calling process or by this app.
     */
    public boolean isUseLocation(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public boolean isUsePhoneState(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public boolean isUseWifiState(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @Override
    public void notifyPrivacyStatusChange() {
        try {
            // Only switching personalization off is passed to the SDK; turning it back on sends
            // nothing here.
            if (!TBVivaAd.sharedAds().isPersonalizedAdvertisingOn()) {
                BeiZis.setSupportPersonalized(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
