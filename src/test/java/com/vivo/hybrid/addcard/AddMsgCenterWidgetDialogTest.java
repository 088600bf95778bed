package com.vivo.hybrid.addcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.vivo.hybrid.privately.bridge.AtomicAppWidgetHandler;

import java.util.ArrayList;
import java.util.List;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.brivirel.bridge.HybridManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The message-center widget dialog that a page opens with addAtomicWidget.
 */
@RunWith(RobolectricTestRunner.class)
public class AddMsgCenterWidgetDialogTest {

    /** Back closes the dialog and tells the page that the user cancelled. */
    @Test
    public void backAnswersThePageWithUserCancel() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // the app's runtime has its image loader ready
        org.brivirel.common.utils.FrescoInitializer.initialize(page);
        final List<Integer> codes = new ArrayList<>();
        ActionRequest request = new ActionRequest().setAction("addAtomicWidget")
                .setHybridManager(new HybridManager(page, null)).setCallback(new FeatureCallback() {
                    @Override
                    public void answer(ActionResponse response) {
                        codes.add(response.getCode());
                    }
                });
        AtomicAppWidgetHandler.showAddWidgetDialog(request);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(List.of(1005), codes);
    }
}
