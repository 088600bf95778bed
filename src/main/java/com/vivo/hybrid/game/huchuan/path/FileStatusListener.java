/*
 * Callbacks taking a file path plus an int or long size, or an error code.
 */
package com.vivo.hybrid.game.huchuan.path;

public interface FileStatusListener {
    void onFileProgress(String filePath, int fileSize);

    void onFileProgress(String filePath, long totalFileSize);

    void onFileError(String filePath, int errCode);
}
