/*
 * Stand-in for the runtime-permission library, under the obfuscated names the app calls:
 * the action that receives the granted or denied permissions.
 */
package com.yanzhenjie.permission;

public interface a_2<T> {
    void a(T data);
}
