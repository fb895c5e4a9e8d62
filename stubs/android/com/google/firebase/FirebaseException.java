// Local stand-in for com.google.firebase.FirebaseException (Firebase, not served by any registry here).
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
