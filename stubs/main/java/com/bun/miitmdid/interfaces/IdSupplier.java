// Stand-in for the MSA OAID SDK's identifier holder (com.bun.miitmdid.interfaces.IdSupplier), a vendor
// device-identifier SDK shipped as a local aar that cannot be had here.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();
}
