// Stand-in for the outside SDK type com.google.android.gms.tasks.OnCompleteListener, for this project's
// builds and tests.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
