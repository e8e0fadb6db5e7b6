// Stand-in for Cloud Firestore: a read document.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> fields; // null when the document does not exist

    DocumentSnapshot(Map<String, Object> fields) {
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }

    public Object get(String field) {
        return fields == null ? null : fields.get(field);
    }
}
