package com.drarania.unity.push;

import com.minovex.push.f.a_2;
import com.minovex.push.permission.c_2;
import com.unity3d.player.UnityPlayer;

/**
 * Forwards push permission results and errors to the Unity push object.
 */
public class PushPermissionCallback implements c_2 {
    public static final String TASK_UNITY_PUSH_SDK_INIT = "task_unity_push_sdk_init";

    @Override
    public void onResult(final int result) {
        // UnitySendMessage passes only strings, so the int is sent as decimal text.
        // "PushUnityObject" and the method names must match the receiving Unity object.
        a_2.a().a(TASK_UNITY_PUSH_SDK_INIT, new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("PushUnityObject", "ReceivePermissionResult", String.valueOf(result));
            }
        });
    }

    @Override
    public void onError(final Throwable throwable) {
        a_2.a().a(TASK_UNITY_PUSH_SDK_INIT, new Runnable() {
            @Override
            public void run() {
                // Only the throwable's message reaches Unity, not its type or stack trace; a
                // throwable without a message is reported with an empty one.
                String message = throwable.getMessage();
                UnityPlayer.UnitySendMessage("PushUnityObject", "ReceivePermissionError", message != null ? message : "");
            }
        });
    }
}
