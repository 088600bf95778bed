package com.vivo.hybrid.game.runtime.hapjs.common.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Where the game runtime keeps a game's media files. */
public class MediaUtils {

    /** The folder of a game's temporary images, under the app's cache; its settings count and clear it. */
    public static File getImageTempDir(Context context, String pkg) {
        return new File(new File(context.getCacheDir(), "image_temp"), pkg);
    }

    /**
     * The image as a JPEG thumbnail of at most maxBytes, scaled down until it fits; null when it
     * cannot be read or does not fit.
     */
    public static byte[] getImageThumbData(Context context, Uri imageUri, int maxBytes) {
        Bitmap bitmap = IconUtils.getIconBitmap(context, imageUri);
        while (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            if (out.size() <= maxBytes) {
                return out.toByteArray();
            }
            if (bitmap.getWidth() < 2 || bitmap.getHeight() < 2) {
                return null;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
        }
        return null;
    }

    /**
     * A content URI of the file for another app to read once it is granted, under the FileProvider
     * the game declares (package name plus ".file").
     */
    public static Uri getSharedContentUri(Context context, String pkg, String type, Uri fileUri) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".file", new File(fileUri.getPath()));
    }

    /**
     * The media store's URI of the file where the media store holds it; otherwise the shared
     * content URI.
     */
    public static Uri getMediaContentUri(Context context, String pkg, String type, Uri fileUri) {
        Uri table = MediaStore.Files.getContentUri("external");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(table, new String[] {MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[] {fileUri.getPath()}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(table, cursor.getLong(0));
            }
        } catch (RuntimeException e) {
            // the media store cannot be read: the shared content URI below
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return getSharedContentUri(context, pkg, type, fileUri);
    }
}
