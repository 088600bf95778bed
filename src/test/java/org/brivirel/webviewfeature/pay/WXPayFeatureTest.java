package org.brivirel.webviewfeature.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.brivirel.bridge.ApiTypes;
import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.Response2;
import org.brivirel.runtime.PayWebDialog;
import org.brivirel.runtime.R;
import org.brivirel.webviewfeature.WebFeatureCalls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A web-view app's service.wxpay calls, as its script's calls reach the feature, without the
 * WeChat app: only the H5 pay page is offered and an app-pay order is refused; an mweb_url order
 * opens the H5 pay dialog, whose countdown runs and whose cancel button answers "cancel".
 */
@RunWith(RobolectricTestRunner.class)
public class WXPayFeatureTest {

    @Test
    public void withoutWeChatOnlyTheH5PageCanPay() throws Exception {
        WebFeatureCalls calls = new WebFeatureCalls();
        assertEquals("MWEB", calls.call("service.wxpay", "getWxPaymentType", "{}").getContent());
        Response2 appPay = calls.call("service.wxpay", "requestWxPayment",
                "{\"appid\":\"wx1\",\"prepayid\":\"p1\",\"partnerid\":\"m1\"}");
        assertEquals(Response2.CODE_GENERIC_ERROR, appPay.getCode());
    }

    @Test
    public void theH5PayDialogCountsDownAndItsCancelAnswersCancel() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HybridManager hybridManager = new HybridManager(activity, null);
        hybridManager.setApplicationContext(new ApplicationContext(activity, "com.example.app"));
        final BlockingQueue<Response2> answers = new LinkedBlockingQueue<>();
        new ExtensionManager(null, hybridManager).invoke("service.wxpay", "requestWxPayment",
                "{\"mweb_url\":\"https://pay.example.com/h5?order=1\"}", "1", -1,
                new Callback2(null, "1", ApiTypes.ExecutionMode.ASYNC) {
                    @Override
                    public void callback(Response2 response) {
                        answers.add(response);
                    }
                });
        for (int i = 0; i < 500 && activity.getSupportFragmentManager().findFragmentByTag("H5PayDialog") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("H5PayDialog");
        PayWebDialog dialog = (PayWebDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("WeChat Pay", ((TextView) dialog.findViewById(R.id.pay_web_dialog_title)).getText().toString());
        TextView countdown = dialog.findViewById(R.id.pay_web_dialog_countdown);
        assertTrue(countdown.getText().toString().matches("Opening WeChat, (30|29)s left"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(countdown.getText().toString().matches("Opening WeChat, (25|24)s left"));

        dialog.findViewById(R.id.pay_web_dialog_cancel).performClick();
        assertEquals(Response2.CODE_CANCEL, answers.poll(5, TimeUnit.SECONDS).getCode());
    }
}
