package org.dornetor.vivo.main.apk;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class ApkInfoBean {

    private String packageName;
    private String downloadUrl;
    private long versionCode;
    private String versionName;
    private String apkMd5;
    private long downloadId = -1;
    private long checkTime;
    private int silentInstall = 1;
    private long apkSize;

    public ApkInfoBean(String packageName, String downloadUrl, String versionName, long versionCode, String md5,
                       long downloadId, long checkTime, int silentInstall, long apkSize) {
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.versionCode = versionCode;
        this.apkMd5 = md5;
        this.downloadId = downloadId;
        this.checkTime = checkTime;
        this.silentInstall = silentInstall;
        this.apkSize = apkSize;
        this.versionName = versionName;
    }

    public ApkInfoBean(String packageName, String downloadUrl, String versionName, long versionCode, String md5, int silentInstall, long apkSize) {
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.versionCode = versionCode;
        this.apkMd5 = md5;
        this.checkTime = System.currentTimeMillis();
        this.silentInstall = silentInstall;
        this.apkSize = apkSize;
        this.versionName = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setSilentInstall(int silentInstall) {
        this.silentInstall = silentInstall;
    }

    public int getSilentInstall() {
        return silentInstall;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public void setCheckTime(long time) {
        this.checkTime = time;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void toContentValues(ContentValues values) {
        values.put("pkgName", packageName);
        values.put("downloadUrl", downloadUrl);
        values.put("versionCode", versionCode);
        values.put("check_time", checkTime);
        values.put("apkMd5", apkMd5);
        values.put("download_id", downloadId);
        values.put("slient_install", silentInstall);
        values.put("apkSize", apkSize);
        values.put("versionName", versionName);
    }

    public static ApkInfoBean fromCursor(Cursor cursor) {
        String pkgName = cursor.getString(cursor.getColumnIndex("pkgName"));
        String dUrl = cursor.getString(cursor.getColumnIndex("downloadUrl"));
        long vCode = cursor.getLong(cursor.getColumnIndex("versionCode"));
        String md5 = cursor.getString(cursor.getColumnIndex("apkMd5"));
        long dId = cursor.getLong(cursor.getColumnIndex("download_id"));
        long cTime = cursor.getLong(cursor.getColumnIndex("check_time"));
        int silentInstall = cursor.getInt(cursor.getColumnIndex("slient_install"));
        long apkSize = cursor.getLong(cursor.getColumnIndex("apkSize"));
        String versionName = cursor.getString(cursor.getColumnIndex("versionName"));

        return new ApkInfoBean(pkgName, dUrl, versionName, vCode, md5, dId, cTime, silentInstall, apkSize);
    }

    public static ApkInfoBean fromJson(JSONObject jsonObject, boolean installResult) {
        if (jsonObject == null) {
            return null;
        }
        ApkInfoBean info = new ApkInfoBean(jsonObject.optString("pkgName"),
            jsonObject.optString("downloadUrl"),
            jsonObject.optString("versionName"),
            jsonObject.optLong("versionCode"),
            jsonObject.optString("apkMd5"),
            jsonObject.optInt("silent_install"),
            jsonObject.optLong("apkSize")
        );
        if (installResult) {
            info.setCheckTime(jsonObject.optLong("check_time"));
        }
        return info;
    }

    @Override
    public String toString() {
        return "ApkInfoBean{" +
            "mPackageName='" + packageName + '\'' +
            ", mDownloadUrl='" + downloadUrl + '\'' +
            ", mVersionCode=" + versionCode + '\''+
            ", mVersionName=" + versionName + '\'' +
            ", mMd5='" + apkMd5 + '\'' +
            ", mDownloadId=" + downloadId +
            ", mCheckTime=" + checkTime +
            ", mSilentInstall=" + silentInstall +
            ", mSize =" + apkSize +
            '}';
    }
}
