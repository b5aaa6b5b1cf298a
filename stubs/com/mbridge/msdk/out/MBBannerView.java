/*
 * Stand-in for the Mintegral ad SDK (com.mbridge.msdk): banner view. Fill as in MBAdHandler; a fill shows a
 * plain coloured placeholder (with a close mark when allowed). Filled and in a window, it reports the
 * impression once, later on the main looper; a click on it reports the click, one on the mark the close.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mbridge.msdk.MBAdHandler;

public class MBBannerView extends FrameLayout {
    private Ad ad;
    private BannerAdListener listener;
    private boolean closeButton, filled, impressed;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) { ad = new Ad(unitId); }
    public void setRefreshTime(int seconds) { }
    public void setAllowShowCloseBtn(boolean allow) { closeButton = allow; }
    public void setBannerAdListener(BannerAdListener listener) { this.listener = listener; }
    public void load() { ad.start(false, null); }
    public void loadFromBid(String token) { ad.start(true, token); }
    public void release() { ad.release(); }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        impress();
    }

    private void impress() {
        if (filled && !impressed && isAttachedToWindow()) {
            impressed = true;
            ad.impression();
        }
    }

    private class Ad extends MBAdHandler {
        Ad(String unitId) {
            super(unitId);
        }

        void start(boolean fromBid, String token) { load(fromBid, token); }
        void impression() { post(() -> listener.onLogImpression(ids)); }
        void release() { stop(); }

        @Override
        protected void onFill() {
            TextView view = new TextView(getContext());
            view.setText("Banner ad " + unitId);
            view.setBackgroundColor(Color.LTGRAY);
            view.setOnClickListener(v -> listener.onClick(ids));
            addView(view, new LayoutParams(-1, -1));
            if (closeButton) {
                TextView close = new TextView(getContext());
                close.setText("x");
                close.setOnClickListener(v -> { removeAllViews(); listener.onCloseBanner(ids); });
                addView(close, new LayoutParams(-2, -2, Gravity.END));
            }
            filled = true;
            listener.onLoadSuccessed(ids);
            impress();
        }

        @Override
        protected void onNoFill(String error) {
            listener.onLoadFailed(ids, error);
        }
    }
}
