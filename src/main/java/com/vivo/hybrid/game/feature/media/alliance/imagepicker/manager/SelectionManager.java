package com.vivo.hybrid.game.feature.media.alliance.imagepicker.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The images picked so far, in the order picked, each with whether it goes out at its original
 * size. Picking a picked image again drops it.
 */
public class SelectionManager {

    private static volatile SelectionManager mSelectionManager;

    private final LinkedHashMap<String, Boolean> mFinalImagePaths = new LinkedHashMap<>();
    private int mMaxCount = 1;

    private SelectionManager() {
    }

    public static SelectionManager getInstance() {
        if (mSelectionManager == null) {
            synchronized (SelectionManager.class) {
                if (mSelectionManager == null) {
                    mSelectionManager = new SelectionManager();
                }
            }
        }
        return mSelectionManager;
    }

    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
    }

    /**
     * Returns false only when the image is new and the selection is already full.
     */
    public boolean addImageToSelectList(String imagePath, boolean original) {
        if (mFinalImagePaths.containsKey(imagePath)) {
            mFinalImagePaths.remove(imagePath);
            return true;
        }
        if (!isCanChoose()) {
            return false;
        }
        mFinalImagePaths.put(imagePath, original);
        return true;
    }

    public boolean isCanChoose() {
        return mFinalImagePaths.size() < mMaxCount;
    }

    public ArrayList<String> getSelectPaths() {
        return new ArrayList<>(mFinalImagePaths.keySet());
    }

    public HashMap<String, Boolean> getmFinalImagePaths() {
        return mFinalImagePaths;
    }

    public void removeAll() {
        mFinalImagePaths.clear();
    }
}
