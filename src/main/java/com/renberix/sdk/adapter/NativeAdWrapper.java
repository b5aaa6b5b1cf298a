/*
 * Adapts one network native ad entry to the mediation data interface, so the mediation layer can
 * bind views, play media and read creative fields without touching network types. The bind methods
 * hand views to the network entry and install bridge listeners that forward media and interaction
 * events to the listeners set through setMediaListener and setInteractionListener, and report
 * clicks, exposures, detail pages and show errors through the owning adapter. Those listeners are
 * read when each event fires, so setting them after binding still takes effect. Getters return
 * network values, with defaults when the entry is absent.
 */
package com.renberix.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vivasg.sdk.SGVivaAdError;
import com.vivasg.sdk.natives.NativeADEventListener;
import com.vivasg.sdk.natives.SGVivNativeData;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.natives.TBVivaNativeContainer;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.natives.TBVivaNativeRender;

import java.util.List;

public class NativeAdWrapper implements TBVivaNativeData {
    private TBVivaCustomNativeAdapter adapter;
    private SGVivNativeData nativeData;
    /**
     * Null until setMediaListener is called; media events arriving before then are dropped.
     */
    private TBVivaNativeData.NativeADMediaListener mediaListener;
    /**
     * Null until setInteractionListener is called; interaction events then reach only the adapter.
     */
    private TBVivaNativeData.NativeAdInteractionListener interactionListener;
    /**
     * Alias of this for the anonymous listeners below, where this would mean the listener itself;
     * passed to the adapter so it knows which ad fired.
     */
    private TBVivaNativeData self = this;
    public NativeAdWrapper(TBVivaCustomNativeAdapter adapter, SGVivNativeData nativeData){
        this.adapter = adapter;
        this.nativeData = nativeData;
    }
    /**
     * imageViews must not be null; an empty list skips binding, and the Context argument is not
     * passed on.
     */
    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int defaultImageRes) {
        if(nativeData != null && !imageViews.isEmpty()){
            nativeData.bindImageViews(imageViews,defaultImageRes);
        }
    }

    @Override
    public void bindMediaView(Context context, ViewGroup viewGroup) {
       if(nativeData != null){
           // Each video event is forwarded unchanged to mediaListener, looked up at the moment the
           // event fires.
           nativeData.bindMediaView(viewGroup,new SGVivNativeData.NativeADMediaListener() {
               @Override
               public void onVideoCompleted() {
                   if(mediaListener != null){
                       mediaListener.onVideoCompleted();
                   }
               }

               @Override
               public void onVideoError(SGVivaAdError sgVivaAdError) {
                   if(mediaListener != null){
                       // The listener receives the ERROR_AD_PLAY constant with its message set to
                       // the network error's toString text.
                       TBVivaError error = TBVivaError.ERROR_AD_PLAY;
                       error.setMessage(sgVivaAdError.toString());
                       mediaListener.onVideoError(error);
                   }
               }

               @Override
               public void onVideoLoad() {
                   if(mediaListener != null){
                       mediaListener.onVideoLoad();
                   }
               }

               @Override
               public void onVideoPause() {
                   if(mediaListener != null){
                       mediaListener.onVideoPause();
                   }
               }

               @Override
               public void onVideoResume() {
                   if(mediaListener != null){
                       mediaListener.onVideoResume();
                   }
               }

               @Override
               public void onVideoStart() {
                   if(mediaListener != null){
                       mediaListener.onVideoStart();
                   }
               }
           });
       }
    }

    @Override
    public void bindViewForInteraction(Context context, View container, List<View> clickViews, List<View> creativeViews, View extraView) {
        if(nativeData != null){
            nativeData.bindViewForInteraction(container, clickViews, creativeViews, extraView, new NativeADEventListener() {
                @Override
                public void onAdClicked() {
                    // The interaction listener is told only when an adapter is present too, since
                    // it needs the adapter's ad info; the adapter is then notified with this
                    // wrapper whether or not a listener exists.
                    if(interactionListener != null && adapter != null){
                        interactionListener.onADClicked(adapter.getAdInFo());
                    }
                    if(adapter != null){
                        adapter.callNativeAdClick(self);
                    }
                }

                // Closing the detail page is not forwarded anywhere.
                @Override
                public void onAdDetailDismiss() {

                }

                // Opening the detail page goes only to the adapter, never to the interaction
                // listener.
                @Override
                public void onAdDetailShow() {
                    if(adapter != null){
                        adapter.callNativeAdLangPageShow(self);
                    }

                }

                @Override
                public void onAdError(SGVivaAdError sgVivaAdError) {
                    // The listener gets the adapter-play constant carrying the network message,
                    // while the adapter gets a new adapter error with the network's code and
                    // message.
                    if(interactionListener != null && adapter != null){
                        TBVivaError error = TBVivaError.ERROR_AD_ADAPTER_PLAY;
                        error.setMessage(sgVivaAdError.getMessage());
                        interactionListener.onADError(adapter.getAdInFo(),error);
                    }

                    if(adapter != null){
                        TBVivaAdapterError adapterError = new TBVivaAdapterError(sgVivaAdError.getErrorCode(),sgVivaAdError.getMessage());
                        adapter.callNativeAdShowError(adapterError);
                    }
                }

                @Override
                public void onAdExposed() {
                    // Exposure follows the same order as clicks: listener first, then the adapter
                    // with this wrapper.
                    if(interactionListener != null && adapter != null){
                        interactionListener.onADExposed(adapter.getAdInFo());
                    }

                    if(adapter != null){
                        adapter.callNativeAdShow(self);
                    }
                }
            });
        }
    }

    @Override
    public void connectAdToView(Activity activity, TBVivaNativeContainer tbVivaNativeContainer, TBVivaNativeRender tbVivaNativeRender) {
        // The render builds a view for the mapped pattern type and fills it from this wrapper
        // before it is attached; with no render nothing happens, and with no container the view is
        // filled but not attached.
        if(tbVivaNativeRender != null){
            View view = tbVivaNativeRender.createView(activity, getAdPatternType());
            tbVivaNativeRender.renderAdView(view, this);
            if (tbVivaNativeContainer != null) {
                // Clearing the container first leaves only this ad's view in it.
                tbVivaNativeContainer.removeAllViews();
                tbVivaNativeContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Releases only the network entry; the adapter and listeners stay referenced.
     */
    @Override
    public void destroy() {
        if(nativeData != null){
            nativeData.destroy();
        }
    }

    /**
     * No ad-choice view is provided.
     */
    @Override
    public View getAdChoice() {
        return null;
    }

    @Override
    public Bitmap getAdLogo() {
        if(nativeData != null){
            return nativeData.getAdLogo();
        }
        return null;
    }

    /**
     * Returns 0 both when there is no entry and for any network type outside 1 to 3.
     */
    @Override
    public int getAdPatternType() {
        if(nativeData == null){
            return 0;
        }
        // maps the network's pattern type to the mediation pattern type
        switch (nativeData.getAdPatternType()){
            // For example network type 1 becomes 4, types 2 and 3 keep their values, and anything
            // else becomes 0.
            case 1:
                return 4;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 0;
        }

    }

    @Override
    public String getCTAText() {
        // Unlike title and description, a null or empty CTA text from the network is normalised to
        // an empty string.
        if(nativeData != null && !TextUtils.isEmpty(nativeData.getCTAText())){
            return nativeData.getCTAText();
        }
        return "";
    }

    /**
     * A null description from the network passes through; the empty string only covers a missing
     * entry.
     */
    @Override
    public String getDesc() {
        if(nativeData != null){
            return nativeData.getDesc();
        }
        return "";
    }

    @Override
    public View getExpressAdView() {
        return null;
    }

    @Override
    public String getIconUrl() {
        if(nativeData != null){
            return nativeData.getIconUrl();
        }
        return "";
    }

    @Override
    public int getInteractionType() {
        return 0;
    }

    /**
     * The network id is the adapter's channel id, or 0 without an adapter.
     */
    @Override
    public int getNetworkId() {
        if(adapter != null){
            return adapter.getChannelId();
        }
        return 0;
    }

    @Override
    public String getTitle() {
        if(nativeData != null){
            return nativeData.getTitle();
        }
        return "";
    }

    @Override
    public boolean isExpressAd() {
        return false;
    }

    @Override
    public boolean isNativeDrawAd() {
        return false;
    }

    @Override
    public void pauseVideo() {
        if(nativeData != null){
            nativeData.pauseVideo();
        }
    }

    /**
     * No render step is performed here; connectAdToView drives rendering through the render
     * object.
     */
    @Override
    public void render() {

    }

    @Override
    public void resumeVideo() {
        if(nativeData != null){
            nativeData.resumeVideo();
        }
    }

    @Override
    public void setDislikeInteractionCallback(Activity activity, TBVivaNativeData.DislikeInteractionCallback callback) {
        if(nativeData != null){
            // Dislike events are forwarded one to one; a null callback is tolerated and simply
            // drops them.
            nativeData.setDislikeInteractionCallback(activity, new SGVivNativeData.DislikeInteractionCallback() {
                @Override
                public void onCancel() {
                    if(callback != null){
                        callback.onCancel();
                    }
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    if(callback != null){
                        callback.onSelected(position,value,enforce);
                    }
                }

                @Override
                public void onShow() {
                    if(callback != null){
                        callback.onShow();
                    }
                }
            });
        }
    }


    /**
     * Download listeners are accepted and dropped, so no download progress is reported from this
     * wrapper.
     */
    @Override
    public void setDownloadListener(TBVivaNativeData.AppDownloadListener appDownloadListener) {

    }

    /**
     * A null argument keeps any earlier listener, so this setter cannot clear it.
     */
    @Override
    public void setInteractionListener(TBVivaNativeData.NativeAdInteractionListener nativeAdInteractionListener) {
        if(nativeAdInteractionListener != null){
            this.interactionListener = nativeAdInteractionListener;
        }
    }

    /**
     * Same rule as setInteractionListener: null leaves the current media listener in place.
     */
    @Override
    public void setMediaListener(TBVivaNativeData.NativeADMediaListener nativeADMediaListener) {
        if(nativeADMediaListener != null){
            this.mediaListener = nativeADMediaListener;
        }
    }

    @Override
    public void startVideo() {
        if(nativeData != null){
            nativeData.startVideo();
        }
    }

    @Override
    public void stopVideo() {
        if(nativeData != null){
            nativeData.stopVideo();
        }
    }
}
