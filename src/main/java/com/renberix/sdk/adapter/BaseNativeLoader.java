package com.renberix.sdk.adapter;

import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.natives.TBVivaNativeData;

import java.util.List;

/**
 Base for native ad loaders; loaded ads are returned as a List of TBVivaNativeData
 */


public abstract class BaseNativeLoader {

    /**
     * Ad Interface Listener
     */
    public interface LoadListener {

        /**Load success callback with the ads and their price**/
        void onLoadSuccess(List<TBVivaNativeData> dataList, String price);
        /**Load failure callback**/

        void onLoadFail(TBVivaAdapterError error);
    }

}
