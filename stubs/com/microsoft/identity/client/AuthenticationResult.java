/* Stand-in for MSAL's AuthenticationResult (stubs/: no sign-in service is reached from here). */
package com.microsoft.identity.client;

public class AuthenticationResult {
    private final String mAccessToken;

    AuthenticationResult(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
