// Stand-in for Cloud Firestore: set options. c() = merge.
package com.google.firebase.firestore;

public class E_2 {
    private E_2() {}

    public static E_2 c() {
        return new E_2();
    }
}
