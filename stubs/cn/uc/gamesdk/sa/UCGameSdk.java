/*
 * Stand-in for the channel's game SDK, a sign-in and billing service that is not rebuilt: init answers the
 * listeners registered before it at once, and exit asks its question in a plain dialog.
 */
package cn.uc.gamesdk.sa;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;

import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;

import java.util.HashMap;
import java.util.Map;

public class UCGameSdk {

    private static final int INIT_RESULT = 0;
    private static final int PAY_INIT = 1;
    private static final int EXIT_CONFIRMED = 10;
    private static final int EXIT_DECLINED = 11;
    private static final UCGameSdk SDK = new UCGameSdk();

    private final Map<Integer, Object> callbacks = new HashMap<>();

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public void setCallback(int type, Object listener) {
        callbacks.put(type, listener);
    }

    @SuppressWarnings("unchecked")
    public void init(Activity activity, Bundle data) {
        Log.i("UCGameSdk", "init for " + activity.getPackageName());
        UCCallbackListener<String> initResult = (UCCallbackListener<String>) callbacks.get(INIT_RESULT);
        if (initResult != null) {
            initResult.callback(0, "init success");
        }
        SDKCallbackListener payInit = (SDKCallbackListener) callbacks.get(PAY_INIT);
        if (payInit != null) {
            payInit.onSuccessful(0, new Response(PAY_INIT));
        }
    }

    public void exit(Activity activity, UCCallbackListener<String> listener) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏？")
                .setPositiveButton("退出", (dialog, which) -> listener.callback(EXIT_CONFIRMED, "确认退出"))
                .setNegativeButton("继续", (dialog, which) -> listener.callback(EXIT_DECLINED, "取消退出"))
                .show();
    }
}
