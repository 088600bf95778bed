package com.vivo.hybrid.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.vivo.unionsdk.l.q;
import com.vivo.unionsdk.l.w;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnionSdkHelperTest {

    // The game pay screen passes an empty user info map when the game gave none; the payment
    // still runs and its result reaches the caller (here the stand-in SDK's "unpaid").
    @Test
    public void aPaymentWithoutUserInfoAnswersTheCaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        q order = new q.a_2().g("appId").j("order-1").e("6.00").a();
        List<Integer> codes = new ArrayList<>();

        UnionSdkHelper.initAndPay(RuntimeEnvironment.getApplication(), activity, "appId", null, order,
                new HashMap<>(), (code, result) -> codes.add(code));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, codes.size());
        assertEquals(w.PAY_NOT_SUPPORTED, (int) codes.get(0));
    }
}
