package org.brivirel.webviewapp.imagepicker;

import android.app.Activity;
import android.content.Intent;

import org.brivirel.webviewapp.imagepicker.activity.ImagePickerActivity;
import org.brivirel.webviewapp.imagepicker.manager.PickerConfig;
import org.brivirel.webviewapp.imagepicker.manager.SelectionManager2;

/**
 * Starts the image picker for an app's call: the options set here (camera, compressed, original,
 * crop, how many, the launcher slot the app runs in) hold for the next start. The picker answers
 * the activity with RESULT_OK and the chosen paths ("selectItems") and whether each goes out
 * compressed ("selectItemsStatus", 1) or as the original (0).
 */
public class ImagePicker {
    private static final ImagePicker INSTANCE = new ImagePicker();

    private int launcherIndex;
    private boolean showCamera;
    private boolean showCompressed = true;
    private boolean showOriginal = true;
    private boolean crop;
    private int selectLimit = 1;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public ImagePicker setLauncherIndex(int launcherIndex) {
        this.launcherIndex = launcherIndex;
        return this;
    }

    public ImagePicker setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePicker setShowCompressed(boolean showCompressed) {
        this.showCompressed = showCompressed;
        return this;
    }

    public ImagePicker setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
        return this;
    }

    public ImagePicker setCrop(boolean crop) {
        this.crop = crop;
        return this;
    }

    public ImagePicker setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
        return this;
    }

    /** Opens the picker of the app's launcher slot; its answer comes back under requestCode. */
    public void start(Activity activity, int requestCode) {
        PickerConfig.apply(showCamera, showCompressed, showOriginal, crop, selectLimit, launcherIndex);
        SelectionManager2.getInstance().clear();
        SelectionManager2.getInstance().setMaxCount(selectLimit);
        Intent intent = new Intent();
        intent.setClassName(activity, ImagePickerActivity.class.getName() + "$ImagePickerActivity" + launcherIndex);
        activity.startActivityForResult(intent, requestCode);
    }
}
