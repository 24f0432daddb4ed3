/*
 * Stand-in for the device makers' identifier (OAID) library, which no registry serves here:
 * what hands out the three ids.
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
