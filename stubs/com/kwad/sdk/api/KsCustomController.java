/*
 * Stand-in for the Kuaishou ad network SDK (com.kwad.sdk.api): the app's say over what device data the SDK
 * may read. The base answers allow, and give no location or IMEI.
 */
package com.kwad.sdk.api;

import android.location.Location;

public abstract class KsCustomController {
    public boolean canReadLocation() { return true; }
    public Location getLocation() { return null; }
    public boolean canUseNetworkState() { return true; }
    public String getImei() { return null; }
    public boolean canUsePhoneState() { return true; }
    public boolean canUseStoragePermission() { return true; }
}
