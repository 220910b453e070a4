/*
 * Runs a sign-in or a sign-out through the shared AuthenticationManager, then closes itself.
 * onCreate turns away intents whose "ifversion" extra is above 5 and callers whose signing does
 * not match this app's, then reads the login extra to choose connect or disconnect. connect tries
 * a silent token for a single cached user and falls back to the interactive flow. Results come
 * back through the MSALAuthenticationCallback methods, which all finish the activity except on
 * MsalUiRequiredException. onActivityResult must forward results to the public client so an
 * interactive request can complete.
 */
package jp.sysara.pandora.graph

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.microsoft.identity.client.AuthenticationResult
import com.microsoft.identity.client.Logger
import com.microsoft.identity.client.MsalClientException
import com.microsoft.identity.client.MsalException
import com.microsoft.identity.client.MsalServiceException
import com.microsoft.identity.client.MsalUiRequiredException
import com.microsoft.identity.client.User

/**
 * This Activity will prompt user for credentials.
 */
class AuthActivity : Activity(), MSALAuthenticationCallback {

    /**
     * Set only when exactly one cached user exists, and then used for the silent request.
     */
    private var mUser: User? = null

    /**
     * Stays false, so each connect turns PII logging off in the MSAL Logger.
     */
    private var mEnablePiiLogging = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Defaults to true, so an intent without the extra starts a sign-in.
        val isLogin = intent.getBooleanExtra(EXTRA_LOGIN, true)
        val iVersion = intent.getIntExtra("ifversion", 0)

        // A missing extra reads as 0 and passes; any value above 5 ends the activity at once.
        if( iVersion > 5 ){
            finish()
            return
        }

        // check caller's signature
        val caller = callingPackage
        // callingPackage is null when the activity was started without startActivityForResult, and
        // then the signature check is skipped.
        if( caller != null ){
            val ret = packageManager.checkSignatures(packageName,caller)
            // Only negative results, such as a signature mismatch or an unknown package, end the
            // activity.
            if( ret<0 ){
                finish()
                return
            }
        }

        if (isLogin) {
            connect()
        } else {
            // force clear all
            AuthenticationManager.getInstance().disconnect()
            finish()
            // The delay lets finish take effect before the whole process, with any in-memory
            // sign-in state, is killed 3000 ms later.
            Handler().postDelayed({
                android.os.Process.killProcess(android.os.Process.myPid())
            }, 3000)
        }
    }

    private fun connect() {

        Logger.getInstance().setEnablePII(mEnablePiiLogging)

        val auth = AuthenticationManager.getInstance()
        try {
            //Attempt to get the user if one exists
            val users = auth.getPublicClient()!!.users

            // With zero or two or more cached users the interactive flow runs instead.
            if (users != null && users.size == 1) {
                mUser = users[0]
                auth.callAcquireTokenSilent(mUser!!, true, this)
            } else {
                auth.callAcquireToken(this, this)
            }
        } catch (e: MsalClientException) {
            // Every catch finishes the activity, so a failure to start sign-in closes it with no
            // callback.
            Log.d(TAG, "MSAL Exception Generated while getting users: " + e)
            finish()
        } catch (e: IndexOutOfBoundsException) {
            Log.d(TAG, "User at this position does not exist: " + e)
            finish()
        } catch (e: IllegalStateException) {
            Log.d(TAG, "MSAL Exception Generated: " + e)
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }

    }

    /* Hand the result of the interactive sign-in back to MSAL. */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Results are passed on only when a public client exists.
        if (AuthenticationManager.getInstance().getPublicClient() != null) {
            AuthenticationManager.getInstance().getPublicClient()!!.handleInteractiveRequestRedirect(requestCode, resultCode, data)
        }
    }

    override fun onSuccess(authenticationResult: AuthenticationResult) {
        finish()
    }

    override fun onError(exception: MsalException) {

        // Client and service errors are printed and then fall through to finish.
        if (exception is MsalClientException) {
            exception.printStackTrace()

        } else if (exception is MsalServiceException) {
            exception.printStackTrace()

        } else if (exception is MsalUiRequiredException) {
            // The interactive sign-in reports back here, so the activity stays until then.
            AuthenticationManager.getInstance().callAcquireToken(this, this)
            return
        }

        finish()
    }

    override fun onCancel() {
        // A cancelled sign-in also closes the activity.
        Log.d(TAG, "Login Cancelled.")
        finish()
    }

    override fun onError(exception: Exception) {
        exception.printStackTrace()
        finish()
    }

    companion object {

        const val EXTRA_LOGIN = "login"

        private const val TAG = "AuthActivity"
    }
}
