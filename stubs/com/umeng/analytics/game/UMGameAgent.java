/*
 * Small replacement for the game analytics agent, which no registry serves: it records each event that it is
 * given in the Android log, one line each, as the agent would before sending it, with no network.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {

    private static final String TAG = "UMGameAgent";

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "debug mode " + debug);
    }

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void startLevel(String level) {
        Log.i(TAG, "level started " + level);
    }

    public static void finishLevel(String level) {
        Log.i(TAG, "level finished " + level);
    }

    public static void failLevel(String level) {
        Log.i(TAG, "level failed " + level);
    }

    public static void use(String item, int number, double price) {
        Log.i(TAG, "use " + item + " x" + number + " at " + price);
    }

    public static void setPlayerLevel(int level) {
        Log.i(TAG, "player level " + level);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "session resumed " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "session paused " + context.getClass().getSimpleName());
    }
}
