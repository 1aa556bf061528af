// Stand-in for Firebase Storage's StorageException: the failure of a storage look-up.
package com.google.firebase.storage;

public class StorageException extends Exception {

    public static final int ERROR_OBJECT_NOT_FOUND = -13010;

    private final int errorCode;

    public StorageException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
