// Stand-in for Cloud Firestore: a collection.
package com.google.firebase.firestore;

public class CollectionReference {
    private final String name;

    CollectionReference(String name) {
        this.name = name;
    }

    /**
     * Unlike Firestore, no path check.
     */
    public DocumentReference document(String document) {
        return new DocumentReference(name + "/" + document);
    }
}
