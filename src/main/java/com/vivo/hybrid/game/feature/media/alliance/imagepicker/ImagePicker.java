/*
 * Keeps a lazily created singleton whose chainable setters only pass options to the ConfigManager
 * singleton and return the same instance, so the configuration is shared state. start builds the
 * picker activity class name from a fixed prefix plus the stored process id and launches it for a
 * result. startOffscreen instead picks the class from the suffix of the current process name. The
 * setters must run before start, since start reads the process id when it launches.
 */
package com.vivo.hybrid.game.feature.media.alliance.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.vivo.hybrid.game.feature.media.alliance.imagepicker.manager.ConfigManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ProcessUtils;

public class ImagePicker {

    /**
     * Intent extra key under which the caller reads the selected MediaFile list from the result.
     */
    public static final String EXTRA_SELECT_IMAGES = "selectItems";

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ImagePicker mImagePicker;
    public static final String PROCESS_NAME = "com.vivo.hybrid.game.feature.media.alliance.imagepicker.activity.ImagePickerActivity$ImagePickerActivity";

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        if (mImagePicker == null) {
            synchronized (ImagePicker.class) {
                // The second null check, inside the lock, stops two threads from each creating an
                // instance.
                if (mImagePicker == null) {
                    mImagePicker = new ImagePicker();
                }
            }
        }
        return mImagePicker;
    }

    public ImagePicker setTitle(String title) {
        ConfigManager.getInstance().setTitle(title);
        // Returns the shared instance so the calls can be chained.
        return mImagePicker;
    }

    public ImagePicker showCamera(boolean isShow){
        ConfigManager.getInstance().setShowCamera(isShow);
        return mImagePicker;
    }

    public ImagePicker showImage(boolean isShow){
        ConfigManager.getInstance().setShowImage(isShow);
        return mImagePicker;
    }

    public ImagePicker setMaxCount(int max) {
        // Only the upper bound is enforced: 15 becomes 9, while 0 or a negative value is stored
        // unchanged.
        if (max >= 9) {
            max = 9;
        }
        ConfigManager.getInstance().setMaxCount(max);
        return mImagePicker;
    }

    public ImagePicker setOriginal(boolean original) {
        ConfigManager.getInstance().setOriginal(original);
        return mImagePicker;
    }

    public ImagePicker setCompressed(boolean compressed) {
        ConfigManager.getInstance().setCompressed(compressed);
        return mImagePicker;
    }

    public ImagePicker setImageLoader(ImageLoader imageLoader){
        ConfigManager.getInstance().setImageLoader(imageLoader);
        return mImagePicker;
    }

    public ImagePicker setProcessId(int id) {
        ConfigManager.getInstance().setProcessId(id);
        return mImagePicker;
    }

    public ImagePicker setApplicationContext(ApplicationContext context) {
        ConfigManager.getInstance().setApplicationContext(context);
        return mImagePicker;
    }

    /**
     * The id is appended as text, so an id of 2 gives PROCESS_NAME followed by "2"; setProcessId
     * has to run before this call.
     */
    public void start(Activity activity, int requestCode){
        Intent intent = new Intent();
        // The picker activity class is chosen by the launcher process id
        intent.setClassName(activity, PROCESS_NAME + ConfigManager.getInstance().getProcessId());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The class depends only on three process name suffixes and not on the stored process id.
     */
    public void startOffscreen(Activity activity, int requestCode){
        String currentProc = ProcessUtils.getCurrentProcessName();
        Intent intent = new Intent();
        if (currentProc.endsWith(":Gameos1")) {
            intent.setClassName(activity, "com.vivo.hybrid.game.feature.media.alliance.imagepicker.activity.ImagePickerActivity$ImagePickerActivityGameos1");
        } else if (currentProc.endsWith(":GameAL0")) {
            intent.setClassName(activity, "com.vivo.hybrid.game.feature.media.alliance.imagepicker.activity.ImagePickerActivity$ImagePickerActivityGameAL0");
        } else if (currentProc.endsWith(":Gameos0")) {
            intent.setClassName(activity, "com.vivo.hybrid.game.feature.media.alliance.imagepicker.activity.ImagePickerActivity$ImagePickerActivityGameos0");
        }
        activity.startActivityForResult(intent, requestCode);
    }

}
