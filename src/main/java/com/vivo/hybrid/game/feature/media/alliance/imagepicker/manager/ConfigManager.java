package com.vivo.hybrid.game.feature.media.alliance.imagepicker.manager;

import com.vivo.hybrid.game.feature.media.alliance.imagepicker.ImageLoader;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;

/**
 * What ImagePicker was asked for, read by the picker screen when it starts.
 */
public class ConfigManager {

    private static volatile ConfigManager mConfigManager;

    private String title;
    private boolean showCamera;
    private boolean showImage = true;
    private int maxCount = 1;
    private boolean original;
    private boolean compressed;
    private ImageLoader imageLoader;
    private int processId;
    private ApplicationContext applicationContext;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (mConfigManager == null) {
            synchronized (ConfigManager.class) {
                if (mConfigManager == null) {
                    mConfigManager = new ConfigManager();
                }
            }
        }
        return mConfigManager;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isShowImage() {
        return showImage;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /** Whether the picked images are handed on at their original size unless told otherwise. */
    public boolean isOriginalDefault() {
        return original;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public int getProcessId() {
        return processId;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
}
