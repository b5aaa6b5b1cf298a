/* Stand-in for the Mintegral ad SDK (com.mbridge.msdk): a two-state setting. */
package com.mbridge.msdk.out;

public enum MBMultiStateEnum {
    positive, negative
}
