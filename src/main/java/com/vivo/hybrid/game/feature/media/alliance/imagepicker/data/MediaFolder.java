package com.vivo.hybrid.game.feature.media.alliance.imagepicker.data;

import java.util.ArrayList;

/**
 * A folder of images as the picker lists it: its name and its files.
 */
public class MediaFolder {

    private final String folderName;
    private final ArrayList<MediaFile> mediaFileList;

    public MediaFolder(String folderName, ArrayList<MediaFile> mediaFileList) {
        this.folderName = folderName;
        this.mediaFileList = mediaFileList;
    }

    public String getFolderName() {
        return folderName;
    }

    public ArrayList<MediaFile> getMediaFileList() {
        return mediaFileList;
    }
}
