// Stand-in for the ADG ad SDK's constants: the two enums the Cocos2d-x bridge names.
package com.socdm.d.adgeneration;

public class ADGConsts {
    public enum ADGMiddleware { COCOS2DX }

    public enum ADGErrorCode {
        NEED_CONNECTION, UNKNOWN, COMMUNICATION_ERROR, TEMPLATE_FAILED, RECEIVED_FILLER, NO_AD, EXCEED_LIMIT
    }
}
