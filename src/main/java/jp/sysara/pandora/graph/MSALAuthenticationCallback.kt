package jp.sysara.pandora.graph

import com.microsoft.identity.client.AuthenticationResult
import com.microsoft.identity.client.MsalException

interface MSALAuthenticationCallback {

    /**
     * Method invoked when a token is successfully acquired.
     *
     * @param authenticationResult The authentication result from the authentication attempt.
     */
    fun onSuccess(authenticationResult: AuthenticationResult)

    /**
     * Method invoked when an error occurs during token acquisition.
     *
     * @param exception The exception thrown during the token acquisition attempt.
     */
    fun onError(exception: MsalException)

    /**
     * Overload for failures not typed as MsalException. An argument statically typed MsalException
     * selects the other overload.
     */
    fun onError(exception: Exception)

    /**
     * Method invoked when the token acquisition is cancelled by the user.
     */
    fun onCancel()
}
