/* Stand-in for MSAL's Logger (stubs/: no sign-in service is reached from here). */
package com.microsoft.identity.client;

public class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    /* The stand-in logs nothing, so there is no personal data to hide. */
    public void setEnablePII(boolean enablePII) {
    }
}
