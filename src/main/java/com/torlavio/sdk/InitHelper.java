/*
 * Holds one static callback that MARCocosActivity runs when SDK init first finishes.
 */
package com.torlavio.sdk;

public class InitHelper {

    public static InitListener initListener;

    public static void setInitListener(InitListener initListener) {
        InitHelper.initListener = initListener;
    }

    interface InitListener {
        void onFinish();
    }

}
