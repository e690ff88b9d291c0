// Stand-in for the Mintegral ad SDK: it keeps the reported user and privacy settings, and is
// initialized by a configuration map that holds an app id and an app key.
package com.mintegral.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    private MIntegralUser user;
    private final Map<String, Integer> privateInfo = new HashMap<>();
    private Map<String, String> configuration;

    public void reportUser(MIntegralUser user) {
        this.user = user;
    }

    public void setUserPrivateInfoType(Context context, String key, int value) {
        privateInfo.put(key, value);
    }

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> map, Context context) {
        configuration = map;
    }

    public boolean isInitialized() {
        return configuration != null && !isEmpty(configuration.get("appId")) && !isEmpty(configuration.get("appKey"));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
