package com.raltaza.shield.utils;

/**
 * Told when GetFirebaseCall has fetched, activated and applied remote config.
 */
public interface FirebaseSuccessListener {
    void onSuccessResponse();
}
