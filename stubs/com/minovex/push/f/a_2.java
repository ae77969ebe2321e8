/*
 * Stand-in for the push SDK's task runner, under the names the code uses: a() gives the one
 * runner, and a(task, runnable) runs the runnable for that task on the main thread.
 */
package com.minovex.push.f;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class a_2 {

    private static final a_2 runner = new a_2();

    public static a_2 a() {
        return runner;
    }

    public void a(String task, Runnable runnable) {
        Log.d("PushTask", "run " + task);
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
