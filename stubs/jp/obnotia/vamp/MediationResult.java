// Stand-in for the mediation SDK core's result: a code, the ad network, an optional error and detail.
package jp.obnotia.vamp;

import jp.obnotia.vamp.util.ErrorDetail;

public class MediationResult {
    private final int code;
    private final String adNetworkName;
    private final VAMPError error;
    private final ErrorDetail detail;

    public MediationResult(int code, String adNetworkName) {
        this(code, adNetworkName, null, null);
    }

    public MediationResult(int code, String adNetworkName, ErrorDetail detail) {
        this(code, adNetworkName, null, detail);
    }

    public MediationResult(int code, String adNetworkName, VAMPError error) {
        this(code, adNetworkName, error, null);
    }

    public MediationResult(int code, String adNetworkName, VAMPError error, ErrorDetail detail) {
        this.code = code;
        this.adNetworkName = adNetworkName;
        this.error = error;
        this.detail = detail;
    }

    @Override
    public String toString() {
        return code + " " + adNetworkName + (error != null ? " " + error : "") + (detail != null ? " " + detail : "");
    }
}
