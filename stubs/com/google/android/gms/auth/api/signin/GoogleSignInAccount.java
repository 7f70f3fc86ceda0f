// Stand-in for Google sign-in's account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    /** Read by the Firebase Auth stand-in as "e-mail" NEWLINE "display name". */
    public String getIdToken() {
        return displayName == null ? email : email + "\n" + displayName;
    }
}
