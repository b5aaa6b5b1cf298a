/* Stand-in for the Mintegral ad SDK (com.mbridge.msdk): the ids a callback names (the callers read none). */
package com.mbridge.msdk.out;

public class MBridgeIds {
}
