/*
 * Stand-in for Firebase Storage's StorageReference: a path under the storage folder. The download
 * URL of an existing file is its file:// Uri.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    /**
     * Fails with StorageException.ERROR_OBJECT_NOT_FOUND when no such file exists.
     */
    public Task<Uri> getDownloadUrl() {
        if (!file.isFile()) {
            return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND,
                    "Object does not exist at location: " + file.getPath()));
        }
        return Tasks.forResult(Uri.fromFile(file.getAbsoluteFile()));
    }
}
