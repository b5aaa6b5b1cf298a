/*
 * Connects the Tencent GDT ad SDK to the renberix custom-adapter framework. It initializes the SDK
 * from a server-supplied app id, copies the host's personalized-ads switch into GDT's global
 * setting, and builds the buyer-id and sdk-info token used for bidding. It also holds state shared
 * with the format adapters in this package: a static download-confirmation listener, and a helper
 * that pulls a numeric detail code out of GDT error messages.
 */
package com.renberix.vivagd;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.managers.status.SDKStatus;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GDTAdapterProxy extends TBVivaCustomAdapterProxy {

    /**
     * These are the keys of the token map returned by getBiddingToken.
     */
    private String BUYER_ID =  "buyer_id";
    private String SDK_INFO =  "sdk_info";

    /**
     * 配置 apk 下载弹窗
     */
    public static final DownloadConfirmListener DOWNLOAD_CONFIRM_LISTENER = new DownloadConfirmListener() {
        @Override
        public void onDownloadConfirm(Activity activity, int flags, String appInfo, DownloadConfirmCallBack downloadConfirmCallBack) {
            // A failure while building or showing the dialog is logged and answered as a cancel.
            try {
                GDTDownloadDialog dialog = new GDTDownloadDialog(activity, appInfo, downloadConfirmCallBack);
                //如果是安装确认
                if ((flags & 0x100) != 0) {
                    dialog.setInstallTip();
                }
                dialog.show();
            } catch (Throwable e) {
                SGVivaLog.e(" show DownloadApkConfirmDialogWebView fail", e);
                downloadConfirmCallBack.onCancel();
            }
        }
    };


    /**
     * Returns the digits that follow the detail-code label in a GDT error message, allowing spaces
     * between the label and the digits, so "...详细码：  1234" gives "1234". A null or empty message,
     * a message with no match, or any regex failure returns the empty string, so callers never
     * receive null.
     */
    public static String getDetailCode(String msg) {
        try {
            if (!TextUtils.isEmpty(msg)) {
                Pattern p = Pattern.compile("详细码：[\\ ]*(\\d+)");
                Matcher m = p.matcher(msg);
                if (m.find()) {
                    return m.group(1);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return "";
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
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            // A missing serverExtras map throws inside the try and leads to a null result, the
            // same as a placement for which GDT returns no sdk info.
            String placementId = (String) serverExtras.get("placementId");
            SGVivaLog.i(getClass().getSimpleName() + " getBiddingToken:" + placementId);

            String buyerId = GDTAdSdk.getGDTAdManger().getBuyerId(null);
            String sdkInfo = GDTAdSdk.getGDTAdManger().getSDKInfo(placementId);
            // Both values must be non-empty; if either is empty, no token is built and null is
            // returned.
            if (!TextUtils.isEmpty(buyerId) && !TextUtils.isEmpty(sdkInfo)) {
                Map<String, String> biddingMaps = new HashMap<>();
                biddingMaps.put(BUYER_ID, buyerId);
                biddingMaps.put(SDK_INFO, sdkInfo);
                return biddingMaps;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String getNetworkSdkVersion() {
        return SDKStatus.getSDKVersion();
    }

    @Override
    public void initializeADN(Context context, Map<String, Object> serverExtras) {
        //根据个性化广告开关设置广点通个性化状态
        try {
            boolean isPersonalizedAd = TBVivaAd.sharedAds().isPersonalizedAdvertisingOn();
            // Personalization on maps to state 0 and off maps to 1. The state is applied before
            // the app id is checked, so it takes effect even when initialization then fails.
            GlobalSetting.setPersonalizedState(isPersonalizedAd ? 0 : 1);

            String appid = (String) (serverExtras.get("appId"));

            SGVivaLog.i(getClass().getSimpleName() + " initializeADN:" + appid);
            // An absent or empty appId reports an init failure with the adapter-load error code
            // and never calls GDTAdSdk.init.
            if (!TextUtils.isEmpty(appid)) {
                GDTAdSdk.init(context, appid);
                callInitSuccess();
            } else {
                int code = TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode();
                String msg = "appId is null";
                callInitFail(code, msg);
            }
        } catch (Throwable e) {
            // Any throwable becomes an init failure that carries the throwable's message,
            // including a ClassCastException when appId is not a String.
            int errorCode = TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode();
            String errorMsg = "init vivagd fail " + e.getMessage();
            callInitFail(errorCode, errorMsg);
        }
    }

    @Override
    public void notifyPrivacyStatusChange() {
        //设置广点通个性化广告是否开启。
        boolean isPersonalizedAd = TBVivaAd.sharedAds().isPersonalizedAdvertisingOn();
        // Re-applies the same 0/1 mapping as initializeADN whenever the host's privacy status
        // changes.
        GlobalSetting.setPersonalizedState(isPersonalizedAd ? 0 : 1);
    }
}
