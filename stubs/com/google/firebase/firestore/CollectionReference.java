// Stand-in for Firestore's collection reference over the in-memory database.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.UUID;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String name) {
        super(db, name);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, collection, id);
    }

    /** Stores the object under a generated id. */
    public Task<DocumentReference> add(Object object) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        db.documents(collection).put(id, new LinkedHashMap<>(BeanMapper.toMap(object)));
        return Tasks.forResult(document(id));
    }
}
