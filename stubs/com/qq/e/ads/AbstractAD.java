/*
 * Stand-in for the GDT (Tencent) ad network SDK, com.qq.e, which cannot be had here: what its ads share.
 * No network: a load answers later on the main looper, with a fill when GDTAdSdk.init ran and the
 * placement id (posId) is not empty, else with an AdError. The eCPM is the number that ends the posId
 * ("gdt_inters_25" bids 25, 0 when it ends in no digit). A click on an ad whose app set a
 * DownloadConfirmListener asks it to confirm the app's download; no download starts here.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractAD {
    protected final Activity activity;
    protected final String posId;
    protected boolean loaded;
    private DownloadConfirmListener downloadConfirmListener;

    protected AbstractAD(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    protected void fetch() {
        loaded = false;
        load(posId, () -> { loaded = true; onFill(); }, this::onNoFill);
    }

    protected abstract void onFill();

    protected abstract void onNoFill(AdError error);

    /** Reports a click, then asks for the download confirmation when the app wants one. */
    protected void click(Runnable onClicked) {
        onClicked.run();
        if (downloadConfirmListener != null) {
            downloadConfirmListener.onDownloadConfirm(activity, 0, "app of " + posId, new DownloadConfirmCallBack() {
                public void onConfirm() { }
                public void onCancel() { }
            });
        }
    }

    public int getECPM() { return priceOf(posId); }
    public void setBidECPM(int price) { }
    public void setDownloadConfirmListener(DownloadConfirmListener listener) { downloadConfirmListener = listener; }
    /**
     * Empty here, although the real SDK reports the bidding outcome to its servers.
     */
    public void sendWinNotification(Map<String, Object> info) { }
    public void sendLossNotification(Map<String, Object> info) { }

    /** Answers a load of posId later on the main looper. */
    public static void load(String posId, Runnable onFill, Consumer<AdError> onNoFill) {
        post(() -> {
            if (!GDTAdSdk.isInitialized()) onNoFill.accept(new AdError(6000, "SDK not initialized, 详细码：6000"));
            else if (TextUtils.isEmpty(posId)) onNoFill.accept(new AdError(5004, "no ad: empty posId, 详细码：5004"));
            else onFill.run();
        });
    }

    /** Posts each step to the main looper, in order. */
    public static void post(Runnable... steps) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable step : steps) handler.post(step);
    }

    public static int priceOf(String posId) {
        Matcher m = Pattern.compile("(\\d{1,6})$").matcher(posId == null ? "" : posId);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }
}
