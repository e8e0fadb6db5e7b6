// Stand-in for Cloud Firestore: special field values. serverTimestamp() = the time of the write
// (stored as a Date), increment(n) = the stored number plus n (n when there is none).
package com.google.firebase.firestore;

import java.util.Date;

public class FieldValue {
    private final Long increment; // null for the write time

    private FieldValue(Long increment) {
        this.increment = increment;
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue(null);
    }

    public static FieldValue increment(long n) {
        return new FieldValue(n);
    }

    Object resolve(Object old) {
        if (increment == null) return new Date();
        return (old instanceof Number ? ((Number) old).longValue() : 0L) + increment;
    }
}
