// Stand-in for Firebase Realtime Database: in-memory, process-wide. Not the real SDK.
// The tree is immutable (each write copies the maps along its path), so snapshots never change.
// Listeners are called on the main thread, after the write.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    // Integer keys first, numerically, then the other keys as strings.
    static final Comparator<String> ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };
    /**
     * In this stub .info/connected is always true and serverTimeOffset always 0, while the real
     * values follow the connection and the server clock.
     */
    private static final Object INFO = norm(Map.of(".info", Map.of("connected", true, "serverTimeOffset", 0)));
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final List<Listen> LISTENS = new ArrayList<>();
    private static volatile Object root; // null, or a TreeMap whose leaves are Long, Double, String, Boolean
    private static long lastPush;

    private FirebaseDatabase() {}

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(split(path));
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static String last(List<String> path) {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (int) n : null;
    }

    // Stored form: integers as Long, decimals as Double, maps as TreeMap; empty map = nothing.
    static Object norm(Object v) {
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float || v instanceof Double) return ((Number) v).doubleValue();
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (!(v instanceof Map)) throw new IllegalArgumentException("unsupported value " + v.getClass());
        TreeMap<String, Object> m = new TreeMap<>(ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
            Object c = norm(e.getValue());
            if (c != null) m.put(String.valueOf(e.getKey()), c);
        }
        return m.isEmpty() ? null : m;
    }

    static Object read(List<String> path) {
        return read(root, path);
    }

    private static Object read(Object tree, List<String> path) {
        Object n = !path.isEmpty() && path.get(0).equals(".info") ? INFO : tree;
        for (String s : path) n = n instanceof Map ? ((Map<?, ?>) n).get(s) : null;
        return n;
    }

    private static Object with(Object node, List<String> path, int i, Object v) {
        if (i == path.size()) return v;
        @SuppressWarnings("unchecked")
        TreeMap<String, Object> m = node instanceof TreeMap ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<>(ORDER);
        Object c = with(m.get(path.get(i)), path, i + 1, v);
        if (c == null) m.remove(path.get(i));
        else m.put(path.get(i), c);
        return m.isEmpty() ? null : m;
    }

    // Applies all writes at once, then queues the listeners' events.
    static Task<Void> write(Map<List<String>, Object> writes) {
        synchronized (LISTENS) {
            Object was = root;
            for (Map.Entry<List<String>, Object> e : writes.entrySet()) root = with(root, e.getKey(), 0, norm(e.getValue()));
            for (Listen l : LISTENS) l.fire(read(was, l.path), read(root, l.path), false);
        }
        return Tasks.forResult(null);
    }

    /**
     * In this stub doTransaction runs once, at once on the caller's thread, and onComplete always
     * gets a null error; the real SDK runs it on its own thread and may rerun it with fresher
     * data.
     */
    static void transact(List<String> path, Transaction.Handler handler) {
        synchronized (LISTENS) {
            MutableData data = new MutableData(read(path));
            Transaction.Result r = handler.doTransaction(data);
            if (r.data != null) write(Collections.singletonMap(path, r.data.value));
            DataSnapshot s = new DataSnapshot(last(path), read(path));
            post(() -> handler.onComplete(null, r.data != null, s));
        }
    }

    // Unique keys that sort by creation time as strings.
    static String pushKey() {
        synchronized (LISTENS) {
            lastPush = Math.max(System.currentTimeMillis() * 10000, lastPush + 1);
            return String.format(Locale.ROOT, "T%017d", lastPush);
        }
    }

    static void listen(List<String> path, ValueEventListener v, ChildEventListener c) {
        synchronized (LISTENS) {
            Listen l = new Listen(path, v, c);
            LISTENS.add(l);
            l.fire(null, read(path), true);
        }
    }

    static void unlisten(List<String> path, Object listener) {
        synchronized (LISTENS) {
            LISTENS.removeIf(l -> {
                boolean match = l.path.equals(path) && (l.v == listener || l.c == listener);
                if (match) l.on = false;
                return match;
            });
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static final class Listen {
        final List<String> path;
        final ValueEventListener v;
        final ChildEventListener c;
        volatile boolean on = true;

        Listen(List<String> path, ValueEventListener v, ChildEventListener c) {
            this.path = path;
            this.v = v;
            this.c = c;
        }

        void fire(Object was, Object now, boolean first) {
            if (!first && Objects.equals(was, now)) return;
            if (v != null) {
                DataSnapshot s = new DataSnapshot(last(path), now);
                post(() -> { if (on) v.onDataChange(s); });
                return;
            }
            TreeMap<String, Object> a = kids(was), b = kids(now);
            for (Map.Entry<String, Object> e : a.entrySet()) {
                DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
                if (!b.containsKey(e.getKey())) post(() -> { if (on) c.onChildRemoved(s); });
            }
            for (Map.Entry<String, Object> e : b.entrySet()) {
                DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
                String prev = b.lowerKey(e.getKey());
                if (!a.containsKey(e.getKey())) post(() -> { if (on) c.onChildAdded(s, prev); });
                else if (!a.get(e.getKey()).equals(e.getValue())) post(() -> { if (on) c.onChildChanged(s, prev); });
            }
        }

        @SuppressWarnings("unchecked")
        private static TreeMap<String, Object> kids(Object node) {
            return node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<>(ORDER);
        }
    }
}
