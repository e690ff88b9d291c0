// Stand-in for the ADG ad SDK's banner listener.
package com.socdm.d.adgeneration;

public interface ADGListener {
    void onReceiveAd();

    void onFailedToReceiveAd(ADGConsts.ADGErrorCode code);

    void onClickAd();
}
