package org.brivirel.webviewapp.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.vivo.hybrid.Finger;

import org.brivirel.webviewapp.imagepicker.activity.ImagePickerActivity;
import org.brivirel.webviewapp.imagepicker.activity.ImagePreActivity;
import org.brivirel.webviewapp.imagepicker.loader.MediaLoader;
import org.brivirel.webviewapp.imagepicker.manager.SelectionManager2;
import org.brivirel.webviewapp.imagepicker.model.MediaItem;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An app's image choice opens the picker of its launcher slot, which takes no more than the
 * app's limit and answers with the chosen paths and whether each goes out compressed.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    @After
    public void tearDown() {
        SelectionManager2.getInstance().clear();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor images = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID}, null, null, null)) {
            while (images.moveToNext()) {
                resolver.delete(ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.getLong(0)), null, null);
            }
        }
        MediaLoader.getInstance().load(RuntimeEnvironment.getApplication());
    }

    /** The media store holds these images, and the loader reads them. */
    private static List<MediaItem> loadMedia(String... names) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String name : names) {
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        }
        return MediaLoader.getInstance().load(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aTapOnAThumbnailOfThePreviewShowsItsPhoto() {
        List<MediaItem> media = loadMedia("a.jpg", "b.jpg", "c.jpg");
        SelectionManager2.getInstance().setMaxCount(3);
        SelectionManager2.getInstance().toggleSelection(media.get(0).getPath());
        SelectionManager2.getInstance().toggleSelection(media.get(2).getPath());
        for (String qualifiers : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            Intent intent = new Intent().putExtra("onlySelect", "true");
            ImagePreActivity preview = Robolectric.buildActivity(
                    ImagePreActivity.ImagePreActivity2.class, intent).setup().visible().get();
            ViewPager pager = preview.findViewById(R.id.vp_main_preImage);
            RecyclerView strip = preview.findViewById(R.id.rv_pick);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, pager.getCurrentItem());
            assertEquals(qualifiers, 2, strip.getChildCount());

            Finger.tap(strip.getChildAt(1).findViewById(R.id.iv_item_image));
            assertEquals(qualifiers, 1, pager.getCurrentItem());
            Finger.tap(strip.getChildAt(0).findViewById(R.id.iv_item_image));
            assertEquals(qualifiers, 0, pager.getCurrentItem());
        }
    }

    /** The screen shows no window bar (titled with its class name): its own bar is at the window's top. */
    private static void assertOwnBarOnTop(String qualifiers, Activity screen) {
        assertNull(qualifiers, screen.getActionBar());
        int[] at = new int[2];
        ((View) screen.findViewById(R.id.tv_title).getParent()).getLocationInWindow(at);
        assertEquals(qualifiers, 0, at[1]);
    }

    @Test
    public void thePickerAndItsPreviewShowOnlyTheirOwnBar() {
        loadMedia("a.jpg");
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        for (String qualifiers : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            ImagePicker.getInstance().setLauncherIndex(2).setSelectLimit(1);
            ImagePicker.getInstance().start(app, 7);
            ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.ImagePickerActivity2.class,
                    shadowOf(app).getNextStartedActivityForResult().intent).setup().visible().get();
            RecyclerView grid = picker.findViewById(R.id.rv_images);
            shadowOf(Looper.getMainLooper()).idle();
            assertOwnBarOnTop(qualifiers, picker);

            Finger.tap(grid.getChildAt(0));
            Finger.tap(picker.findViewById(R.id.tv_preview));
            Intent preview = shadowOf(picker).getNextStartedActivityForResult().intent;
            assertEquals(ImagePreActivity.class.getName() + "$ImagePreActivity2",
                    preview.getComponent().getClassName());
            assertOwnBarOnTop(qualifiers, Robolectric.buildActivity(ImagePreActivity.ImagePreActivity2.class, preview)
                    .setup().visible().get());
        }
    }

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
