/*
 * Hosts the Cocos2d-x game and serves as the Java side of its Lua bridge. Static methods called
 * from Lua store a Lua callback ID on the shared s_instance, do their work, then post a Runnable
 * to the GL thread that passes a string result back and releases that callback. onCreate must run
 * first: it sets s_instance and deviceId, which every bridge method reads, and starts payment SDK
 * init on a background thread. Purchases flow from buy to the product lookup, then SDKCore.pay,
 * then buyed, which reports "1" or "0" to Lua. Analytics calls go through UMGameAgent on the UI
 * thread, and the back key is routed through the SDK exit flow.
 */
package com.velmeza.lasthero;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import cn.uc.gamesdk.sa.UCGameSdk;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.paysdk.SDKCore;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import com.umeng.analytics.game.UMGameAgent;

import java.net.URL;
import java.util.Random;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Lasthero extends Cocos2dxActivity {

      static String deviceId="0.0.0.0";
      URL url_Get;
    /**
     * Only one pending purchase callback is kept; a second buy before the first result arrives
     * overwrites it, and buyed answers whichever ID is stored when its Runnable runs.
     */
    int luaCallbackFunction=0;  //lua层回调函数的ID,真正的逻辑机会在适当的时候执行lua里传过来的带回调的方法
    int luaCallbackFunc_Login=0;  //lua层回调函数的ID,真正的逻辑机会在适当的时候执行lua里传过来的带回调的方法
    int luaCallbackFunc_Conn=0;  //lua层回调函数的ID,真正的逻辑机会在适当的时候执行lua里传过来的带回调的方法
    int luaCallbackFunc_Ver=0;  //lua层回调函数的ID,真正的逻辑机会在适当的时候执行lua里传过来的带回调的方法
    String userid="";
    /**
     * The starting value of 60 is replaced by the product lookup for known types; an unlisted type
     * keeps the name and price left by the previous purchase.
     */
    int unitPrice=60;
    String payName = "";
    int uuid =0;
    String paycode="";
    int typeGood=0;
    String billno="";

    Boolean isLogin=false;
    int ischaoshi=0;

    /**
     * Set in onCreate; every static bridge method dereferences it, so Lua must not call them
     * before the activity is created.
     */
    public static Lasthero s_instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the init thread starts, because sdkinit and all later Lua calls reach
        // this activity only through s_instance.
        s_instance = this;
        // Reads phone and settings identifiers, so it needs the phone-state permission at runtime.
        deviceId= getDeviceUuid();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        UMGameAgent.setDebugMode(false); //正式上线前，一定要关掉！！！！
        UMGameAgent.init(this);

         // SDK init runs off the main thread so onCreate returns without waiting; nothing here
         // waits for it either, so the two listeners registered in sdkinit are the only signal
         // that init finished.
         new Thread(new Runnable() {
                    public void run() {
                        s_instance.sdkinit();
                    }
                }).start();
    }

    /**
     * Both listeners are registered before init is called, because init reports through them: the
     * one registered under 1 receives payment-init results, and the one under 0 receives a status
     * code.
     */
    private void sdkinit() {

        // 初始化支付回调参数, 支付初始化完成后自动调用callback函数
        UCGameSdk.defaultSdk().setCallback(
                        1,
                new SDKCallbackListener() {

                            // 支付初始化失败回调
                            public void onErrorResponse(SDKError error) {
                                Log.e("AppActivity", "支付初始化失败===="+error);
                            };

                            // 支付初始化成功回调
                            public void onSuccessful(int type, Response response) {
                                Log.e("AppActivity", "======支付初始化成功，可以调用支付接口了");
                            };
                        });

        //注册SDK初始化结果的监听
        UCGameSdk.defaultSdk().setCallback(0, new UCCallbackListener<String>() {

            @Override
            public void callback(int statuscode, String msg) {

                // Only status 0 counts as success; any other code is just logged, so a failed init
                // is neither retried nor reported to Lua.
                switch (statuscode) {
                    case 0:
                        Log.e("tapme", " sdkinit=SUCCESS=");
                        // 支付参数初始化成功
                        break;

                    default:
                        Log.e("tapme", " sdkinit=faile=");

                        // 初始化失败，原因见msg参数
                        break;
                }
            }
        });

        try {


            // init receives an empty Bundle, so no extra parameters are passed.
            Bundle payInitData = new Bundle();
            UCGameSdk.defaultSdk().init(Lasthero.this, payInitData);
            // This log runs whenever init returns without throwing, which does not mean the
            // listeners have reported success.
            Log.e("tapme", " sdkinit=SUCCESS=========1089");
        } catch (Exception e) {
            // 初始化异常时忽略
        }

    }



    static {
        // Runs once, when the class is first loaded, so the native game library is present before
        // any Cocos2d-x native call.
        System.loadLibrary("game");

    }

    /**
     * Answers Lua with a fixed version string; the callback ID goes through a field and is read
     * back when the Runnable runs.
     */
    public static void getVer(final int func){
        s_instance.luaCallbackFunc_Ver=func;
        String version="1.0.4";
        s_instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                // runOnGLThread queues the call onto the rendering thread, where the Lua engine
                // runs; calling Lua from the caller's thread would bypass that.
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.luaCallbackFunc_Ver, version); // 将值回调 lua
                // After release the ID is no longer valid, so each Lua function passed in is
                // answered exactly once.
                Cocos2dxLuaJavaBridge.releaseLuaFunction(s_instance.luaCallbackFunc_Ver);  // 通知JAVA层释放 lua function
            }
        });
    }

    /**
     * Connectivity is checked on the calling thread; only the delivery of "1" or "0" is posted to
     * the GL thread.
     */
    public static void isNetworkConn(final int func)
    {
        s_instance.luaCallbackFunc_Conn=func;
       if(isConnectingToInternet(s_instance)){
           s_instance.runOnGLThread(new Runnable() {
               @Override
               public void run() {

                   Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.luaCallbackFunc_Conn, "1"); // 将值回调 lua
                   Cocos2dxLuaJavaBridge.releaseLuaFunction(s_instance.luaCallbackFunc_Conn);  // 通知JAVA层释放 lua function
               }
           });
       }else {
           s_instance.runOnGLThread(new Runnable() {
               @Override
               public void run() {

                   Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.luaCallbackFunc_Conn, "0"); // 将值回调 lua
                   Cocos2dxLuaJavaBridge.releaseLuaFunction(s_instance.luaCallbackFunc_Conn);  // 通知JAVA层释放 lua function
               }
           });
       }
    }

    /**
     * Gives true only when a ConnectivityManager exists, there is an active network and that
     * network reports isAvailable; no server is contacted.
     */
    public static boolean isConnectingToInternet(Context context) {
        boolean result;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            result=false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                result=false;
            } else {
                if (networkInfo.isAvailable()) {
                    result=true;
                } else {
                    result=false;
                }
            }

        }

        return result;
    }


    //判断是否登录,返回JSON字符串  channel:联网时为1102,未联网为-1 returnvalue为设备UUID
    public static void isLogin(final int func)
    {
        // The JSON is built on the GL thread; for example, when online Lua receives
        // {"channel":1102,"returnvalue":"<uuid>"}, and offline the same shape with -1.
        s_instance.luaCallbackFunc_Login=func;
        if(isConnectingToInternet(s_instance)){
            s_instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject ret=new JSONObject();
                    try {
                        ret.put("channel",1102);
                        ret.put("returnvalue",deviceId);

                        System.out.println(ret);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.luaCallbackFunc_Login, ret.toString());
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(s_instance.luaCallbackFunc_Login);  // 通知JAVA层释放 lua function

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else {
            s_instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject ret=new JSONObject();
                    try {
                        ret.put("channel",-1);
                        ret.put("returnvalue",deviceId);

                        System.out.println(ret);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.luaCallbackFunc_Login, ret.toString());
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(s_instance.luaCallbackFunc_Login);  // 通知JAVA层释放 lua function

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }


    //获取用户UUID
    public static void getUUID(final int func){

        // Uses func directly instead of a field, so overlapping calls cannot overwrite one
        // another's callback ID.
        s_instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(func, deviceId);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(func);  // 通知JAVA层释放 lua function
            }
        });
    }


    //获取时间（秒）
    public static void getTime(final int func){

        s_instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // nanoTime counts from an arbitrary origin, so this value is only comparable with
                // other results in the same process; integer division truncates, for example
                // 5300000000 ns gives "5".
                long time=System.nanoTime()/1000000000;
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(func, ""+time);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(func);                // 释放 Java 层对 lua function 的引用
            }
        });
    }


    //点击购买
    public static void buy(final int goodsType,final int func,final int uid){
        // Fields are set before posting so the pay callbacks and buyed find them; the network
        // check and the payment call then run on the UI thread, and an offline device gets "0" at
        // once without contacting the SDK.
        s_instance.luaCallbackFunction = func;
        s_instance.typeGood=goodsType;
        s_instance.billno="";
        s_instance.uuid = uid;
        s_instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(isConnectingToInternet(s_instance)){
                    s_instance.xiaomi_buy(goodsType);
                }else{
                    s_instance.buyed(false);
                }
            }

        });
    }

    /**
     * Maps typenum to a product name and price; 9 and values above 19 match no branch, so the
     * fields keep their previous values.
     */
    public void xiaomi_buy(int typenum) {
            if (typenum == 1)
            {
                paycode = "3000000金币";
                payName = "3000000coin";
                unitPrice = 25;
            }
            else if (typenum == 2)
            {
                paycode = "19200000金币";
                payName = "19200000coin";
                unitPrice =  128;
            }
            else if (typenum == 3)
            {
                paycode = "65600000金币";
                payName = "65600000coin";
                unitPrice = 328;
            }
            else if (typenum == 4)
            {
                paycode = "500钻石";
                payName = "500diamond";
                unitPrice = 25;
            }
            else if (typenum == 5)
            {
                paycode = "3840钻石";
                payName = "3840diamond";
                unitPrice = 128;
            }
            else if (typenum == 6)
            {
                paycode = "13120钻石";
                payName = "13120diamond";
                unitPrice = 328;
            }
            else if (typenum == 7)
            {
                paycode = "普通钻石卡";
                payName = "putong";
                unitPrice = 30;
            }
            else if (typenum == 8)
            {
                paycode = "至尊钻石卡";
                payName = "zhizun";
                unitPrice = 128;
            }
            else if (typenum == 10)
            {
                paycode = "首充礼包";
                payName = "shouchong";
                unitPrice = 6;
            }
            else if (typenum == 11)
            {
                paycode = "畅玩礼包";
                payName = "changwan";
                unitPrice = 8;
            }
            else if (typenum == 12)
            {
                paycode = "豪华签到";
                payName = "haohua";
                unitPrice = 18;
            }
            else if (typenum == 13)
            {
                paycode = "神装礼包";
                payName = "shenzhuang";
                unitPrice = 18;
            }
            else if (typenum == 14)
            {
                paycode = "普通半价礼包";
                payName = "banjia";
                unitPrice = 6;
            }
            else if (typenum == 15)
            {
                paycode = "会员半价礼包";
                payName = "putonghuiyan";
                unitPrice = 18;
            }
            else if (typenum == 16)
            {
                paycode = "超级会员半价礼包";
                payName = "chaojihuiyuan";
                unitPrice = 68;
            }
            else if (typenum == 17)
            {
                paycode = "普通会员基金礼包";
                payName = "putongjijin";
                unitPrice = 68;
            }
            else if (typenum == 18)
            {
                paycode = "超级会员基金礼包";
                payName = "chaojijijin";
                unitPrice = 328;
            }
            else if (typenum == 19)
            {
                paycode = "端午节礼包";
                payName = "duanwujie";
                unitPrice = 68;
            }

        Intent payIntent = new Intent();

        // The additions are evaluated left to right before the string concatenation, so the random
        // 0 to 999 is added numerically: millis 5000 plus 42 gives "5042".
        payIntent.putExtra("cp_order_id", System.currentTimeMillis()+new Random().nextInt(1000)+"");
        payIntent.putExtra("app_name", "皇家守卫战");


        payIntent.putExtra("product_name", paycode);
        // The amount is sent as a decimal string, for example type 2 sends "128".
        payIntent.putExtra("order_amount", unitPrice+"");
        try {
            SDKCore.pay(s_instance, payIntent, new SDKCallbackListener() {

                @Override
                public void onSuccessful(int status, Response response) {
                    Log.e("tapme", "status pay1:== "+status);

                    // Only response types 100 and 101 lead to a call of buyed; any other type
                    // produces no answer to Lua.
                    if(response.getType()== 100){
                        s_instance.buyed(false);
                        //支付界面关闭
                    }else if(response.getType()== 101){
                        response.setMessage("00");
                        s_instance.buyed(true);
                        //支付成功
                    }
                }

                @Override
                public void onErrorResponse(SDKError error) {
                    Log.e("tapme", "SDKError pay4:== "+error);
                    // An SDK error reports failure to Lua the same way as closing the pay screen.
                    s_instance.buyed(false);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    //把支付结果回调给lua
    public void buyed(boolean chenggong) {
        // Both branches post the same calls and differ only in "1" or "0"; luaCallbackFunction is
        // read when the Runnable runs on the GL thread, not when buyed is called.
        if(chenggong)
        {

            s_instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {

                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.luaCallbackFunction, "1"); // 将值回调 lua
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(s_instance.luaCallbackFunction);  // 通知JAVA层释放 lua function
                }
            });

        }
        else
        {

            s_instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {

                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.luaCallbackFunction, "0"); // 将值回调 lua
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(s_instance.luaCallbackFunction);  // 通知JAVA层释放 lua function
                }
            });


        }
    }

    //友盟计数(开始打每一关，战斗结束，重新开始)
    public static void statisticLevel(final String level,final int tNum){
        // getContext is cast to this activity; tNum 0 starts the level, 1 finishes it, and any
        // other value records a failure.
        Lasthero activity = (Lasthero) getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (tNum ==0)
                {
                    UMGameAgent.startLevel(level);
                }
                else
                {
                    if(tNum ==1)
                    {
                        UMGameAgent.finishLevel(level);
                    }
                    else
                    {
                        UMGameAgent.failLevel(level);
                    }
                }
            }
        });
    }

    public static void moregame(){
        s_instance.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Records one use of the named item at the given price with UMGameAgent, posted to the UI
     * thread.
     */
    public static void useNum(String name,int price){
        Lasthero activity = (Lasthero) getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.use(name, 1, price);
            }
        });
    }

    /**
     * Passes the town level to UMGameAgent as the player level.
     */
    public static void townLevel(int townLevel){
        Lasthero activity = (Lasthero) getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.setPlayerLevel(townLevel);
            }
        });
    }

    /**
     * Each value is concatenated onto "", so a null identifier becomes the text "null" and
     * hashCode never sees null. The Android ID hash forms the high 64 bits; the device hash is
     * shifted into the upper half of the low 64 bits and OR'd with the serial hash. A negative
     * serial hash is sign-extended and sets all of those upper 32 bits, so serial hash -1 yields a
     * low half of -1 whatever the device hash is.
     */
    public String getDeviceUuid() {
       final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
       final String tmDevice, tmSerial, androidId;
       tmDevice = "" + tm.getDeviceId();
       tmSerial = "" + tm.getSimSerialNumber();
       androidId = "" + Settings.Secure.getString(getContentResolver(),
             Settings.Secure.ANDROID_ID);

        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

        return deviceUuid.toString();
    }

    public static String getLocalIpAddress() {
        return deviceId;
    }

    @Override
    public void onResume() {
        // Each lifecycle callback forwards to UMGameAgent after the superclass call, so analytics
        // sessions follow the activity's visibility.
        super.onResume();
        UMGameAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UMGameAgent.onPause(this);
    }

    /**
     * Returns 1, 2 or 3 for the listed SIM operator codes; a null operator or any other code gives
     * 0.
     */
    public int GetOperator(String i_IMSI)
    {
        int operatorType = 0;
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telManager.getSimOperator();
        if (operator != null)
        {
            if (operator.equals("46000") || operator.equals("46002")||operator.equals("46007"))
            {
                operatorType = 1;
            }
            else if (operator.equals("46001"))
            {
                operatorType = 2;
            }
            else if (operator.equals("46003"))
            {
                operatorType = 3;
            }
        }
        return operatorType;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        boolean isReturn = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UCGameSdk.defaultSdk().exit(Lasthero.this, new UCCallbackListener<String>() {

                @Override
                public void callback(int statuscode, String data) {
                    if (10 == statuscode) {
                        //此回调中处理退出,直接杀进程退出.
                        Toast.makeText(s_instance, "游戏即将退出：" + data, Toast.LENGTH_SHORT).show();
                        finish();//结束游戏引擎
                        System.exit(0);//结束java虚拟机
                    } else {

                        Toast.makeText(s_instance, "继续游戏：" + data, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            isReturn = true;
        }else {
            isReturn = super.onKeyUp(keyCode, event);
        }

        return isReturn;

    }

    /**
     * Builds the confirmation dialog on the UI thread. The positive button ends the process with
     * System.exit without calling finish, and the negative button only dismisses the dialog.
     */
    public void exitGameNormal() {
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(s_instance);
                builder.setMessage("你确定要退出游戏么？");
                builder.setTitle("退出游戏!");
                builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();

            }
        });

    }

    /**
     * Unlike the other helpers it does not post to the UI thread, so callers must already be on a
     * thread with a Looper for Toast to work.
     */
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
