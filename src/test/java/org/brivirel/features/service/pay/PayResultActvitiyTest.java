package org.brivirel.features.service.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.torviria.widget.button.VButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayResultActvitiyTest {

    /** Starts the result page under the theme its manifest entry gives it, as the system does. */
    private PayResultActvitiy launch(Intent intent) {
        return Robolectric.buildActivity(PayResultActvitiy.class, intent).setup().get();
    }

    private static String text(PayResultActvitiy activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The result page shows the paid amount in yuan, the pay way by name and the payee; done closes it. */
    @Test
    public void showsThePaymentAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayResultActvitiy.class)
                .putExtra("amount", "1250")
                .putExtra("merchantName", "Shop")
                .putExtra("rpkName", "Demo App")
                .putExtra("payTime", "2026-12-15 00:50")
                .putExtra("paymentWayCode", "ALIPAY_APP");
        PayResultActvitiy activity = launch(intent);

        assertEquals("12.5", text(activity, R.id.pay_result_amount));
        assertEquals(activity.getString(R.string.ali_pay), text(activity, R.id.pay_result_way_code));
        assertEquals("Shop", text(activity, R.id.pay_result_company));
        assertEquals("Demo App", text(activity, R.id.pay_result_from_quickapp));
        // the heading and the button's word come from the layout
        assertEquals(activity.getString(R.string.pay_result_success), text(activity, R.id.pay_result_info_text));
        VButton finish = activity.findViewById(R.id.pay_result_finish_button);
        assertEquals(activity.getString(R.string.pay_result_finish), finish.getButtonTextView().getText().toString());

        activity.findViewById(R.id.pay_result_finish_button).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A negative amount shows 0 and an unknown pay way shows blank rather than a wrong name. */
    @Test
    public void badValuesShowNothingWrong() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayResultActvitiy.class)
                .putExtra("amount", "-5")
                .putExtra("paymentWayCode", "CARD");
        PayResultActvitiy activity = launch(intent);

        assertEquals("0", text(activity, R.id.pay_result_amount));
        assertEquals("", text(activity, R.id.pay_result_way_code));
    }
}
