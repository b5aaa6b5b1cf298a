/*
 * Stand-in for the Pangle/TT ad network SDK (com.bytedance.sdk.openadsdk): holder of the dislike callback.
 * The stand-in has no dislike dialog, so the callback is never called.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onShow();
    }
}
