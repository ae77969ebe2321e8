/*
 * Stand-in for the push SDK's permission callback, under the name the code uses.
 */
package com.minovex.push.permission;

public interface c_2 {
    void onResult(int result);

    void onError(Throwable throwable);
}
