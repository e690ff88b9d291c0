// Stand-in for the mediation SDK core's adapter base. The core sets the fields, calls the
// lifecycle and receives each result through its ResultListener.
package jp.obnotia.vamp.mediation.adnw;

import android.app.Activity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import jp.obnotia.vamp.MediationResult;
import jp.obnotia.vamp.VAMPTargeting;
import jp.obnotia.vamp.util.VampLog;

public abstract class RewardedAd {

    /** The core's side, which hears every result. */
    interface ResultListener {
        void onResult(MediationResult result);
    }

    static class CallBeforeAllocException extends Exception {
    }

    Activity activity;
    boolean testMode;
    boolean debugMode;
    VAMPTargeting targeting;
    ResultListener resultListener;

    abstract void configure(String key, org.json.JSONObject adSpec);

    abstract boolean isSdkAvailable();

    abstract boolean isOsVersionSupported();

    abstract void prepare() throws Exception;

    abstract boolean loadAd() throws Exception;

    abstract boolean isReady() throws Exception;

    abstract void showAd() throws Exception;

    abstract void release();

    public abstract String getAdNetworkName();

    public abstract boolean usesStaticListener();

    Object createProxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    String formatLog(String message, Object... args) {
        return "[" + getAdNetworkName() + "] " + message + (args != null ? " " + Arrays.toString(args) : "");
    }

    void notifyResult(MediationResult result) {
        VampLog.debug(formatLog("result " + result, (Object[]) null));
        if (resultListener != null) resultListener.onResult(result);
    }
}
