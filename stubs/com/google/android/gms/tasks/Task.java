// Stand-in for Play services' Task (not the library's own code): see the class comment.
package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task: a task that is complete and successful from the start;
 * listeners are called at once on the caller's thread.
 */
public class Task<TResult> {
    private final TResult result;

    private Task(TResult result) {
        this.result = result;
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result);
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }

    /**
     * Null: these tasks do not fail.
     */
    public Exception getException() {
        return null;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // Called at once on this thread; Play services posts listeners to the main thread.
        listener.onComplete(this);
        return this;
    }
}
