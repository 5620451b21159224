// Stand-in for the MSA OAID SDK's listener (com.bun.miitmdid.interfaces.IIdentifierListener), a vendor
// device-identifier SDK shipped as a local aar that cannot be had here.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    /** Called with the identifiers once the device's identifier service answered. */
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
