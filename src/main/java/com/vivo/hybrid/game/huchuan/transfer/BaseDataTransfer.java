/*
 * Base for one kind of transferable data. Subclasses implement the backup and restore lifecycle
 * hooks, the backup count and getDataType. onBackup and onRestore adapt the caller's
 * FileStatusListener into a ProgressListener that tags every event with the subclass's data type
 * before passing it on.
 */
package com.vivo.hybrid.game.huchuan.transfer;

import android.content.Context;

import com.vivo.hybrid.game.huchuan.path.FileStatusListener;
import com.vivo.hybrid.game.huchuan.path.ProgressListener;

/**
 * 应用内其他数据传输基类
 */
public abstract class BaseDataTransfer {
    /**
     * Stays null until attachContext is called, so the implementations must not run before that.
     */
    protected Context context;

    public void attachContext(Context context) {
        // Keeping the application context means a handler does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public void onBackup(FileStatusListener fileStatusListener){
        onBackupImpl(createProgressCallback(fileStatusListener));
    }

    public void onRestore(FileStatusListener fileStatusListener){
        onRestoreImpl(createProgressCallback(fileStatusListener));
    }

    public abstract void onBackupInit();

    protected abstract void onBackupImpl(ProgressListener listener);

    public abstract int getBackupCount();

    protected abstract void onRestoreImpl(ProgressListener listener);

    public abstract void onBackupFinish();

    public abstract void onRestoreInit();

    public abstract void onRestoreFinish();

    /**
     * getDataType is evaluated on each event rather than captured once. The listener is used only
     * when an event fires, so a null listener fails at that point, not here.
     */
    private ProgressListener createProgressCallback(final FileStatusListener fileStatusListener) {
        ProgressListener progressCallback = new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                fileStatusListener.onFileProgress(getDataType(), progress);
            }

            @Override
            public void onProgress(long transmitBytes) {
                fileStatusListener.onFileProgress(getDataType(), transmitBytes);
            }

            @Override
            public void onError(int retCode) {
                fileStatusListener.onFileError(getDataType(), retCode);
            }
        };
        return progressCallback;
    }

    public abstract String getDataType();
}
