/*
 * Mutable record of one request's measurements: package, path, title, version and host
 * identifiers, an API name, a status code, a long wasteTime and an int count. It holds no logic
 * beyond accessors and a text rendering.
 */
package org.brivirel.vcard.common.net;

public class HttpTimeInfo {
    private String pkgName;
    private String path;
    private String title;
    private int versionCode;
    private String hostPackage;
    private int hostVersionCode;
    private String apiName;
    /**
     * Kept as a String, yet toString writes it without quotes, so "200" appears as 200 and null as
     * null.
     */
    private String statusCode;
    private long wasteTime;
    private int count;

    /**
     * Leaves every String null and every number 0 until set; toString then prints those text
     * fields as 'null'.
     */
    public HttpTimeInfo() {
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getHostPackage() {
        return hostPackage;
    }

    public void setHostPackage(String hostPackage) {
        this.hostPackage = hostPackage;
    }

    public int getHostVersionCode() {
        return hostVersionCode;
    }

    public void setHostVersionCode(int hostVersionCode) {
        this.hostVersionCode = hostVersionCode;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public long getWasteTime() {
        return wasteTime;
    }

    public void setWasteTime(long wasteTime) {
        this.wasteTime = wasteTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Builds JSON-like text by concatenation: text values sit in single quotes, numbers and
     * statusCode bare, and nothing is escaped. With pkgName "a" and the rest unset it begins
     * {"pkgName":'a', "path":'null', "title":'null', "versionCode":0.
     */
    @Override
    public String toString() {
        return "{" +
                "\"pkgName\":\'" + pkgName +'\'' +
                ", \"path\":\'" + path +'\'' +
                ", \"title\":\'" + title +'\'' +
                ", \"versionCode\":" + versionCode +
                ", \"hostPackage\":\'" + hostPackage +'\'' +
                ", \"hostVersionCode\":" + hostVersionCode +
                ", \"apiName\":\'" + apiName +'\'' +
                ", \"statusCode\":" + statusCode +
                ", \"wasteTime\":" + wasteTime +
                ", \"count\":" + count +
                '}';
    }
}
