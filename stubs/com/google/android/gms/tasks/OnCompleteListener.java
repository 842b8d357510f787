// Stand-in for Play services' OnCompleteListener (not the library's own code): see the class comment.
package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' OnCompleteListener: called when a Task completes.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
