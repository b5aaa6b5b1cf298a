/*
 * Stand-in for the common library's Networking (com.egrows.sdk, not available here): hands out the started
 * request queue once ClientMetadata is set up, null before.
 */
package com.egrows.sdk.sdk.common.network;

import com.egrows.sdk.sdk.common.ClientMetadata;

public final class Networking {
    private static SGVivaRequestQueue sQueue;

    private Networking() {
    }

    public static synchronized SGVivaRequestQueue getRequestQueue() {
        if (sQueue == null && ClientMetadata.getInstance() != null) {
            sQueue = new SGVivaRequestQueue();
            sQueue.start();
        }
        return sQueue;
    }
}
