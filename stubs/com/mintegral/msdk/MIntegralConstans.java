// Stand-in for the Mintegral ad SDK's constants.
package com.mintegral.msdk;

public class MIntegralConstans {
    public static boolean DEBUG = false;
    public static final String AUTHORITY_ALL_INFO = "authority_all_info";
    public static final int IS_SWITCH_ON = 1;
    public static final int IS_SWITCH_OFF = 2;
}
