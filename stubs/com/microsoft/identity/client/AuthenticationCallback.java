/* Stand-in for MSAL's AuthenticationCallback (stubs/: no sign-in service is reached from here). */
package com.microsoft.identity.client;

public interface AuthenticationCallback {
    void onSuccess(AuthenticationResult authenticationResult);

    void onError(MsalException exception);

    void onCancel();
}
