package org.brivirel.vcard.common.net;

/**
 * Plain holder for the traffic of one card page on one network type in one day, as the card
 * process sends it to the platform as JSON.
 */
public class CardTrafficInfo {
    private String pkgName;
    private String path;
    private String title;
    private int versionCode;
    private String hostPackage;
    private int hostVersionCode;
    private String networkType;
    private long trafficSize;
    private int requestCount;
    private String curDate;

    public CardTrafficInfo() {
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

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public long getTrafficSize() {
        return trafficSize;
    }

    public void setTrafficSize(long trafficSize) {
        this.trafficSize = trafficSize;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public String getCurDate() {
        return curDate;
    }

    public void setCurDate(String curDate) {
        this.curDate = curDate;
    }
}
