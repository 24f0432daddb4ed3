/*
 * Stand-in for the device makers' identifier (OAID) library, which no registry serves here.
 * The helper answers as MdidSdk does; its log switch has nothing to switch.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return new MdidSdk().InitSdk(context, listener);
    }
}
