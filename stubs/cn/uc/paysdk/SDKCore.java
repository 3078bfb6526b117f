/*
 * Stand-in for the channel's pay SDK, a billing service that is not rebuilt. It always answers unpaid: it logs
 * the order that it is given and answers as a pay screen closed without paying.
 */
package cn.uc.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;

public class SDKCore {

    private static final String TAG = "SDKCore";
    private static final int PAY_SCREEN_CLOSED = 100;

    public static void pay(Activity activity, Intent order, SDKCallbackListener listener) {
        Log.i(TAG, "order cp_order_id=" + order.getStringExtra("cp_order_id")
                + " app_name=" + order.getStringExtra("app_name")
                + " product_name=" + order.getStringExtra("product_name")
                + " order_amount=" + order.getStringExtra("order_amount"));
        listener.onSuccessful(0, new Response(PAY_SCREEN_CLOSED));
    }
}
