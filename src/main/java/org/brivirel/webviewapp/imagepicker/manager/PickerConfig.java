package org.brivirel.webviewapp.imagepicker.manager;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * What the app's call allows the picker (ImagePicker sets it before the picker starts): whether
 * the camera is offered, whether images go out compressed, as originals or either (the user then
 * picks with the "original" box), how many may be chosen, and the launcher slot the app runs in.
 */
public class PickerConfig {
    private static final PickerConfig INSTANCE = new PickerConfig();

    /** Shows an image file in a view. */
    public interface ImageLoader {
        void loadImage(ImageView view, String path);
    }

    private final ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void loadImage(ImageView view, String path) {
            Glide.with(view).load(new File(path)).into(view);
        }
    };

    private boolean showCamera;
    private boolean showCompressed = true;
    private boolean showOriginal = true;
    private boolean crop;
    private int selectLimit = 1;
    private int launcherIndex;

    public static PickerConfig getInstance() {
        return INSTANCE;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /** No original can be sent: images always go out compressed, and no "original" box is shown. */
    public boolean isOriginDisabled() {
        return !showOriginal;
    }

    /** Originals may be sent. */
    public boolean isShowOrigin() {
        return showOriginal;
    }

    /** The user may choose between the original and a compressed image. */
    public boolean isOriginSupported() {
        return showOriginal && showCompressed;
    }

    /** Whether an image that the user did not mark as original goes out compressed (1) or not (0). */
    public int getCompressFlag(boolean originChecked) {
        if (!showOriginal) {
            return 1;
        }
        if (!showCompressed) {
            return 0;
        }
        return originChecked ? 0 : 1;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public boolean isCrop() {
        return crop;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public int getLauncherIndex() {
        return launcherIndex;
    }

    void set(boolean showCamera, boolean showCompressed, boolean showOriginal, boolean crop,
             int selectLimit, int launcherIndex) {
        this.showCamera = showCamera;
        this.showCompressed = showCompressed;
        this.showOriginal = showOriginal;
        this.crop = crop;
        this.selectLimit = selectLimit;
        this.launcherIndex = launcherIndex;
    }

    /** Takes the options of the picker's next start. */
    public static void apply(boolean showCamera, boolean showCompressed, boolean showOriginal,
                             boolean crop, int selectLimit, int launcherIndex) {
        INSTANCE.set(showCamera, showCompressed, showOriginal, crop, selectLimit, launcherIndex);
    }
}
