package org.brivirel.features.service.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.brivirel.features.service.account.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The SMS sign-in screen asks for a code only for an 11-digit number, and only online; offline
 * it offers the network settings instead.
 */
@RunWith(RobolectricTestRunner.class)
public class MmsVerifyActivityTest {

    private static MmsVerifyActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MmsVerifyActivity.class)
                .putExtra("accountRequestCode", 1)
                .putExtra("package", "com.example.app");
        return Robolectric.buildActivity(MmsVerifyActivity.class, intent).setup().get();
    }

    private static void askForCode(MmsVerifyActivity activity, String number) {
        ((EditText) activity.findViewById(R.id.input_phone_number_et)).setText(number);
        activity.findViewById(R.id.obtain_verify_code_tv).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aShortNumberIsRefused() {
        MmsVerifyActivity activity = open();
        askForCode(activity, "1380013");
        assertEquals(activity.getString(R.string.input_phone_num_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheNetworkSettingsAreOffered() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MmsVerifyActivity activity = open();
        askForCode(activity, "13800138000");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.dialog_btn_set_network));
    }
}
