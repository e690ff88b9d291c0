// Stand-in for the mediation SDK core's errors that the adapters report.
package jp.obnotia.vamp;

public enum VAMPError {
    NO_ADSTOCK, ADNETWORK_ERROR, USER_CANCEL
}
