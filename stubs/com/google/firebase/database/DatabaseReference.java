// Stand-in for Firebase Realtime Database: a location in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(List<String> path) {
        super(path, Integer.MAX_VALUE);
    }

    public DatabaseReference child(String childPath) {
        List<String> p = new ArrayList<>(path);
        p.addAll(FirebaseDatabase.split(childPath));
        return new DatabaseReference(p);
    }

    public String getKey() {
        return FirebaseDatabase.last(path);
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    /**
     * This stub accepts only numbers, strings, booleans, maps and null. A List or a bean, which
     * the real SDK would store, makes norm throw IllegalArgumentException here.
     */
    public Task<Void> setValue(Object value) {
        return FirebaseDatabase.write(Collections.singletonMap(path, value));
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) writes.put(child(e.getKey()).path, e.getValue());
        return FirebaseDatabase.write(writes);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void runTransaction(Transaction.Handler handler) {
        FirebaseDatabase.transact(path, handler);
    }

    public void addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(path, listener, null);
    }

    public void addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.listen(path, null, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.unlisten(path, listener);
    }
}
