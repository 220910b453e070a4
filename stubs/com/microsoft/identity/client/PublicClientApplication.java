/*
 * Stand-in for MSAL's PublicClientApplication (stubs/: no sign-in service is reached from here).
 * Accounts signed in on AuthenticationActivity are kept in the app's SharedPreferences, as MSAL's
 * token cache outlives the process; every token it gives is fresh and random.
 */
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

public class PublicClientApplication {
    private static final int REQUEST_CODE = 1001;

    private final SharedPreferences mAccounts;
    private AuthenticationCallback mInteractiveCallback;

    public PublicClientApplication(Context context, String clientId) {
        mAccounts = context.getSharedPreferences("msal." + clientId, Context.MODE_PRIVATE);
    }

    public List<User> getUsers() throws MsalClientException {
        List<User> users = new ArrayList<>();
        for (String name : new TreeSet<>(mAccounts.getAll().keySet())) {
            users.add(new User(name));
        }
        return users;
    }

    public void remove(User user) {
        mAccounts.edit().remove(user.mName).commit();
    }

    /**
     * The scopes are ignored here, unlike MSAL, which asks for them at sign-in.
     */
    public void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback) {
        mInteractiveCallback = callback;
        activity.startActivityForResult(new Intent(activity, AuthenticationActivity.class), REQUEST_CODE);
    }

    public void handleInteractiveRequestRedirect(int requestCode, int resultCode, Intent data) {
        AuthenticationCallback callback = mInteractiveCallback;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        mInteractiveCallback = null;
        String name = data == null ? null : data.getStringExtra(AuthenticationActivity.EXTRA_ACCOUNT);
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (TextUtils.isEmpty(name)) {
            callback.onError(new MsalClientException("No account name was given"));
        } else {
            mAccounts.edit().putBoolean(name, true).commit();
            callback.onSuccess(new AuthenticationResult(UUID.randomUUID().toString()));
        }
    }

    /**
     * The scopes, authority and forceRefresh are ignored here, and any stored account name gets a
     * new random token at once, whereas MSAL answers from its token cache or the sign-in service.
     */
    public void acquireTokenSilentAsync(String[] scopes, User user, String authority,
            boolean forceRefresh, AuthenticationCallback callback) {
        if (mAccounts.contains(user.mName)) {
            callback.onSuccess(new AuthenticationResult(UUID.randomUUID().toString()));
        } else {
            callback.onError(new MsalUiRequiredException("The account " + user.mName + " is not signed in"));
        }
    }
}
