// Stand-in for Cloud Firestore: a collection. a(id) = one of its documents.
package com.google.firebase.firestore;

public class CollectionRef {
    private final String name;

    CollectionRef(String name) {
        this.name = name;
    }

    public DocRef a(String document) {
        return new DocRef(name + "/" + document);
    }
}
