/* Stand-in for the GDT ad network SDK (com.qq.e): its version. */
package com.qq.e.comm.managers.status;

public class SDKStatus {
    public static String getSDKVersion() { return "4.0.0"; }
}
