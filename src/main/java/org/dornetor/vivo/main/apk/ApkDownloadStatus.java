/*
 * Holds a mutable integer status and reason for an APK download, with a toString for logging; the
 * meaning of the values comes from whoever sets them.
 */
package org.dornetor.vivo.main.apk;

public class ApkDownloadStatus {
    private int mStatus;
    private int mReason;

    public ApkDownloadStatus(int status, int reason) {
        mStatus = status;
        mReason = reason;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public int getReason() {
        return mReason;
    }

    public void setReason(int reason) {
        this.mReason = reason;
    }

    @Override
    public String toString() {
        return "ApkDownloadStatus{" +
            "mStatus=" + mStatus +
            ", mReason=" + mReason +
            '}';
    }
}
