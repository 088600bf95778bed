package org.brivirel.features.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torviria.widget.dialog.VAlertDialog;
import com.vivo.hybrid.Finger;
import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.datashare.DataShareModel;

import org.brivirel.bridge.Response2;
import org.brivirel.features.service.account.activity.MmsVerifyActivity;
import org.brivirel.webviewfeature.WebFeatureCalls;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

/**
 * A whitelisted app's service.account getAccountPhoneNumber opens the phone number dialog: with
 * no account signed in and no other number verified its rows say that neither number is there; a
 * number verified through "Use another number" comes back into it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberDialogTest {

    /** The config is a process singleton, read once from the data the test saves. */
    @After
    public void forgetConfig() {
        ReflectionHelpers.setStaticField(ConfigManager2.class, "instance", null);
    }

    /** The engine config lets the apps of pkgs ask for a phone number. */
    private static void whitelist(String... pkgs) throws Exception {
        ReflectionHelpers.setStaticField(ConfigManager2.class, "instance", null);
        DataShareModel.saveData(RuntimeEnvironment.getApplication(), "engineConfig",
                new JSONObject().put("phoneNumberAuthWhitelist", new JSONArray(Arrays.asList(pkgs))).toString());
        for (int i = 0; i < 50 && ConfigManager2.getInstance(RuntimeEnvironment.getApplication())
                .getJSONArray("phoneNumberAuthWhitelist") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Dialog shownDialog() throws Exception {
        Dialog dialog = null;
        for (int i = 0; i < 50 && (dialog == null || !dialog.isShowing()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    /** On a phone the two "no number" rows show their words and end in their "next" arrows. */
    @Test
    public void noNumberRowsShowTheirWordsAndArrows() throws Exception {
        whitelist("com.example.app");
        for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            WebFeatureCalls.ofWebApp().listen("service.account", "getAccountPhoneNumber", "{}");
            Dialog dialog = shownDialog();
            View window = dialog.getWindow().getDecorView();
            for (int id : new int[] {R.id.vivo_has_no_phone_num_tv, R.id.other_has_no_phone_num_tv}) {
                TextView row = window.findViewById(id);
                OnScreen.assertWords(size, row);
            }
            for (int id : new int[] {R.id.img_next1, R.id.img_next2}) {
                ImageView arrow = window.findViewById(id);
                assertNotNull(size, arrow.getDrawable());
                OnScreen.assertWhole(size, arrow);
            }
            // its dismissal ends the dialog's configuration listener
            dialog.dismiss();
        }
    }

    /**
     * "Use another number" opens the SMS check; the number it verified comes back into the same
     * dialog, shown masked where "No other phone number" stood, and Allow answers it; for two apps.
     */
    @Test
    public void aNumberVerifiedThroughUseAnotherNumberIsShownAndAnswered() throws Exception {
        whitelist("com.example.app", "com.example.other");
        String[][] apps = {{"com.example.app", "13800138000"}, {"com.example.other", "13912345678"}};
        for (String[] app : apps) {
            WebFeatureCalls calls = WebFeatureCalls.ofWebApp(app[0]);
            BlockingQueue<Response2> answers = calls.listen("service.account", "getAccountPhoneNumber", "{}");
            Dialog dialog = shownDialog();
            // the call's own answer ("success"): the number comes through its callback
            answers.clear();
            Finger.tap(dialog.findViewById(R.id.other_switch_tv));
            assertFalse(dialog.isShowing());
            ShadowActivity.IntentForResult verify = shadowOf(calls.activity).getNextStartedActivityForResult();
            assertEquals(MmsVerifyActivity.class.getName(), verify.intent.getComponent().getClassName());
            // the SMS check's answer once the code is right: setResult(requestCode, the number)
            calls.app.onActivityResult(verify.requestCode, verify.requestCode, new Intent().putExtra("accountOtherPhoneNumber", app[1]));
            assertSame(dialog, shownDialog());
            TextView number = dialog.findViewById(R.id.other_phone_num_tv);
            assertTrue(number.isShown());
            assertEquals(app[1].substring(0, 3) + "****" + app[1].substring(7), number.getText().toString());
            assertFalse(dialog.findViewById(R.id.other_has_no_phone_num_layout).isShown());
            Finger.tap(((VAlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals(app[1], new JSONObject(String.valueOf(calls.next(answers).getContent())).getString("phoneNumber"));
        }
    }
}
