/*
 * Stand-in for the Mintegral ad SDK (com.mbridge.msdk): advanced (express) native ad. Fill as in
 * MBAdHandler; a fill makes a plain coloured placeholder view group of the size set, with a close mark.
 * Once in a window it reports the impression later on the main looper; a click on it reports the click,
 * one on the mark the close. The play and close-button settings are taken and not used.
 */
package com.mbridge.msdk.out;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mbridge.msdk.MBAdHandler;

public class MBNativeAdvancedHandler extends MBAdHandler {
    private final Activity activity;
    private NativeAdvancedAdListener listener;
    private FrameLayout view;
    private int width = -1, height = -2;

    public MBNativeAdvancedHandler(Activity activity, String placementId, String unitId) {
        super(unitId);
        this.activity = activity;
    }

    public void setNativeViewSize(int width, int height) { this.width = width; this.height = height; }
    public void autoLoopPlay(int policy) { }
    public void setPlayMuteState(int state) { }
    public void setCloseButtonState(MBMultiStateEnum state) { }
    public void setAdListener(NativeAdvancedAdListener listener) { this.listener = listener; }
    public ViewGroup getAdViewGroup() { return view; }
    public void onResume() { }
    public void onPause() { }
    public void load() { load(false, null); }
    public void loadByToken(String token) { load(true, token); }
    public void release() { stop(); }

    @Override
    protected void onFill() {
        view = new FrameLayout(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        TextView ad = new TextView(activity);
        ad.setText("Native ad " + unitId);
        ad.setBackgroundColor(Color.LTGRAY);
        ad.setOnClickListener(v -> listener.onClick(ids));
        view.addView(ad, new FrameLayout.LayoutParams(-1, -1));
        TextView close = new TextView(activity);
        close.setText("x");
        close.setOnClickListener(v -> listener.onClose(ids));
        view.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.END));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                post(() -> listener.onLogImpression(ids));
            }

            @Override
            public void onViewDetachedFromWindow(View v) { }
        });
        listener.onLoadSuccessed(ids);
    }

    @Override
    protected void onNoFill(String error) {
        listener.onLoadFailed(ids, error);
    }
}
