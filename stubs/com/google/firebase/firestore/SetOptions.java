// Stand-in for Firestore's set options: merge keeps the fields that the write leaves out.
package com.google.firebase.firestore;

public class SetOptions {
    private SetOptions() {
    }

    public static SetOptions merge() {
        return new SetOptions();
    }
}
