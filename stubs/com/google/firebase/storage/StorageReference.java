// Stand-in for Firebase Storage's StorageReference: a path resolved against the folder named by stubs.storage_dir.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;

public class StorageReference {

    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(bucket, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public String getPath() {
        return "/" + path;
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            String dir = System.getProperty("stubs.storage_dir");
            File file = dir == null ? null : new File(dir, path);
            if (file != null && file.isFile()) {
                // Gives a file URI of a local file, where Firebase Storage gives an https download
                // URL.
                source.setResult(Uri.fromFile(file.getAbsoluteFile()));
            } else {
                source.setException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND,
                        "Object does not exist at location: " + bucket + "/" + path));
            }
        });
        return source.getTask();
    }
}
