// Stand-in for Firebase Storage's FirebaseStorage: files come from the folder named by the setting stubs.storage_dir.
package com.google.firebase.storage;

public class FirebaseStorage {

    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage(url);
    }

    public StorageReference getReference() {
        return new StorageReference(bucket, "");
    }
}
