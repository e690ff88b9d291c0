// Stand-in for the MoPub ad SDK's entry point: initializing marks the SDK ready and tells the listener.
package com.mopub.common;

import android.content.Context;

public class MoPub {
    private static boolean sdkInitialized = false;

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    /**
     * This stub ignores the context and configuration and calls the listener before returning.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        sdkInitialized = true;
        if (listener != null) listener.onInitializationFinished();
    }
}
