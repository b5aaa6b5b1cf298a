/*
 * Stand-in for the device-id (OAID) SDK's callback interface (com.bun.miitmdid, not available here).
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
