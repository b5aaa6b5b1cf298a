/*
 * Stand-in for the Mintegral ad SDK (com.mbridge.msdk): splash. Fill as in MBAdHandler; a splash preloaded
 * from a token is ready for that token only. show adds a plain placeholder view to the container, then
 * reports show, click and dismiss (removing the view) later on the main looper.
 */
package com.mbridge.msdk.out;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mbridge.msdk.MBAdHandler;

public class MBSplashHandler extends MBAdHandler {
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private String token;

    public MBSplashHandler(String placementId, String unitId) {
        super(unitId);
    }

    public MBSplashHandler(String placementId, String unitId, boolean canSkip, int countDownSeconds) {
        super(unitId);
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) { loadListener = listener; }
    public void setSplashShowListener(MBSplashShowListener listener) { showListener = listener; }
    public void preLoad() { token = null; load(false, null); }
    public void preLoadByToken(String token) { this.token = token; load(true, token); }
    public boolean isReady() { return ready() && token == null; }
    public boolean isReady(String token) { return ready() && !TextUtils.isEmpty(token) && token.equals(this.token); }
    public void show(ViewGroup container, String token) { show(container, isReady(token)); }
    public void show(ViewGroup container) { show(container, isReady()); }
    public void onDestroy() { stop(); }

    private void show(ViewGroup container, boolean ready) {
        if (!ready || container == null) {
            post(() -> showListener.onShowFailed(ids, "ad not ready or no container"));
            return;
        }
        TextView view = new TextView(container.getContext());
        view.setText("Splash ad " + unitId);
        view.setBackgroundColor(Color.DKGRAY);
        container.addView(view, new ViewGroup.LayoutParams(-1, -1));
        show(null, () -> showListener.onShowSuccessed(ids), () -> showListener.onAdClicked(ids),
                () -> { container.removeView(view); showListener.onDismiss(ids, 0); });
    }

    @Override
    protected void onFill() {
        loadListener.onLoadSuccessed(ids, 0);
    }

    @Override
    protected void onNoFill(String error) {
        loadListener.onLoadFailed(ids, error, 0);
    }
}
