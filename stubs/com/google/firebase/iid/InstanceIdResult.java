// Stand-in for Firebase's InstanceIdResult (not the library's own code): see the class comment.
package com.google.firebase.iid;

/**
 * Stand-in for Firebase's InstanceIdResult: the token of this install.
 */
public interface InstanceIdResult {
    String getToken();
}
