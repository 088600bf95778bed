package org.brivirel.webviewapp.imagepicker.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import org.brivirel.webviewapp.imagepicker.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's images, newest first, read from the media store (load); getMediaList is the list
 * of the last load, which the picker and its preview show.
 */
public class MediaLoader {
    private static final String TAG = "MediaLoader";
    private static final MediaLoader INSTANCE = new MediaLoader();

    private final List<MediaItem> mediaList = new ArrayList<>();

    public static MediaLoader getInstance() {
        return INSTANCE;
    }

    public synchronized List<MediaItem> getMediaList() {
        return new ArrayList<>(mediaList);
    }

    /** Reads the images of the media store; the list stays as it was when they cannot be read. */
    public List<MediaItem> load(Context context) {
        List<MediaItem> items = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.ORIENTATION};
        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                MediaItem item = new MediaItem();
                item.setPath(cursor.getString(0));
                item.setName(cursor.getString(1));
                item.setMimeType(cursor.getString(2));
                item.setSize(cursor.getLong(3));
                item.setRotation(cursor.getInt(4));
                if (item.getPath() != null) {
                    items.add(item);
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "fail to read the media store", e);
            return getMediaList();
        }
        synchronized (this) {
            mediaList.clear();
            mediaList.addAll(items);
        }
        return items;
    }
}
