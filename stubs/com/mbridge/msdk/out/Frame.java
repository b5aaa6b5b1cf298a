/* Stand-in for the Mintegral ad SDK (com.mbridge.msdk): native ad frames (never sent by this stand-in). */
package com.mbridge.msdk.out;

public class Frame {
}
