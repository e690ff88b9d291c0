// Stand-in for the MoPub ad SDK's log: it keeps its java.util.logging Logger alive under its name.
package com.mopub.common.logging;

import java.util.logging.Logger;

public class MoPubLog {
    public static final String LOGGER_NAMESPACE = "com.mopub";

    private static final Logger LOGGER = Logger.getLogger(LOGGER_NAMESPACE);
}
