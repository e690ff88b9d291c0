// Stand-in for the mediation SDK core's privacy settings: the user's consent status.
package jp.obnotia.vamp;

public class VAMPPrivacySettings {
    public enum ConsentStatus { UNKNOWN, ACCEPTED, DENIED }

    private static ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    public static ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public static void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
    }
}
