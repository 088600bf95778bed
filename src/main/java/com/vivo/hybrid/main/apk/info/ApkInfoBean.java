/*
 * Holds one APK's update record and moves it between server JSON, a SQLite row and ContentValues.
 * fromJson builds records from a server reply, appending an sdkVersion query suffix to fresh
 * download URLs. toContentValues and fromCursor round-trip a record through the apk_info table
 * under the same column names. fromCursor also trims the suffix when it was appended twice.
 */
package com.vivo.hybrid.main.apk.info;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONObject;

public class ApkInfoBean {

    private String packageName;
    private String downloadUrl;
    private long versionCode;
    private String versionName;
    private String md5;
    /**
     * -1 means no download has been started for this record; getDownloadIdByPackageName also
     * returns -1 when no row exists.
     */
    private long downloadId = -1;
    private long checkTime;
    /**
     * Both constructors overwrite this default with the passed value.
     */
    private int silentInstall = 1;
    private long apkSize;

    /**
     * Used for new records: checkTime is stamped with the current time and downloadId stays -1.
     */
    public ApkInfoBean(String pkg, String url, String versionName, long versionCode, String md5, int slientInstall, long apkSize) {
        this.packageName = pkg;
        this.downloadUrl = url;
        this.versionCode = versionCode;
        this.md5 = md5;
        this.checkTime = System.currentTimeMillis();
        this.silentInstall = slientInstall;
        this.apkSize = apkSize;
        this.versionName = versionName;
    }

    /**
     * Restores every field as stored, including downloadId and checkTime.
     */
    public ApkInfoBean(String pkg, String url, String versionName, long versionCode, String md5, long downloadId, long checkTime, int slientInstall, long apkSize) {
        this.packageName = pkg;
        this.downloadUrl = url;
        this.versionCode = versionCode;
        this.md5 = md5;
        this.downloadId = downloadId;
        this.checkTime = checkTime;
        this.silentInstall = slientInstall;
        this.apkSize = apkSize;
        this.versionName = versionName;
    }

    /**
     * Appends the suffix literally, without checking for '?' or an existing sdkVersion, so the URL
     * needs a query string already; appending twice gives the doubled form that fromCursor trims.
     */
    private String appendSdkVersion(String url){
        String sdkVersionStr = "&sdkVersion=500";
        StringBuilder stringBuilder = new StringBuilder(url);
        String result = stringBuilder.append(sdkVersionStr)
                .toString();
        return result;
    }

    public void addSdkVersionToUrl(){
        this.downloadUrl = appendSdkVersion(this.downloadUrl);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setSilentInstall(int silentInstall) {
        this.silentInstall = silentInstall;
    }

    public int getSilentInstall() {
        return this.silentInstall;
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

    public String getMd5() {
        return md5;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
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

    /**
     * Keys must match the ApkInfoDatabase columns, including the slient_install spelling, and the
     * names read back in fromCursor.
     */
    public void toContentValues(ContentValues values) {
        values.put("pkgName", packageName);
        values.put("downloadUrl", downloadUrl);
        values.put("versionCode", versionCode);
        values.put("apkMd5", md5);
        values.put("download_id", downloadId);
        values.put("check_time", checkTime);
        values.put("slient_install", silentInstall);
        values.put("apkSize", apkSize);
        values.put("versionName", versionName);
    }

    public static ApkInfoBean fromCursor(Cursor c) {
        String pkg     = c.getString(c.getColumnIndex("pkgName"));
        String url     = c.getString(c.getColumnIndex("downloadUrl"));
        long versionCode = c.getLong(c.getColumnIndex("versionCode"));
        String md5     = c.getString(c.getColumnIndex("apkMd5"));
        long downloadId= c.getLong(c.getColumnIndex("download_id"));
        long checkTime = c.getLong(c.getColumnIndex("check_time"));
        int silentInstall = c.getInt(c.getColumnIndex("slient_install"));
        long   apkSize=c.getLong(c.getColumnIndex("apkSize"));
        String versionName = c.getString(c.getColumnIndex("versionName"));

        // A URL that got the suffix twice is cut just after its first occurrence, which is 15
        // characters long: ...a=1&sdkVersion=500&sdkVersion=500 becomes ...a=1&sdkVersion=500, and
        // anything after the second copy is dropped too.
        String needUpdateUrl = "&sdkVersion=500&sdkVersion=500";
        if (!TextUtils.isEmpty(url) && url.contains(needUpdateUrl)) {
            int index = url.indexOf("&sdkVersion=500");
            url = url.substring(0, index+15);
        }

        ApkInfoBean apkInfo = new ApkInfoBean(pkg, url, versionName,versionCode, md5, downloadId, checkTime, silentInstall, apkSize);
        return apkInfo;
    }

    /**
     * Missing keys become empty strings or 0 through the opt methods; the JSON key silent_install
     * differs from the slient_install column.
     */
    public static ApkInfoBean fromJson(JSONObject jobj, boolean fromCache) {
        if(jobj == null)
            return null;

        String pkg     = jobj.optString("pkgName");
        String url     = jobj.optString("downloadUrl");
        String versionName   = jobj.optString("versionName");
        long versionCode = jobj.optLong("versionCode");
        String md5     = jobj.optString("apkMd5");
        int silentInstall = jobj.optInt("silent_install");
        long apkSize = jobj.optLong("apkSize");

        ApkInfoBean apkInfo = new ApkInfoBean(pkg, url, versionName, versionCode, md5, silentInstall,apkSize);
        // A cached record keeps its stored check_time and its URL as is, while a fresh server
        // record gets the sdkVersion suffix.
        if (fromCache) {
            long checkTime = jobj.optLong("check_time");
            apkInfo.setCheckTime(checkTime);
        } else {
            apkInfo.addSdkVersionToUrl();
        }
        return apkInfo;
     }

    @Override
    public String toString() {
        return "ApkInfoBean{" +
                "mPackageName='" + packageName + '\'' +
                ", mDownloadUrl='" + downloadUrl + '\'' +
                ", mVersionCode=" + versionCode + '\'' +
                ", mVersionName=" + versionName + '\'' +
                ", mMd5='" + md5 + '\'' +
                ", mDownloadId=" + downloadId +
                ", mCheckTime=" + checkTime +
                ", mSilentInstall=" + silentInstall +
                ", mSize =" + apkSize +
                '}';
    }
}
