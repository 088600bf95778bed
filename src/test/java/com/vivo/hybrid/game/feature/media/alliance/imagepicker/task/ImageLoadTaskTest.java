package com.vivo.hybrid.game.feature.media.alliance.imagepicker.task;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.vivo.hybrid.game.feature.media.alliance.imagepicker.data.MediaFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's scan: images come out newest first, in one folder of all images and one per
 * directory, each with its content uri; a row without a path is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadTaskTest {

    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1L, "/sdcard/DCIM/a.jpg", 300L});
            cursor.addRow(new Object[]{2L, "/sdcard/Pictures/b.jpg", 200L});
            cursor.addRow(new Object[]{3L, null, 150L});
            cursor.addRow(new Object[]{4L, "/sdcard/DCIM/c.jpg", 100L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void groupsImagesIntoAllAndPerDirectoryFolders() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        final List<MediaFolder> result = new ArrayList<>();
        new ImageLoadTask(RuntimeEnvironment.getApplication(), new ImageLoadTask.MediaLoadCallback() {
            @Override
            public void loadMediaSuccess(List<MediaFolder> mediaFolderList) {
                result.addAll(mediaFolderList);
            }
        }).run();

        assertEquals(3, result.size());
        assertEquals(3, result.get(0).getMediaFileList().size());
        assertEquals("/sdcard/DCIM/a.jpg", result.get(0).getMediaFileList().get(0).getPath());
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"),
                result.get(0).getMediaFileList().get(0).getPathUri());
        assertEquals(300L, result.get(0).getMediaFileList().get(0).getDateToken());
        assertEquals("DCIM", result.get(1).getFolderName());
        assertEquals(2, result.get(1).getMediaFileList().size());
        assertEquals("/sdcard/DCIM/c.jpg", result.get(1).getMediaFileList().get(1).getPath());
        assertEquals("Pictures", result.get(2).getFolderName());
        assertEquals(1, result.get(2).getMediaFileList().size());
    }
}
