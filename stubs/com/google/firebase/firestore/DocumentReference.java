// Stand-in for Firestore's document reference over the in-memory database.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    String getPath() {
        return collection + "/" + id;
    }

    Map<String, Object> stored() {
        return db.documents(collection).get(id);
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> data = stored();
        return Tasks.forResult(new DocumentSnapshot(this, data == null ? null : new HashMap<>(data)));
    }

    /** Replaces the whole document with the object's fields. */
    public Task<Void> set(Object object) {
        db.documents(collection).put(id, new LinkedHashMap<>(BeanMapper.toMap(object)));
        return Tasks.forResult(null);
    }

    /** With merge, only the object's fields are written; the document's others stay. */
    public Task<Void> set(Object object, SetOptions options) {
        // The options are never read, so any options act as merge, and this replaces whole
        // top-level fields, while Firestore's merge also merges nested maps.
        Map<String, Object> data = stored();
        if (data == null) {
            return set(object);
        }
        data.putAll(BeanMapper.toMap(object));
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return update(pairs(field, value, moreFieldsAndValues));
    }

    public Task<Void> update(Map<String, Object> fields) {
        Object[] flat = new Object[fields.size() * 2];
        int i = 0;
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            flat[i++] = entry.getKey();
            flat[i++] = entry.getValue();
        }
        return update(flat);
    }

    private Task<Void> update(Object[] fieldsAndValues) {
        if (stored() == null) {
            return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + getPath()));
        }
        apply(fieldsAndValues);
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        remove();
        return Tasks.forResult(null);
    }

    static Object[] pairs(String field, Object value, Object[] more) {
        Object[] all = new Object[more.length + 2];
        all[0] = field;
        all[1] = value;
        System.arraycopy(more, 0, all, 2, more.length);
        return all;
    }

    void apply(Object[] fieldsAndValues) {
        Map<String, Object> data = stored();
        for (int i = 0; i + 1 < fieldsAndValues.length; i += 2) {
            // A dotted name stays one literal key here, while Firestore's update reads the dots as
            // a path into nested maps.
            String field = (String) fieldsAndValues[i];
            Object value = fieldsAndValues[i + 1];
            if (value instanceof FieldValue) {
                data.put(field, ((FieldValue) value).applyTo(data.get(field)));
            } else {
                data.put(field, BeanMapper.toValue(value));
            }
        }
    }

    void remove() {
        db.documents(collection).remove(id);
    }
}
