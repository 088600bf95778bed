package com.vivo.hybrid.msgcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.torviria.widget.dialog.o;
import com.vivo.hybrid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J48: a quick app's subscribe request opens the subscription screen. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

    private static SubscribeActivity open(String uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribeActivity.class)
                .setData(Uri.parse(uri));
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void quickAppRequestWithNoAccountAsksToSignIn() {
        SubscribeActivity activity = open("hap://subscribe?templateIds=[t1,t2]&type=1"
                + "&rpkPackage=com.example.quick&rpkName=Example");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.subscribe_login_prompt),
                ((o) dialog).getMessageView().getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void requestNamingNeitherAppNorQuickAppCloses() {
        SubscribeActivity activity = open("hap://subscribe?templateIds=[t1]&type=1");

        assertTrue(activity.isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
