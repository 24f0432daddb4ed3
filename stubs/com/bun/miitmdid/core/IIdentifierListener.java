/*
 * Stand-in for the device makers' identifier (OAID) library, which no registry serves here:
 * the callback that receives the ids.
 */
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean canSupport, IdSupplier idSupplier);
}
