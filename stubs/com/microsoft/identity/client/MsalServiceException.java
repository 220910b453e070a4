/* Stand-in for MSAL's MsalServiceException (stubs/: no sign-in service is reached from here). */
package com.microsoft.identity.client;

public class MsalServiceException extends MsalException {
    public MsalServiceException(String message) {
        super(message);
    }
}
