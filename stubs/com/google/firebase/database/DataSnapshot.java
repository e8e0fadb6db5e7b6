// Stand-in for Firebase Realtime Database: an unchanging view of one location's value.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return plain(node);
    }

    /**
     * This stub only converts numbers to Double or Long and otherwise casts, so
     * getValue(Integer.class) on a stored Long throws ClassCastException, and so does any bean
     * class, which the real SDK would map from the stored value.
     */
    public <T> T getValue(Class<T> type) {
        Object v = getValue();
        if (v instanceof Number && type == Double.class) v = ((Number) v).doubleValue();
        if (v instanceof Number && type == Long.class) v = ((Number) v).longValue();
        return type.cast(v);
    }

    public DataSnapshot child(String path) {
        Object n = node;
        String k = key;
        for (String s : FirebaseDatabase.split(path)) {
            n = n instanceof Map ? ((Map<?, ?>) n).get(s) : null;
            k = s;
        }
        return new DataSnapshot(k, n);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (node instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) out.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        return out;
    }

    // A map whose keys are non-negative integers filling more than half of 0..max reads back as
    // an ArrayList with null in the gaps; any other map as a HashMap.
    static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> m = (Map<?, ?>) node;
        int max = -1;
        for (Object k : m.keySet()) {
            Integer i = FirebaseDatabase.intKey((String) k);
            max = i == null || i < 0 ? Integer.MAX_VALUE : Math.max(max, i);
            if (max == Integer.MAX_VALUE) break;
        }
        if (max < 2 * m.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> e : m.entrySet()) list.set(Integer.parseInt((String) e.getKey()), plain(e.getValue()));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), plain(e.getValue()));
        return out;
    }
}
