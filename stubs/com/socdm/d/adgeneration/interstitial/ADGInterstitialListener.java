// Stand-in for the ADG ad SDK's interstitial listener.
package com.socdm.d.adgeneration.interstitial;

import com.socdm.d.adgeneration.ADGListener;

public interface ADGInterstitialListener extends ADGListener {
    void onCloseInterstitial();
}
