/*
 * Stand-in for the Pangle/TT ad network SDK (com.bytedance.sdk.openadsdk): a template-rendered draw ad, a
 * vertical video (image mode 15) opening a landing page (interaction type 3). Its view is a coloured
 * TextView; render() reports, later on the main looper, render success at the slot's size, then show and
 * video start; a tap on the view reports a click.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class TTNativeExpressAd extends TTAdBase {
    private ExpressAdInteractionListener listener;
    private ExpressVideoAdListener videoListener;
    private TextView view;

    TTNativeExpressAd(Context context, AdSlot slot) {
        super(context, slot);
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setVideoAdListener(ExpressVideoAdListener listener) { videoListener = listener; }
    public void setCanInterruptVideoPlay(boolean can) { }
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) { this.listener = listener; }
    public int getImageMode() { return 15; }
    public int getInteractionType() { return 3; }
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) { }
    public void setDownloadListener(TTAppDownloadListener listener) { }
    public void destroy() { listener = null; videoListener = null; }

    public View getExpressAdView() {
        if (view == null) {
            view = new TextView(context);
            view.setText("TT draw " + slot.codeId);
            view.setBackgroundColor(Color.DKGRAY);
            view.setOnClickListener(v -> { if (listener != null) listener.onAdClicked(v, getInteractionType()); });
        }
        return view;
    }

    public void render() {
        View v = getExpressAdView();
        post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(v, slot.width, slot.height);
                listener.onAdShow(v, getInteractionType());
            }
            if (videoListener != null) videoListener.onVideoAdStartPlay();
        });
    }
}
