// Stand-in for Firebase Realtime Database: transactions (run at once against the in-memory value).
package com.google.firebase.database;

public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData data);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot);
    }

    public static class Result {
        final MutableData data; // null when aborted

        Result(MutableData data) {
            this.data = data;
        }
    }

    public static Result success(MutableData data) {
        return new Result(data);
    }

    public static Result abort() {
        return new Result(null);
    }
}
