/*
 * Stand-in for the device makers' identifier (OAID) library, which no registry serves here.
 * It plays the device's id service: each id is made once at random and kept in SharedPreferences,
 * then handed to the listener with OnSupport(true, supplier). InitSdk returns 0, success.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdk {
    public int InitSdk(Context context, IIdentifierListener listener) {
        final SharedPreferences ids = context.getSharedPreferences("com.bun.miitmdid", Context.MODE_PRIVATE);
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return id("OAID");
            }

            @Override
            public String getVAID() {
                return id("VAID");
            }

            @Override
            public String getAAID() {
                return id("AAID");
            }

            private String id(String name) {
                String id = ids.getString(name, null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    ids.edit().putString(name, id).apply();
                }
                return id;
            }
        });
        return 0;
    }
}
