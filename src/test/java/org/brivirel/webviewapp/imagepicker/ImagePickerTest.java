package org.brivirel.webviewapp.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.brivirel.webviewapp.imagepicker.activity.ImagePickerActivity;
import org.brivirel.webviewapp.imagepicker.manager.SelectionManager2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * J46: an app's image choice opens the picker of its launcher slot, which takes no more than the
 * app's limit and answers with the chosen paths and whether each goes out compressed.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    @Test
    public void thePickerOfTheAppsSlotAnswersWithTheChosenPathsWithinTheLimit() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        ImagePicker.getInstance().setLauncherIndex(2).setShowCamera(false).setShowCompressed(true)
                .setShowOriginal(false).setCrop(false).setSelectLimit(2);
        ImagePicker.getInstance().start(app, 7);

        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals(ImagePickerActivity.class.getName() + "$ImagePickerActivity2",
                started.intent.getComponent().getClassName());

        SelectionManager2 selection = SelectionManager2.getInstance();
        assertTrue(selection.toggleSelection("/sdcard/a.jpg"));
        assertTrue(selection.toggleSelection("/sdcard/b.jpg"));
        assertFalse(selection.toggleSelection("/sdcard/c.jpg"));

        ImagePickerActivity picker = Robolectric.buildActivity(
                ImagePickerActivity.ImagePickerActivity2.class, started.intent).setup().get();
        picker.findViewById(org.brivirel.webviewapp.imagepicker.R.id.tv_bottom_commit).performClick();

        ShadowActivity shadowPicker = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadowPicker.getResultCode());
        Intent result = shadowPicker.getResultIntent();
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"),
                result.getStringArrayListExtra("selectItems"));
        // Originals are not allowed here, so both go out compressed.
        assertEquals(new ArrayList<>(Arrays.asList(1, 1)),
                result.getIntegerArrayListExtra("selectItemsStatus"));
        assertTrue(picker.isFinishing());
    }
}
