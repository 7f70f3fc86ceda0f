// Stand-in for Cloud Firestore: a small in-memory document database, one for the app process.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** collection name -> document id -> stored fields */
    final Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(this, name);
    }

    Map<String, Map<String, Object>> documents(String collection) {
        return collections.computeIfAbsent(collection, k -> new LinkedHashMap<>());
    }

    /** The batch's writes are checked first and then applied together, or none is. */
    public Task<Void> runBatch(WriteBatch.Function function) {
        WriteBatch batch = new WriteBatch();
        function.apply(batch);
        try {
            batch.commit();
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }
}
