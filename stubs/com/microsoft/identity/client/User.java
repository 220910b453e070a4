/* Stand-in for MSAL's User, a signed-in account (stubs/: no sign-in service is reached from here). */
package com.microsoft.identity.client;

public class User {
    final String mName;

    User(String name) {
        mName = name;
    }
}
