/*
 * Replaces the static SDKCore.pay for the tests: while paid is set, it answers success at once
 * with a Response of type 101 and logs no order; otherwise, it passes the call unchanged to
 * SDKCore's own pay.
 */
package com.velmeza.lasthero;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;

import cn.uc.paysdk.SDKCore;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/** Tests only: a test that sets {@link #paid} gets the paid answer; else the billing stand-in answers. */
@Implements(SDKCore.class)
public class ShadowSDKCore {

    /**
     * Package-private and static so that a test in this package can set it; it outlives a single
     * test, so the setter must reset it.
     */
    static boolean paid;

    @Implementation
    protected static void pay(Activity activity, Intent order, SDKCallbackListener listener) {
        if (paid) {
            listener.onSuccessful(0, new Response(101));
        } else {
            // @Direct calls SDKCore's own static pay instead of dispatching back into this shadow,
            // which would recurse without end.
            reflector(SDKCoreReflector.class).pay(activity, order, listener);
        }
    }

    @ForType(SDKCore.class)
    interface SDKCoreReflector {
        @Static
        @Direct
        void pay(Activity activity, Intent order, SDKCallbackListener listener);
    }
}
