// Stand-in for Cloud Firestore: one document. p(fields) = set (replace), q(fields, E_2.c()) = set
// with merge, k() = read. p_2 values are resolved against the stored fields when written.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocRef {
    private final String path;

    DocRef(String path) {
        this.path = path;
    }

    public Task<Void> p(Map<String, Object> fields) {
        return write(fields, false);
    }

    public Task<Void> q(Map<String, Object> fields, E_2 merge) {
        return write(fields, true);
    }

    public Task<l_2> k() {
        synchronized (FirebaseFirestore.DOCS) {
            return Tasks.forResult(new l_2(FirebaseFirestore.DOCS.get(path)));
        }
    }

    private Task<Void> write(Map<String, Object> fields, boolean merge) {
        synchronized (FirebaseFirestore.DOCS) {
            Map<String, Object> old = FirebaseFirestore.DOCS.getOrDefault(path, new HashMap<>());
            Map<String, Object> doc = merge ? new HashMap<>(old) : new HashMap<>();
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                Object v = e.getValue();
                doc.put(e.getKey(), v instanceof p_2 ? ((p_2) v).resolve(old.get(e.getKey())) : v);
            }
            FirebaseFirestore.DOCS.put(path, doc);
        }
        return Tasks.forResult(null);
    }
}
