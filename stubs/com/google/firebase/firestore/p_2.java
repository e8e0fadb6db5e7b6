// Stand-in for Cloud Firestore: special field values. c() = the time of the write (stored as a
// Date), b(n) = the stored number plus n (n when there is none).
package com.google.firebase.firestore;

import java.util.Date;

public class p_2 {
    private final Long increment; // null for the write time

    private p_2(Long increment) {
        this.increment = increment;
    }

    public static p_2 c() {
        return new p_2(null);
    }

    public static p_2 b(long n) {
        return new p_2(n);
    }

    Object resolve(Object old) {
        if (increment == null) return new Date();
        return (old instanceof Number ? ((Number) old).longValue() : 0L) + increment;
    }
}
