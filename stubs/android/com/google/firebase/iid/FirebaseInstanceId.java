// Stand-in for the outside SDK type com.google.firebase.iid.FirebaseInstanceId, for this project's builds
// and tests. No network: the token is a random UUID string made once and kept for the process;
// getInstanceId() hands back a completed Task, whose listeners are called on the main thread.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String TOKEN = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<>(new InstanceIdResult(TOKEN), null);
    }
}
