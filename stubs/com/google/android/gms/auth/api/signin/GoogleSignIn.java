// Stand-in for Google sign-in: the sign-in Intent is an account chooser, and its result becomes
// an account whose ID token carries the chosen e-mail and name to the Firebase Auth stand-in.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    /** The result extra with the chosen account's display name, beside AccountManager's name. */
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    private static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(email, data.getStringExtra(EXTRA_DISPLAY_NAME)));
    }
}
