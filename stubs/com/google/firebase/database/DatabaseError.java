// Stand-in for Firebase Realtime Database: an error; the in-memory database never reports one.
package com.google.firebase.database;

public class DatabaseError {
}
