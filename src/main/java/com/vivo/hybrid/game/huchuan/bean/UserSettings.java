/*
 * Carries the app's user preference flags and a total backup count between devices.
 * ConfigDataTransfer fills it through the setters, writes toJson to a file on backup, and on
 * restore calls parseJson and reads the getters. toJson and parseJson share the same ten keys.
 */
package com.vivo.hybrid.game.huchuan.bean;

import com.vivo.logging.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettings {
    /**
     * Copied from DataTransferManager's last countBackup result at backup time.
     */
    private int totalBackupCount;
    private boolean privacyAgreed;
    private boolean authStatus;
    private boolean openBatchCache;
    private boolean redPacket;
    private boolean netMonitor;
    private boolean fastSwitch;
    private boolean personaliseEnable;
    private boolean volumeStatus;
    private boolean vibrateStatus;

    public int getTotalBackupCount() {
        return totalBackupCount;
    }

    public void setTotalBackupCount(int totalBackupCount) {
        this.totalBackupCount = totalBackupCount;
    }

    public boolean isPrivacyAgreed() {
        return privacyAgreed;
    }

    public void setPrivacyAgreed(boolean privacyAgreed) {
        this.privacyAgreed = privacyAgreed;
    }

    public boolean isAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(boolean authStatus) {
        this.authStatus = authStatus;
    }

    public boolean isOpenBatchCache() {
        return openBatchCache;
    }

    public void setOpenBatchCache(boolean openBatchCache) {
        this.openBatchCache = openBatchCache;
    }

    public boolean isRedPacket() {
        return redPacket;
    }

    public void setRedPacket(boolean redPacket) {
        this.redPacket = redPacket;
    }

    public boolean isNetMonitor() {
        return netMonitor;
    }

    public void setNetMonitor(boolean netMonitor) {
        this.netMonitor = netMonitor;
    }

    public boolean isFastSwitch() {
        return fastSwitch;
    }

    public void setFastSwitch(boolean fastSwitch) {
        this.fastSwitch = fastSwitch;
    }

    public boolean isPersonaliseEnable() {
        return personaliseEnable;
    }

    public void setPersonaliseEnable(boolean personaliseEnable) {
        this.personaliseEnable = personaliseEnable;
    }

    public boolean isVolumeStatus() {
        return volumeStatus;
    }

    public void setVolumeStatus(boolean volumeStatus) {
        this.volumeStatus = volumeStatus;
    }

    public boolean isVibrateStatus() {
        return vibrateStatus;
    }

    public void setVibrateStatus(boolean vibrateStatus) {
        this.vibrateStatus = vibrateStatus;
    }

    /**
     * All ten fields are always written, including false values, so the receiving side sees
     * explicit values rather than falling back to defaults.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("totalBackupCount", totalBackupCount);
            json.put("privacyAgreed", privacyAgreed);
            json.put("authStatus", authStatus);
            json.put("openBatchCache", openBatchCache);
            json.put("redPacket", redPacket);
            json.put("netMonitor", netMonitor);
            json.put("fastSwitch", fastSwitch);
            json.put("personaliseEnable", personaliseEnable);
            json.put("volumeStatus", volumeStatus);
            json.put("vibrateStatus", vibrateStatus);
        } catch (JSONException e) {
            LogUtils.logError("UserSettings", "toJson JsonException", e);
        }
        return json.toString();
    }

    /**
     * Defaults for missing keys differ by field: totalBackupCount is 0, privacyAgreed, authStatus
     * and openBatchCache are false, and the other six are true. These match the defaults
     * ConfigDataTransfer uses when reading the stores. Example: parsing "{}" sets redPacket to
     * true, although a fresh object has false. Returns false only when the text is not valid JSON,
     * and in that case every field keeps its previous value.
     */
    public boolean parseJson(String json) {
        try {
            JSONObject settingsJson = new JSONObject(json);
            totalBackupCount = settingsJson.optInt("totalBackupCount", 0);
            privacyAgreed = settingsJson.optBoolean("privacyAgreed", false);
            authStatus = settingsJson.optBoolean("authStatus", false);
            openBatchCache = settingsJson.optBoolean("openBatchCache", false);
            redPacket = settingsJson.optBoolean("redPacket", true);
            netMonitor = settingsJson.optBoolean("netMonitor", true);
            fastSwitch = settingsJson.optBoolean("fastSwitch", true);
            personaliseEnable = settingsJson.optBoolean("personaliseEnable", true);
            volumeStatus = settingsJson.optBoolean("volumeStatus", true);
            vibrateStatus = settingsJson.optBoolean("vibrateStatus", true);
        } catch (JSONException e) {
            LogUtils.logError("UserSettings", "parseJson JsonException", e);
            return false;
        }
        return true;
    }
}
