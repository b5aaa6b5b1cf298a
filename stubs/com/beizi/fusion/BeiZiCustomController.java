/*
 * Stand-in for the BeiZi/AdScope ad network SDK (com.beizi.fusion): what the host lets the SDK use. By
 * default everything is allowed; a host overrides to refuse.
 */
package com.beizi.fusion;

public class BeiZiCustomController {
    public boolean isCanUseLocation() { return true; }
    public boolean isCanUsePhoneState() { return true; }
    public boolean isCanUseWifiState() { return true; }
}
