package com.vivo.hybrid.game.feature.media.alliance.imagepicker.task;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.data.MediaFile;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.data.MediaFolder;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans the device's images, newest first, off the main thread. The callback gets one folder of
 * all images first, then one folder per directory that holds images.
 */
public class ImageLoadTask implements Runnable {
    private static final String TAG = "ImageLoadTask";

    private final Context mContext;
    private final MediaLoadCallback mMediaLoadCallback;

    public ImageLoadTask(Context context, MediaLoadCallback mediaLoadCallback) {
        mContext = context;
        mMediaLoadCallback = mediaLoadCallback;
    }

    @Override
    public void run() {
        ArrayList<MediaFile> allFiles = new ArrayList<>();
        Map<String, ArrayList<MediaFile>> folders = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN};
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null) {
                    continue;
                }
                MediaFile mediaFile = new MediaFile();
                mediaFile.setPath(path);
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        cursor.getLong(0));
                mediaFile.setPathUri(uri);
                mediaFile.setDateToken(cursor.getLong(2));
                allFiles.add(mediaFile);
                File parent = new File(path).getParentFile();
                String folderName = parent == null ? "" : parent.getPath();
                ArrayList<MediaFile> folderFiles = folders.get(folderName);
                if (folderFiles == null) {
                    folderFiles = new ArrayList<>();
                    folders.put(folderName, folderFiles);
                }
                folderFiles.add(mediaFile);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "load images failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        List<MediaFolder> mediaFolderList = new ArrayList<>();
        if (!allFiles.isEmpty()) {
            mediaFolderList.add(new MediaFolder(mContext.getString(R.string.gameui_image_all_folder), allFiles));
            for (Map.Entry<String, ArrayList<MediaFile>> entry : folders.entrySet()) {
                mediaFolderList.add(new MediaFolder(new File(entry.getKey()).getName(), entry.getValue()));
            }
        }
        if (mMediaLoadCallback != null) {
            mMediaLoadCallback.loadMediaSuccess(mediaFolderList);
        }
    }

    public interface MediaLoadCallback {
        void loadMediaSuccess(List<MediaFolder> mediaFolderList);
    }
}
