/*
 * Fresco image view that switches between a default image and a selected image. setImagePath turns
 * both paths into URIs, using the package's HapEngine resource manager for paths that have no
 * scheme, and then reapplies the current selection. setSelected loads the matching URI and falls
 * back to the default image when no selected image is set.
 */
package org.brivirel.webviewapp.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import org.brivirel.runtime.HapEngine;

public class SelectImageView extends SimpleDraweeView {
    private Uri mDefaultImageUri;
    private Uri mSelectImageUri;
    private boolean mSelect;

    public SelectImageView(Context context) {
        super(context);
    }

    /**
     * An empty or null path clears that URI. A path that has a scheme is used as parsed, while a
     * scheme-less path is looked up through the resource manager for pkg.
     */
    public void setImagePath(String defaultImagePath, String selectImagePath, String pkg) {
        if (!TextUtils.isEmpty(defaultImagePath)) {
            mDefaultImageUri = Uri.parse(defaultImagePath);
            if (mDefaultImageUri.getScheme() == null) {
                mDefaultImageUri = HapEngine.getInstance(pkg).getResourceManager().getResource(defaultImagePath);
            }
        } else {
            mDefaultImageUri = null;
        }
        if (!TextUtils.isEmpty(selectImagePath)) {
            mSelectImageUri = Uri.parse(selectImagePath);
            if (mSelectImageUri.getScheme() == null) {
                mSelectImageUri = HapEngine.getInstance(pkg).getResourceManager().getResource(selectImagePath);
            }
        } else {
            mSelectImageUri = null;
        }
        // Reapplies the stored selection so the new images show without the caller toggling
        // selection.
        setSelected(mSelect);
    }

    public Uri getSelectImagePath() {
        // With no default image this returns null, even when a selected image exists.
        if (mDefaultImageUri == null) {
            return null;
        }
        if (mSelectImageUri != null) {
            return mSelectImageUri;
        }
        if (mSelectImageUri == null && mDefaultImageUri != null) {
            return mDefaultImageUri;
        }
        return null;
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            setImageURI(getSelectImagePath());
        } else {
            setImageURI(mDefaultImageUri);
        }
        this.mSelect = selected;
    }

    /**
     * True only when a default image is set, which matches getSelectImagePath returning null
     * without one.
     */
    public boolean shouldBeShown() {
        return mDefaultImageUri != null;
    }
}
