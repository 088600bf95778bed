package com.vivo.wallet.pay.plugin.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.vivo.wallet.pay.plugin.VivoPayTask;
import com.vivo.wallet.pay.plugin.model.PayResultCodeInfo;
import com.vivo.wallet.pay.plugin.model.PayRequestInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * L9: a pay call without the wallet app installed opens the H5 cashier with the merchant's order;
 * when the page closes without a pay result the caller is answered "cancelled" (20002), unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoPayTaskTest {

    @Test
    public void payWithoutWalletOpensCashierAndClosingAnswersUnpaid() throws Exception {
        Activity merchant = Robolectric.buildActivity(Activity.class).setup().get();
        PayRequestInfo request = new PayRequestInfo();
        request.setOpenId("open-1");
        request.setAppId("app-1");
        request.setSignData("signed");
        request.setOutTradeOrderNo("order-1");
        request.setAmount("100");
        final List<PayResultCodeInfo> results = new ArrayList<>();

        VivoPayTask.getInstance().pay(merchant, request, new VivoPayTask.VivoPayResult() {
            @Override
            public void getPayResultInfo(PayResultCodeInfo payResultCodeInfo) {
                results.add(payResultCodeInfo);
            }
        });

        Intent cashier = shadowOf(merchant).getNextStartedActivity();
        assertEquals(PayWebActivity.class.getName(), cashier.getComponent().getClassName());
        PayWebActivity page = Robolectric.buildActivity(PayWebActivity.class, cashier).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String loaded = shadowOf(page.webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("merchantOrderNo=order-1") && loaded.contains("tradeAmount=100"));

        page.jsBridge.close();

        assertEquals(1, results.size());
        assertEquals(20002, results.get(0).getPayResultCode());
        assertTrue(page.isFinishing());
    }
}
