/*
 * Stand-in for the device-id (OAID) SDK's supplier interface (com.bun.miitmdid, not available here).
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
