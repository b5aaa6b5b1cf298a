/* Stand-in for the Mintegral ad SDK (com.mbridge.msdk): native ads, as NativeHandlerBase. */
package com.mbridge.msdk.out;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MBNativeHandler extends NativeHandlerBase {
    public MBNativeHandler(Map<String, Object> properties, Context context) {
        super(properties);
    }

    /**
     * Drops placementId, which the real SDK's property map also carries.
     */
    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void load() { load(false, null); }
    public void release() { stop(); }
}
