/*
 * Carries one file URL on top of BaseEntity, read and written through a plain getter and setter.
 */
package com.vivo.hybrid.game.main.titlebar.fixtools.bean;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

public class FixSelfUploadBean extends BaseEntity {

    String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
