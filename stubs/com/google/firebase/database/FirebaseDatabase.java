/*
 * Stand-in for Firebase Realtime Database: an in-memory JSON tree. It starts from the JSON file
 * named by the system property "rebar.db.json" (default "stubs/database.json", relative to the
 * working directory; a missing file is an empty database) and keeps writes for the run. Each file
 * path has one instance. A node is a Map ordered as Firebase orders keys (integer keys first,
 * by value, then the rest as strings); leaves are String, Long, Double or Boolean.
 */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private Object root;
    final DatabaseError loadError;

    private FirebaseDatabase(File file) {
        DatabaseError error = null;
        if (file.exists()) {
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                root = fromJson(new JSONObject(text));
            } catch (IOException | JSONException e) {
                error = new DatabaseError(DatabaseError.UNAVAILABLE, "cannot read " + file + ": " + e.getMessage());
            }
        }
        loadError = error;
    }

    public static synchronized FirebaseDatabase getInstance() {
        String path = System.getProperty("rebar.db.json", "stubs/database.json");
        FirebaseDatabase database = instances.get(path);
        if (database == null) {
            database = new FirebaseDatabase(new File(path));
            instances.put(path, database);
        }
        return database;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    /**
     * A copy of the value at path, or null when nothing is stored there.
     */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = (node instanceof Map) ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /**
     * value is a tree value (see toTree); null removes the location and any parents it leaves empty.
     */
    synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, value);
    }

    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        Map<String, Object> map = (node instanceof Map) ? castNode(node) : new TreeMap<>(KEY_ORDER);
        Object child = put(map.get(path.get(index)), path, index + 1, value);
        if (child == null) map.remove(path.get(index));
        else map.put(path.get(index), child);
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> entry : castNode(node).entrySet()) {
            map.put(entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    /**
     * Turns a value given to setValue into a tree value: numbers become Long or Double, and any
     * other object is stored by its getters (getX/isX as "x").
     */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Float || value instanceof Double) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        Map<String, Object> node = new TreeMap<>(KEY_ORDER);
        for (Method method : value.getClass().getMethods()) {
            String name = method.getName();
            if (method.getParameterTypes().length != 0 || Modifier.isStatic(method.getModifiers())
                    || method.getDeclaringClass() == Object.class) continue;
            String property;
            if (name.startsWith("get") && name.length() > 3) property = name.substring(3);
            else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) property = name.substring(2);
            else continue;
            property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
            try {
                putChild(node, property, toTree(method.invoke(value)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot read " + name + " of " + value.getClass().getName(), e);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject || json instanceof JSONArray) {
            Map<String, Object> node = new TreeMap<>(KEY_ORDER);
            if (json instanceof JSONObject) {
                JSONObject object = (JSONObject) json;
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    putChild(node, key, fromJson(object.get(key)));
                }
            } else {
                JSONArray array = (JSONArray) json;
                for (int i = 0; i < array.length(); i++) {
                    putChild(node, String.valueOf(i), fromJson(array.get(i)));
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (json == JSONObject.NULL) return null;
        return toTree(json);
    }

    private static void putChild(Map<String, Object> node, String key, Object value) {
        if (value != null) node.put(key, value);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castNode(Object node) {
        return (Map<String, Object>) node;
    }

    private static Integer asInt(String key) {
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
