// Stand-in for the MoPub ad SDK's initialization listener.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
