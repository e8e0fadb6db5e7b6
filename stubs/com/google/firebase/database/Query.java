// Stand-in for Firebase Realtime Database: a read of a location, children always in key order.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final List<String> path;
    private final int limit;

    Query(List<String> path, int limit) {
        this.path = path;
        this.limit = limit;
    }

    public Query orderByKey() {
        return this;
    }

    /**
     * This stub does not check n, while the real SDK rejects a limit below one with
     * IllegalArgumentException; here zero gives no children.
     */
    public Query limitToFirst(int n) {
        return new Query(path, n);
    }

    @SuppressWarnings("unchecked")
    public Task<DataSnapshot> get() {
        Object node = FirebaseDatabase.read(path);
        if (node instanceof TreeMap && ((TreeMap<?, ?>) node).size() > limit) {
            TreeMap<String, Object> first = new TreeMap<>(FirebaseDatabase.ORDER);
            for (Map.Entry<String, Object> e : ((TreeMap<String, Object>) node).entrySet()) {
                if (first.size() == limit) break;
                first.put(e.getKey(), e.getValue());
            }
            node = first.isEmpty() ? null : first;
        }
        return Tasks.forResult(new DataSnapshot(FirebaseDatabase.last(path), node));
    }
}
