// Stand-in for Firestore's document snapshot: a copy of a stored document's fields.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public boolean contains(String field) {
        return data != null && data.containsKey(field);
    }

    /**
     * Field names are looked up here as plain map keys, whereas Firestore reads a dotted name such
     * as "a.b" as a path into nested fields.
     */
    public String getString(String field) {
        return data == null ? null : (String) data.get(field);
    }

    public Boolean getBoolean(String field) {
        return data == null ? null : (Boolean) data.get(field);
    }

    public Map<String, Object> getData() {
        return data;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public <T> T toObject(Class<T> type) {
        return data == null ? null : BeanMapper.toObject(data, type);
    }
}
