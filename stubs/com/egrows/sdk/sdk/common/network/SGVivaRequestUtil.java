/*
 * Stand-in for the common library's SGVivaRequestUtil (com.egrows.sdk, not available here): a reachability
 * check that does not block (called on the main thread): a host name and a connected network.
 */
package com.egrows.sdk.sdk.common.network;

import android.text.TextUtils;

import com.egrows.sdk.sdk.common.ClientMetadata;

public final class SGVivaRequestUtil {
    private SGVivaRequestUtil() {
    }

    public static boolean isConnection(String host) {
        ClientMetadata cm = ClientMetadata.getInstance();
        return !TextUtils.isEmpty(host) && cm != null && cm.isNetworkConnected(host);
    }
}
