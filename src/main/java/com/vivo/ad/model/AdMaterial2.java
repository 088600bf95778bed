package com.vivo.ad.model;

import java.util.List;

/**
 * The material of an app ad: besides the creative, the app it promotes (developer, version, size,
 * rating, permissions) and the packages its download, appointment and deep link use.
 */
public class AdMaterial2 extends AdMaterial {

    private String developer;
    private String versionName;
    private long size;
    private float score;
    private String scoreText;
    private String downloadCount;
    private long count;
    private int dlType;
    private int openMode;
    private List<Permission> permissionList;
    private String privacyPolicyUrl;
    private String appointmentPackage;
    private String deepLinkPackage;
    private int serverDlCfgValue;
    private boolean serverDlCfg;

    public String getDeveloper() {
        return developer;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersion() {
        return versionName;
    }

    public long getSize() {
        return size;
    }

    public long getAppSize() {
        return size;
    }

    public float getScore() {
        return score;
    }

    public String getScoreText() {
        return scoreText;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    public long getCount() {
        return count;
    }

    public int getDlType() {
        return dlType;
    }

    public int getOpenMode() {
        return openMode;
    }

    public List<Permission> getPermissionList() {
        return permissionList;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getAppointmentPackage() {
        return appointmentPackage;
    }

    public String getReservePackage() {
        return appointmentPackage;
    }

    public String getReservePackageName() {
        return appointmentPackage;
    }

    public String getDeepLinkPackage() {
        return deepLinkPackage;
    }

    public String getTargetPackage() {
        return deepLinkPackage;
    }

    public int getServerDlCfgValue() {
        return serverDlCfgValue;
    }

    public boolean isServerDlCfg() {
        return serverDlCfg;
    }

    public String getAppPackage() {
        return getPackageName();
    }
}
