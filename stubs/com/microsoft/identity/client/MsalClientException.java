/* Stand-in for MSAL's MsalClientException (stubs/: no sign-in service is reached from here). */
package com.microsoft.identity.client;

public class MsalClientException extends MsalException {
    public MsalClientException(String message) {
        super(message);
    }
}
