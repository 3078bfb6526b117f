/*
 * Stand-in for the Cocos2d-x engine's activity, which is not rebuilt: it keeps the running activity for
 * getContext() and runs the engine's tasks on a thread of its own in place of the engine's GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

public class Cocos2dxActivity extends Activity {

    private static Context sContext;
    static Thread sGLThread;
    private Handler glThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine's onCreate also loads the native libraries and builds the GL view; this stub
        // only stores the context and starts the thread.
        sContext = this;
        HandlerThread thread = new HandlerThread("GLThread");
        thread.start();
        sGLThread = thread;
        glThread = new Handler(thread.getLooper());
    }

    @Override
    protected void onDestroy() {
        glThread.getLooper().quit();
        super.onDestroy();
    }

    public static Context getContext() {
        return sContext;
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}
