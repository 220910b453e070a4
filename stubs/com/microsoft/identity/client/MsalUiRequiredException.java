/* Stand-in for MSAL's MsalUiRequiredException (stubs/: no sign-in service is reached from here). */
package com.microsoft.identity.client;

public class MsalUiRequiredException extends MsalException {
    public MsalUiRequiredException(String message) {
        super(message);
    }
}
