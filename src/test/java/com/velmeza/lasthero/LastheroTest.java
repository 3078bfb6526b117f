/*
 * Runs the launcher activity under Robolectric and checks what it does only through side effects:
 * Android log lines written by the SDK, analytics and Lua-bridge stubs, toasts, dialogs and window
 * flags. start() fakes the phone identifiers before building the activity, so setup already sees
 * them. Answers sent to Lua are read through lua(), which drains the main looper and then waits
 * for the GL thread, because the bridge stub refuses calls from any other thread. The log grows
 * through each test, so later checks take only its tail. The static ShadowSDKCore.paid flag is
 * shared by all tests, and any test that sets it must reset it.
 */
package com.velmeza.lasthero;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LastheroTest {

    /**
     * The id the tests expect Lasthero to report: getLocalIpAddress returns it, and Lua receives
     * it from getUUID and inside isLogin's JSON.
     */
    private static final String DEVICE_ID = "ffffffff-9eaf-9658-9ae7-f97457d6b31c";

    /**
     * The controller is kept so that recordsSessions can pause and resume this same activity.
     */
    private ActivityController<? extends Lasthero> controller;
    private Lasthero activity;

    /** Starts the game as Android does: the package's launch intent names the activity. */
    @Before
    public void start() throws ClassNotFoundException {
        // The device id, SIM serial and ANDROID_ID are set before buildActivity, so anything the
        // activity reads from them during setup gets these values.
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setSimSerialNumber("89860012345678901234");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The class is resolved from the launch intent rather than named, so whichever Lasthero
        // subclass the manifest launches is tested; asSubclass throws ClassCastException if it is
        // not a Lasthero.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Lasthero> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Lasthero.class);
        controller = Robolectric.buildActivity(launcher, launch).setup();
        activity = controller.get();
    }

    /** Lets the GL thread finish this test's tasks, so that none of them logs into the next test. */
    @After
    public void finishGLTasks() throws InterruptedException {
        // The returned log is discarded; the call only makes sure every GL task queued so far has
        // run.
        lua();
    }

    @Test
    public void startsTheGame() throws InterruptedException {
        assertSame(activity, Cocos2dxActivity.getContext());
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(DEVICE_ID, Lasthero.getLocalIpAddress());
        assertTrue(logs("UMGameAgent").contains("init com.valvanex.hjswz.uc"));
        // Polls up to 100 × 50 ms, that is 5 s, for the payment-init line, because it may arrive
        // after setup() returns.
        for (int wait = 0; wait < 100 && logs("AppActivity").isEmpty(); wait++) {
            Thread.sleep(50);
        }
        assertTrue(logs("tapme").contains(" sdkinit=SUCCESS="));
        assertEquals(asList("======支付初始化成功，可以调用支付接口了"), logs("AppActivity"));
    }

    @Test
    public void givesLuaTheVersionAndTheDeviceId() throws InterruptedException {
        // Each getter calls the Lua function once and then releases it, in that order, so the log
        // pairs "call id value" with "release id".
        Lasthero.getVer(2);
        Lasthero.getUUID(5);
        assertEquals(asList("call 2 1.0.4", "release 2", "call 5 " + DEVICE_ID, "release 5"), lua());
    }

    @Test
    public void givesLuaTheNetworkAndLoginState() throws InterruptedException {
        Lasthero.isNetworkConn(3);
        Lasthero.isLogin(4);
        // Online, isNetworkConn answers 1 and isLogin's JSON carries channel 1102.
        assertEquals(asList("call 3 1", "release 3",
                "call 4 {\"channel\":1102,\"returnvalue\":\"" + DEVICE_ID + "\"}", "release 4"), lua());
        // goOffline keeps adding to the same log, so only the last four lines hold the offline
        // answers, where channel becomes -1.
        goOffline();
        Lasthero.isNetworkConn(6);
        Lasthero.isLogin(7);
        assertEquals(asList("call 6 0", "release 6",
                "call 7 {\"channel\":-1,\"returnvalue\":\"" + DEVICE_ID + "\"}", "release 7"), tail(lua(), 4));
    }

    @Test
    public void givesLuaTheTimeInSeconds() throws InterruptedException {
        // Whole seconds of the monotonic nanoTime clock, not wall time; e.g. 12345678901234 ns
        // gives 12345. Reading it before and after the call allows for a second boundary crossed
        // in between.
        long before = System.nanoTime() / 1000000000;
        Lasthero.getTime(8);
        List<String> lua = lua();
        long seconds = Long.parseLong(lua.get(0).substring("call 8 ".length()));
        assertTrue(seconds >= before && seconds <= System.nanoTime() / 1000000000);
        assertEquals("release 8", lua.get(1));
    }

    @Test
    public void buysAnItemOnlineOnly() throws InterruptedException {
        // The SDKCore stub answers unpaid, so Lua gets 0, and its logged order shows type 2's name
        // and amount.
        Lasthero.buy(2, 11, 77);
        assertEquals(asList("call 11 0", "release 11"), lua());
        assertTrue(last("SDKCore").endsWith(" app_name=皇家守卫战 product_name=19200000金币 order_amount=128"));
        // paid is static, so it is reset in finally even if buy throws; otherwise later tests
        // would see every order as paid.
        ShadowSDKCore.paid = true;
        try {
            Lasthero.buy(2, 12, 77);
        } finally {
            ShadowSDKCore.paid = false;
        }
        assertEquals(asList("call 12 1", "release 12"), tail(lua(), 2));
        goOffline();
        Lasthero.buy(2, 13, 77);
        assertEquals(asList("call 13 0", "release 13"), tail(lua(), 2));
        // Only one order is logged: the paid call went through ShadowSDKCore, which logs nothing,
        // and the offline call placed no order.
        assertEquals(1, logs("SDKCore").size());
    }

    @Test
    public void ordersEachTypeAtItsOwnNameAndPrice() {
        // Each row gives an item type, the product name expected in the order and the order
        // amount; e.g. type 6 must order 13120钻石 for 328.
        Object[][] table = {{1, "3000000金币", 25}, {6, "13120钻石", 328}, {10, "首充礼包", 6}, {19, "端午节礼包", 68}};
        for (Object[] item : table) {
            activity.xiaomi_buy((Integer) item[0]);
            assertTrue(last("SDKCore").endsWith(" product_name=" + item[1] + " order_amount=" + item[2]));
        }
    }

    @Test
    public void recordsLevels() {
        // The second argument selects the event: 0 logs a start, 1 a finish and 2 a failure.
        Lasthero.statisticLevel("7", 0);
        Lasthero.statisticLevel("7", 1);
        Lasthero.statisticLevel("7", 2);
        assertEquals(asList("level started 7", "level finished 7", "level failed 7"), tail(logs("UMGameAgent"), 3));
    }

    @Test
    public void recordsItemUse() {
        Lasthero.useNum("potion", 6);
        // The expected line is use(potion, 1, 6.0): the int 6 arrives as the price and the count
        // is always 1.
        assertEquals("use potion x1 at 6.0", last("UMGameAgent"));
    }

    @Test
    public void recordsPlayerLevel() {
        Lasthero.townLevel(12);
        assertEquals("player level 12", last("UMGameAgent"));
    }

    @Test
    public void recordsSessions() {
        // The stub agent logs the context's simple class name, so these lines hold only if the
        // launched activity's class is Lasthero itself.
        controller.pause();
        assertEquals("session paused Lasthero", last("UMGameAgent"));
        controller.resume();
        assertEquals("session resumed Lasthero", last("UMGameAgent"));
    }

    @Test
    public void backKeyAsksTheChannelSdk() {
        // Keys other than back are not consumed and open no dialog.
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        // The toast is posted to the main looper, so idle() must run before it can be read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("继续游戏：取消退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        // The toast and finish() must already have happened by the time the exit is caught, since
        // the checks after this line depend on them.
        assertEndsTheProcess();
        assertEquals("游戏即将退出：确认退出", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksBeforeExitingTheGame() {
        activity.exitGameNormal();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏!", shadowOf(dialog).getTitle());
        assertEquals("你确定要退出游戏么？", shadowOf(dialog).getMessage());
        dialog.getButton(BUTTON_NEGATIVE).performClick();
        // Dismissal is processed on the main looper, so the dialog is still showing until it
        // idles.
        idle();
        assertFalse(dialog.isShowing());
        activity.exitGameNormal();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        assertEndsTheProcess();
    }

    @Test
    public void showsAMessage() {
        activity.showMessage("关卡已解锁");
        assertEquals("关卡已解锁", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void tellsThePhoneOperator() {
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        // Each SIM operator code is paired with the type GetOperator should return. The argument
        // stays the same for every row, so only the SIM operator varies.
        String[] operators = {"46000", "46002", "46007", "46001", "46003", "46011"};
        int[] types = {1, 1, 1, 2, 3, 0};
        for (int i = 0; i < operators.length; i++) {
            shadowOf(telephony).setSimOperator(operators[i]);
            // The operator code is the failure message, so a failed assertion names the row.
            assertEquals(operators[i], types[i], activity.GetOperator("460001234567890"));
        }
    }

    private void goOffline() {
        // A null active network is how the shadowed ConnectivityManager reports that no network is
        // connected.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static void idle() {
        // Runs every task queued on the main looper, including delayed toasts, dialog clicks and
        // lifecycle work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the Lua functions got and which were released, as the engine's bridge logs it once its GL thread is idle. */
    private List<String> lua() throws InterruptedException {
        // The main looper runs first, since work queued there may post further tasks to the GL
        // thread.
        idle();
        CountDownLatch glIdle = new CountDownLatch(1);
        // The GL thread's Handler runs tasks in order, so once this latch task counts down, every
        // task posted before it has run. The 5 s wait fails the test instead of letting it hang.
        activity.runOnGLThread(glIdle::countDown);
        assertTrue(glIdle.await(5, TimeUnit.SECONDS));
        return logs("Cocos2dxLuaJavaBridge");
    }

    private static List<String> logs(String tag) {
        // ShadowLog keeps this test's entries in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static String last(String tag) {
        return tail(logs(tag), 1).get(0);
    }

    private static List<String> tail(List<String> list, int count) {
        // count must not exceed the list's size, or subList throws IndexOutOfBoundsException.
        return list.subList(list.size() - count, list.size());
    }

    /** Runs the main looper with System.exit caught. */
    private static void assertEndsTheProcess() {
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is left empty so that every other operation stays allowed, including
        // restoring the previous manager; only exit becomes an exception that carries its status.
        // On JDK 18 and later, setSecurityManager throws UnsupportedOperationException unless
        // java.security.manager=allow is set.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            idle();
            // fail throws AssertionError, which the catch below does not take, so a looper run
            // that never exits fails the test.
            fail("the process goes on");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The previous manager is restored even when the assertion fails, so a later
            // System.exit is never turned into an exception.
            System.setSecurityManager(previous);
        }
    }
}
