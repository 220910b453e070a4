/*
 * Wraps one lazily built PublicClientApplication in a process-wide singleton and keeps the last
 * access token it obtained. The interactive and the silent token requests ask for the same drive
 * read-write scope. Both route their outcome through handOn, which stores the token on success
 * before passing each outcome to the caller's callback. disconnect() removes the accounts and
 * clears the singleton, so the next getInstance() builds a fresh manager with no token and no
 * client.
 */
package jp.sysara.pandora.graph;

import android.app.Activity;
import android.content.Context;

import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.AuthenticationResult;
import com.microsoft.identity.client.MsalClientException;
import com.microsoft.identity.client.MsalException;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.User;

import jp.sysara.pandora.jota.plus.JotaTextEditor;
import jp.sysara.pandora.jota.plus.skydrive.R;

/**
 * Holds the app's PublicClientApplication and the access token of the last successful sign-in,
 * which the Graph requests carry. The outcome of each token request is handed on to the caller's
 * MSALAuthenticationCallback.
 */
public class AuthenticationManager {

    private static final String[] SCOPES = {"https://graph.microsoft.com/Files.ReadWrite"};

    /**
     * Guarded by the class lock, which both the static synchronized getInstance and disconnect
     * take.
     */
    private static AuthenticationManager sInstance;

    private PublicClientApplication mPublicClient;
    /**
     * Null until the first successful token request; read without a lock, so it holds whatever the
     * last onSuccess wrote.
     */
    private String mAccessToken;

    public static synchronized AuthenticationManager getInstance() {
        if (sInstance == null) {
            sInstance = new AuthenticationManager();
        }
        return sInstance;
    }

    public synchronized PublicClientApplication getPublicClient() {
        if (mPublicClient == null) {
            Context context = JotaTextEditor.sContext;
            // The client id comes from resources through the editor's shared context, so that
            // context must be set before the first call.
            mPublicClient = new PublicClientApplication(context, context.getString(R.string.client_Id));
        }
        return mPublicClient;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /* Interactive sign-in; its result comes back through the activity's onActivityResult. */
    public void callAcquireToken(Activity activity, MSALAuthenticationCallback callback) {
        getPublicClient().acquireToken(activity, SCOPES, handOn(callback));
    }

    public void callAcquireTokenSilent(User user, boolean forceRefresh, MSALAuthenticationCallback callback) {
        getPublicClient().acquireTokenSilentAsync(SCOPES, user, null, forceRefresh, handOn(callback));
    }

    /* Removes every account and drops this instance, so the next one starts anew. */
    public void disconnect() {
        PublicClientApplication publicClient = getPublicClient();
        try {
            // A MsalClientException while listing or removing stops the loop early, yet the
            // instance is still dropped below.
            for (User user : publicClient.getUsers()) {
                publicClient.remove(user);
            }
        } catch (MsalClientException e) {
            e.printStackTrace();
        }
        synchronized (AuthenticationManager.class) {
            sInstance = null;
        }
    }

    private AuthenticationCallback handOn(final MSALAuthenticationCallback callback) {
        return new AuthenticationCallback() {
            @Override
            public void onSuccess(AuthenticationResult authenticationResult) {
                // Stored before the callback runs, so the callback can already read the new token
                // through getAccessToken().
                mAccessToken = authenticationResult.getAccessToken();
                callback.onSuccess(authenticationResult);
            }

            @Override
            public void onError(MsalException exception) {
                callback.onError(exception);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        };
    }
}
