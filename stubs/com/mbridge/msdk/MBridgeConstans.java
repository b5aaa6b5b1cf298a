/* Stand-in for the Mintegral ad SDK (com.mbridge.msdk): constants. */
package com.mbridge.msdk;

public class MBridgeConstans {
    public static final String PLACEMENT_ID = "placement_id";
}
