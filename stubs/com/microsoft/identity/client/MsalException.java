/* Stand-in for MSAL's MsalException (stubs/: no sign-in service is reached from here). */
package com.microsoft.identity.client;

public class MsalException extends Exception {
    public MsalException(String message) {
        super(message);
    }
}
