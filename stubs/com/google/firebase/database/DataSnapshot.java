/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: a copy of the value at one location of
 * the FirebaseDatabase stand-in (a Map node, a leaf, or null when nothing is there).
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String childKey = key;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            node = (node instanceof Map) ? ((Map<?, ?>) node).get(part) : null;
            childKey = part;
        }
        return new DataSnapshot(childKey, node);
    }

    /**
     * The children in key order; none for a leaf or an empty location.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : FirebaseDatabase.castNode(value).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    /**
     * A Map for a node, a String, Long, Double or Boolean for a leaf, or null.
     */
    public Object getValue() {
        return value;
    }

    /**
     * The value converted to valueType: a number to the numeric type asked for, a node to an
     * object of valueType made with its no-argument constructor and filled through its setters.
     * Throws IllegalArgumentException when the value does not convert.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) return null;
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == Long.class || type == long.class) return number.longValue();
            if (type == Integer.class || type == int.class) return number.intValue();
            if (type == Double.class || type == double.class) return number.doubleValue();
            if (type == Float.class || type == float.class) return number.floatValue();
        }
        if (type == boolean.class && value instanceof Boolean) return value;
        if (type.isInstance(value)) return value;
        if (value instanceof Map && !type.isPrimitive() && type != String.class) {
            try {
                Object bean = type.getDeclaredConstructor().newInstance();
                for (Map.Entry<String, Object> entry : FirebaseDatabase.castNode(value).entrySet()) {
                    for (Method method : type.getMethods()) {
                        if (method.getParameterTypes().length == 1
                                && method.getName().equalsIgnoreCase("set" + entry.getKey())) {
                            method.invoke(bean, convert(entry.getValue(), method.getParameterTypes()[0]));
                            break;
                        }
                    }
                }
                return bean;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot make " + type.getName(), e);
            }
        }
        throw new IllegalArgumentException("Failed to convert value of type "
                + value.getClass().getName() + " to " + type.getName());
    }
}
