/*
 * Stand-in for the Pangle/TT ad network SDK (com.bytedance.sdk.openadsdk): the ad loader. Each load answers
 * later on the main looper: an error before TTAdSdk.init or for an empty code id, else the slot's count of
 * ads (full screen: loaded, then cached).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

/**
 * Unlike the Pangle SDK, which fetches ads over the network and can answer with no fill, each load
 * here posts to the main looper and, after TTAdSdk.init and given a non-empty code id, always
 * builds the slot's adCount ads.
 */
public class TTAdNative {
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        load(slot, TTFullScreenVideoAd::new, listener::onError, ads -> {
            listener.onFullScreenVideoAdLoad(ads.get(0));
            listener.onFullScreenVideoCached(ads.get(0));
        });
    }

    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        load(slot, TTNativeExpressAd::new, listener::onError, listener::onNativeExpressAdLoad);
    }

    public void loadDrawFeedAd(AdSlot slot, DrawFeedAdListener listener) {
        load(slot, TTDrawFeedAd::new, listener::onError, listener::onDrawFeedAdLoad);
    }

    private <T> void load(AdSlot slot, BiFunction<Context, AdSlot, T> make, BiConsumer<Integer, String> fail, Consumer<List<T>> fill) {
        TTAdBase.post(() -> {
            if (!TTAdSdk.isInitSuccess()) {
                fail.accept(40000, "sdk not initialised");
            } else if (TextUtils.isEmpty(slot.codeId)) {
                fail.accept(20001, "no fill: empty code id");
            } else {
                List<T> ads = new ArrayList<>();
                for (int i = 0; i < slot.adCount; i++) ads.add(make.apply(context, slot));
                fill.accept(ads);
            }
        });
    }
}
