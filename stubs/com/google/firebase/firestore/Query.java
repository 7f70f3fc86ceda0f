// Stand-in for Firestore's query: filters, ordering, limit and cursor over the in-memory database.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String collection;
    private final List<Predicate<Map<String, Object>>> filters = new ArrayList<>();
    private String orderField;
    private Direction direction = Direction.ASCENDING;
    private long limit = -1;
    private String startAfterId;

    Query(FirebaseFirestore db, String collection) {
        this.db = db;
        this.collection = collection;
    }

    private Query copy() {
        Query query = new Query(db, collection);
        query.filters.addAll(filters);
        query.orderField = orderField;
        query.direction = direction;
        query.limit = limit;
        query.startAfterId = startAfterId;
        return query;
    }

    private Query where(Predicate<Map<String, Object>> filter) {
        Query query = copy();
        query.filters.add(filter);
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Object wanted = BeanMapper.toValue(value);
        return where(data -> data.containsKey(field) && compare(data.get(field), wanted) == 0);
    }

    public Query whereGreaterThan(String field, Object value) {
        Object bound = BeanMapper.toValue(value);
        return where(data -> comparable(data.get(field), bound) && compare(data.get(field), bound) > 0);
    }

    public Query whereLessThan(String field, Object value) {
        Object bound = BeanMapper.toValue(value);
        return where(data -> comparable(data.get(field), bound) && compare(data.get(field), bound) < 0);
    }

    /** As in Firestore, a document without the field is left out. */
    public Query orderBy(String field, Direction direction) {
        Query query = where(data -> data.containsKey(field));
        // A second orderBy replaces the first here, while Firestore adds it as a further sort key.
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Query query = copy();
        query.startAfterId = snapshot.getId();
        return query;
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> matches = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : db.documents(collection).entrySet()) {
            if (filters.stream().allMatch(filter -> filter.test(entry.getValue()))) {
                matches.add(new QueryDocumentSnapshot(
                        new DocumentReference(db, collection, entry.getKey()), new java.util.HashMap<>(entry.getValue())));
            }
        }
        // Without orderBy, matches keep insertion order, and equal sort values keep it too
        // (reversed for DESCENDING), while Firestore orders by document id and breaks ties by it.
        if (orderField != null) {
            matches.sort((a, b) -> compare(a.getData().get(orderField), b.getData().get(orderField)));
            if (direction == Direction.DESCENDING) {
                java.util.Collections.reverse(matches);
            }
        }
        if (startAfterId != null) {
            // An id that is not among the matches skips nothing here, while Firestore places the
            // cursor by the snapshot's own values, so the document need not still match.
            for (int i = 0; i < matches.size(); i++) {
                if (matches.get(i).getId().equals(startAfterId)) {
                    matches = new ArrayList<>(matches.subList(i + 1, matches.size()));
                    break;
                }
            }
        }
        if (limit >= 0 && matches.size() > limit) {
            matches = new ArrayList<>(matches.subList(0, (int) limit));
        }
        return Tasks.forResult(new QuerySnapshot(matches));
    }

    private static boolean comparable(Object a, Object b) {
        return a != null && b != null && (a.getClass() == b.getClass()
                || (a instanceof Number && b instanceof Number));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date || a instanceof String && b instanceof String
                || a instanceof Boolean && b instanceof Boolean) {
            return ((Comparable) a).compareTo(b);
        }
        return Objects.equals(a, b) ? 0 : 1;
    }
}
