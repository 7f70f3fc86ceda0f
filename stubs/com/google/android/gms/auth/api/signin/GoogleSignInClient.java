// Stand-in for Google sign-in's client.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Sign-out only completes; nothing is cleared.
 */
public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                null, null, null, null);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
