// Stand-in for Cloud Firestore: one document. FieldValue values are resolved against the stored
// fields when written.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public Task<Void> set(Map<String, Object> fields) {
        return write(fields, false);
    }

    /**
     * Options are ignored and the merge is shallow, whereas Firestore merges nested maps key by
     * key.
     */
    public Task<Void> set(Map<String, Object> fields, SetOptions options) {
        return write(fields, true);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (FirebaseFirestore.DOCS) {
            return Tasks.forResult(new DocumentSnapshot(FirebaseFirestore.DOCS.get(path)));
        }
    }

    private Task<Void> write(Map<String, Object> fields, boolean merge) {
        synchronized (FirebaseFirestore.DOCS) {
            Map<String, Object> old = FirebaseFirestore.DOCS.getOrDefault(path, new HashMap<>());
            Map<String, Object> doc = merge ? new HashMap<>(old) : new HashMap<>();
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                Object v = e.getValue();
                doc.put(e.getKey(), v instanceof FieldValue ? ((FieldValue) v).resolve(old.get(e.getKey())) : v);
            }
            FirebaseFirestore.DOCS.put(path, doc);
        }
        return Tasks.forResult(null);
    }
}
