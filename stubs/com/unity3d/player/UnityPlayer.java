/*
 * Stand-in for the Unity engine's UnityPlayer. It holds the activity that the game runs in, and
 * logs every message sent to a Unity object, keeping them in order. Like the engine's native
 * bridge, it takes no null message.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Every message sent, as gameObject.method(message). */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    /**
     * Only logs and records the call, whereas the real method hands it to the engine to invoke the
     * named method on the game object.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Objects.requireNonNull(message, "message");
        String line = gameObject + "." + method + "(" + message + ")";
        Log.i("Unity", line);
        messages.add(line);
    }
}
