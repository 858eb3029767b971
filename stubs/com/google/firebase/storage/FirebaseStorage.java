/*
 * Stand-in for Firebase Storage: the bucket is a local folder, named by the system property
 * "rebar.storage.dir" (default "stubs/storage", relative to the working directory).
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(new File(System.getProperty("rebar.storage.dir", "stubs/storage")));
    }

    public StorageReference getReference() {
        return new StorageReference(root);
    }
}
