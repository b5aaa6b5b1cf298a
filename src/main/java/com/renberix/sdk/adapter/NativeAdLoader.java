/*
 * Loads native ads from the network SDK for a custom native adapter and hands them to a
 * LoadListener as mediation-level data objects. startLoad builds a request from the slot, the
 * adapter's user id and an optional load id, attaches a load listener, then starts the load in one
 * of three ways chosen by the adapter's bidding type. Results land in the ads list, which each new
 * load empties and which getAds and hasAds expose. reportWin and reportLoss forward bid outcomes
 * to the same unified ad object, and release destroys it, after which both do nothing.
 */
package com.renberix.sdk.adapter;

import android.text.TextUtils;

import com.vivasg.sdk.SGVivaAdError;
import com.vivasg.sdk.natives.SGVivNativeData;
import com.vivasg.sdk.natives.SGVivNativeRequest;
import com.vivasg.sdk.natives.SGVivNativeUnified;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.natives.TBVivaNativeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdLoader extends BaseNativeLoader {
    private LoadListener listener;
    private TBVivaCustomNativeAdapter adapter;
    /**
     * Holds wrappers from the current load; startLoad empties it before each new request.
     */
    private List<TBVivaNativeData> ads = new ArrayList<>();
    /**
     * Set by startLoad and nulled by release; reportWin and reportLoss check it before use.
     */
    private SGVivNativeUnified unifiedAd;

    public NativeAdLoader(TBVivaCustomNativeAdapter adapter,LoadListener listener){
        this.adapter = adapter;
        this.listener = listener;
    }
    public void startLoad(String slot,Map<String,Object> infos,Map<String,Object> biddingInfos){

        try {
            ads.clear();
            SGVivNativeRequest request = new SGVivNativeRequest(slot,adapter.getUserId(),infos);
            // The load id goes in as an ext option only when non-empty; otherwise no ext options
            // are set on the request here.
            if (!TextUtils.isEmpty(adapter.getLoadId())) {
                Map<String, Object> extOption = new HashMap<>();
                extOption.put("loadId", adapter.getLoadId());
                request.setExtOptions(extOption);
            }
            unifiedAd = new SGVivNativeUnified(request);
            unifiedAd.setNativeAdLoadListener(new SGVivNativeUnified.SGVivaNativeAdLoadListener() {
                // Network load errors are passed on with the network's own code and message.
                @Override
                public void onAdError(SGVivaAdError sgVivaAdError, String placementId) {
                    if(listener != null){
                        listener.onLoadFail(new TBVivaAdapterError(sgVivaAdError.getErrorCode(),sgVivaAdError.getMessage()));
                    }
                }

                @Override
                public void onAdLoad(List<SGVivNativeData> list, String placementId) {
                    // Each entry is wrapped with the same adapter, so clicks and exposures from
                    // any wrapper report through it; for example two entries give the listener a
                    // list of two wrappers in network order, plus the unified ad's eCPM.
                    if(list != null && !list.isEmpty()){
                        for(int i=0;i<list.size();i++){
                            SGVivNativeData data = list.get(i);
                            NativeAdWrapper wrapper = new NativeAdWrapper(adapter, data);
                            ads.add(wrapper);
                        }
                        if(listener != null){
                            listener.onLoadSuccess(ads,unifiedAd.getEcpm());
                        }
                    }else{
                        // A null or empty list counts as a load failure with the adapter-load
                        // code, not as a success with no ads.
                        if(listener != null){
                            TBVivaAdapterError error = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),"list is null or size be 0 " + placementId);
                            listener.onLoadFail(error);
                        }
                    }
                }
            });
            // 根据竞价类型加载广告
            int biddingType = adapter.getBiddingType();
            // Type 0 loads from the adapter's response string and never reads biddingInfos; type 1
            // reads bidFloor from biddingInfos, so a null map there throws and lands in the catch
            // below; any other value loads the adapter's ad count with no floor.
            if (biddingType == 0) {
                unifiedAd.loadAd(adapter.getHbResponseStr());
            } else if (biddingType == 1) {
                Object bidFloorObj = biddingInfos.get("bidFloor");
                if (bidFloorObj != null) {
                    // bidFloor must be an Integer when present; any other type throws
                    // ClassCastException, which the catch reports as a load failure.
                    unifiedAd.setBidFloor((Integer) bidFloorObj);
                }
                unifiedAd.setCurrency("CNY");
                unifiedAd.loadAd(adapter.getAdCount());
            } else {
                unifiedAd.loadAd(adapter.getAdCount());
            }
        } catch (Throwable e) {
            if(listener != null){
                listener.onLoadFail(new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),e.getMessage()));
            }
        }
    }
    /**
     * Does nothing before the first startLoad or after release.
     */
    public void reportWin(Map<String,Object> infos){
        if(unifiedAd != null){
            unifiedAd.sendWinNotificationWithInfo(infos);
        }
    }
    /**
     * True once the current load has added at least one wrapper.
     */
    public boolean hasAds(){
        return ads.size() > 0;
    }
    public void release() {
        if(unifiedAd != null){
            unifiedAd.destroy();
            unifiedAd = null;
        }
    }
    public void reportLoss(Map<String,Object> infos){
        if (unifiedAd != null){
            unifiedAd.sendLossNotificationWithInfo(infos);
        }
    }
    /**
     * Returns the live field, not a copy, so the next startLoad clears it for every holder.
     */
    public List<TBVivaNativeData> getAds(){
        return ads;
    }
}
