// Part of the Firestore stand-in: writes and reads objects as JavaBeans, as Firestore does
// (getters and setters, @PropertyName, Date, List and Map values kept, whole numbers as Long).
package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps getter and setter properties only, not the public fields that Firestore also maps.
 */
class BeanMapper {

    static Map<String, Object> toMap(Object object) {
        Object value = toValue(object);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Not a document: " + object);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) value;
        return map;
    }

    static Object toValue(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Date) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys of any type become strings, where Firestore rejects maps with non-string
                // keys.
                map.put(String.valueOf(entry.getKey()), toValue(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) list.add(toValue(element));
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Method method : value.getClass().getMethods()) {
            String name = property(method, true);
            if (name != null) {
                try {
                    map.put(name, toValue(method.invoke(value)));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        try {
            T object = type.getConstructor().newInstance();
            for (Method method : type.getMethods()) {
                String name = property(method, false);
                if (name != null && data.containsKey(name)) {
                    method.invoke(object, convert(data.get(name), method.getParameterTypes()[0]));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not read " + type.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            // Narrows without a range check, so a Long past 32 bits wraps, where Firestore throws
            // instead.
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
        }
        if (value == null && type.isPrimitive()) {
            return type == boolean.class ? Boolean.FALSE : convert(0L, type);
        }
        return value;
    }

    /** The stored name of a getter (isX, getX) or setter (setX), or null for other methods. */
    private static String property(Method method, boolean getter) {
        if (Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        String bare;
        if (getter) {
            if (method.getParameterCount() != 0 || method.getReturnType() == void.class) return null;
            if (name.startsWith("get") && name.length() > 3) bare = name.substring(3);
            else if (name.startsWith("is") && name.length() > 2) bare = name.substring(2);
            else return null;
        } else {
            if (method.getParameterCount() != 1 || !name.startsWith("set") || name.length() <= 3) return null;
            bare = name.substring(3);
        }
        PropertyName annotation = method.getAnnotation(PropertyName.class);
        if (annotation != null) return annotation.value();
        return Character.toLowerCase(bare.charAt(0)) + bare.substring(1);
    }
}
