package org.brivirel.features.service.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.datashare.DataShareModel;

import org.brivirel.webviewfeature.WebFeatureCalls;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * J43: a whitelisted app's service.account getAccountPhoneNumber, with no account signed in and no
 * other number verified, opens the phone number dialog whose rows say that neither number is there.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberDialogTest {

    /** The config is a process singleton, read once from the data the test saves. */
    @After
    public void forgetConfig() {
        ReflectionHelpers.setStaticField(ConfigManager2.class, "instance", null);
    }

    @Test
    public void noNumberRowsShowTheirWords() throws Exception {
        ReflectionHelpers.setStaticField(ConfigManager2.class, "instance", null);
        DataShareModel.saveData(RuntimeEnvironment.getApplication(), "engineConfig",
                "{\"phoneNumberAuthWhitelist\":[\"com.example.app\"]}");
        for (int i = 0; i < 50 && ConfigManager2.getInstance(RuntimeEnvironment.getApplication())
                .getJSONArray("phoneNumberAuthWhitelist") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            WebFeatureCalls.ofWebApp().listen("service.account", "getAccountPhoneNumber", "{}");
            Dialog dialog = null;
            for (int i = 0; i < 50 && (dialog == null || !dialog.isShowing()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                dialog = ShadowDialog.getLatestDialog();
            }
            assertTrue(size, dialog != null && dialog.isShowing());
            View window = dialog.getWindow().getDecorView();
            for (int id : new int[] {R.id.vivo_has_no_phone_num_tv, R.id.other_has_no_phone_num_tv}) {
                TextView row = window.findViewById(id);
                int[] at = new int[2];
                row.getLocationInWindow(at);
                assertTrue(size + " '" + row.getText() + "' " + row.getWidth() + "x" + row.getHeight() + " at " + at[0] + "," + at[1],
                        row.getText().toString().trim().length() > 0 && row.isShown() && row.getWidth() > 0 && at[0] >= 0 && at[1] >= 0
                        && at[0] + row.getWidth() <= window.getWidth() && at[1] + row.getHeight() <= window.getHeight());
            }
            // its dismissal ends the dialog's configuration listener
            dialog.dismiss();
        }
    }
}
