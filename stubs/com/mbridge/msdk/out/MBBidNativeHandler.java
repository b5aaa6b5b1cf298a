/* Stand-in for the Mintegral ad SDK (com.mbridge.msdk): native ads loaded from a bid token, as NativeHandlerBase. */
package com.mbridge.msdk.out;

import android.content.Context;

import java.util.Map;

public class MBBidNativeHandler extends NativeHandlerBase {
    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        super(properties);
    }

    public void bidLoad(String token) { load(true, token); }
    public void bidRelease() { stop(); }
}
