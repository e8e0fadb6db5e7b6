// Stand-in for Cloud Firestore: in-memory documents, process-wide. Not the real SDK.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    static final Map<String, Map<String, Object>> DOCS = new HashMap<>(); // "collection/document" -> fields

    private FirebaseFirestore() {}

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collection) {
        return new CollectionReference(collection);
    }
}
