// Stand-in for Firebase Auth's credential: it holds the Google ID token that carries the account.
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AuthCredential {
    private final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }

    /** The Google sign-in stand-in writes its ID tokens as "e-mail" NEWLINE "display name". */
    FirebaseUser toUser() {
        String[] parts = idToken == null ? new String[0] : idToken.split("\n", 2);
        if (parts.length < 1 || !parts[0].contains("@")) {
            return null;
        }
        String uid = UUID.nameUUIDFromBytes(parts[0].getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").substring(0, 28);
        return new FirebaseUser(uid, parts[0], parts.length > 1 ? parts[1] : null);
    }
}
