// Stand-in for Firestore's field transforms: increment, arrayUnion and arrayRemove.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

public class FieldValue {
    private final UnaryOperator<Object> transform;

    private FieldValue(UnaryOperator<Object> transform) {
        this.transform = transform;
    }

    Object applyTo(Object current) {
        return transform.apply(current);
    }

    /** A missing or non-numeric field counts as 0. */
    public static FieldValue increment(long by) {
        return new FieldValue(current -> {
            if (current instanceof Double || current instanceof Float) {
                return ((Number) current).doubleValue() + by;
            }
            return (current instanceof Number ? ((Number) current).longValue() : 0L) + by;
        });
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(current -> {
            List<Object> list = asList(current);
            for (Object element : elements) {
                // Elements are matched with Java equals, both here and in arrayRemove, so an
                // Integer and a Long of the same value count as different, unlike Firestore, which
                // compares them as the same number.
                if (!list.contains(element)) list.add(element);
            }
            return list;
        });
    }

    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue(current -> {
            List<Object> list = asList(current);
            list.removeAll(Arrays.asList(elements));
            return list;
        });
    }

    private static List<Object> asList(Object current) {
        return current instanceof List ? new ArrayList<>((List<?>) current) : new ArrayList<>();
    }
}
