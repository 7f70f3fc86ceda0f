// Stand-in for Firestore's write batch: up to 500 update and delete writes applied together.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {
    public interface Function {
        void apply(WriteBatch batch);
    }

    private final List<DocumentReference> targets = new ArrayList<>();
    private final List<Object[]> updates = new ArrayList<>();

    public WriteBatch update(DocumentReference document, String field, Object value, Object... more) {
        targets.add(document);
        updates.add(DocumentReference.pairs(field, value, more));
        return this;
    }

    public WriteBatch delete(DocumentReference document) {
        targets.add(document);
        updates.add(null);
        return this;
    }

    /**
     * Nothing here stops further writes or a second commit once the batch is committed, whereas a
     * Firestore batch throws IllegalStateException when used after commit.
     */
    void commit() throws FirebaseFirestoreException {
        if (targets.size() > 500) {
            throw new FirebaseFirestoreException("INVALID_ARGUMENT: maximum 500 writes allowed per request");
        }
        for (int i = 0; i < targets.size(); i++) {
            if (updates.get(i) != null && targets.get(i).stored() == null) {
                throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + targets.get(i).getPath());
            }
        }
        for (int i = 0; i < targets.size(); i++) {
            if (updates.get(i) == null) {
                targets.get(i).remove();
            } else {
                targets.get(i).apply(updates.get(i));
            }
        }
    }
}
