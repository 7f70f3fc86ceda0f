// Stand-in for Firebase Auth: signing in with a Google credential makes that account the current
// user, under a uid that the same account always gets.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = credential.toUser();
        if (user == null) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed"));
        }
        currentUser = user;
        return Tasks.forResult(() -> user);
    }
}
