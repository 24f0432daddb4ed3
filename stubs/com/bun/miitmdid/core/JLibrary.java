/*
 * Stand-in for the device makers' identifier (OAID) library, which no registry serves here.
 * Its entry needs no loading in this stand-in, so InitEntry does nothing.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
