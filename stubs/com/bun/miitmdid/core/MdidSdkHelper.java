/*
 * Plain stand-in for the device's OAID service (the MSA SDK, not served): this device has one OAID, made
 * at random the first time it is asked for.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import java.util.UUID;

public final class MdidSdkHelper {

    private static final String OAID = UUID.randomUUID().toString();

    public interface IIdentifierListener {
        void OnSupport(boolean isSupport, String oaid);
    }

    public static void InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        listener.OnSupport(true, OAID);
    }
}
