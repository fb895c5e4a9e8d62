// Local stand-in for com.google.firebase.auth.AuthResult (Firebase Auth, not served by any registry here).
package com.google.firebase.auth;

public interface AuthResult {
}
