/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: a copy of the value at one location of
 * the FirebaseDatabase stand-in (a Map node, a leaf, or null when nothing is there).
 */
package com.google.firebase.database;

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
     * The value as valueType (the app reads Strings). Throws IllegalArgumentException when the
     * value is of another type.
     */
    public <T> T getValue(Class<T> valueType) {
        if (value != null && !valueType.isInstance(value)) {
            throw new IllegalArgumentException("Failed to convert value of type "
                    + value.getClass().getName() + " to " + valueType.getName());
        }
        return valueType.cast(value);
    }
}
