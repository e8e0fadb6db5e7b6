// Stand-in for Cloud Firestore: a read document. b() = exists, i(field) = a field's value.
package com.google.firebase.firestore;

import java.util.Map;

public class l_2 {
    private final Map<String, Object> fields; // null when the document does not exist

    l_2(Map<String, Object> fields) {
        this.fields = fields;
    }

    public boolean b() {
        return fields != null;
    }

    public Object i(String field) {
        return fields == null ? null : fields.get(field);
    }
}
