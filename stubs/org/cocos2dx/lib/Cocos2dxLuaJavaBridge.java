/*
 * Stand-in for the Cocos2d-x engine's Lua bridge, which is not rebuilt with the game's Lua scripts: each call
 * writes the Lua function's id, and the value it is given, to the Android log. Lua's state belongs to the engine's
 * GL thread, so a call from any other thread is refused.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    private static final String TAG = "Cocos2dxLuaJavaBridge";

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        onGLThread();
        Log.i(TAG, "call " + luaFunctionId + " " + value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        onGLThread();
        Log.i(TAG, "release " + luaFunctionId);
    }

    private static void onGLThread() {
        // The engine's bridge methods are native and make no such Java-side thread check; this
        // stub throws instead.
        if (Thread.currentThread() != Cocos2dxActivity.sGLThread) {
            throw new IllegalStateException("Lua is called off the GL thread");
        }
    }
}
