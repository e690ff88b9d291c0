// Stand-in for the ADG ad SDK's settings: it keeps the geolocation switch.
package com.socdm.d.adgeneration;

public class ADGSettings {
    private static boolean geolocationEnabled = false;

    public static void setGeolocationEnabled(boolean enabled) {
        geolocationEnabled = enabled;
    }
}
