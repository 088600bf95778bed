/*
 * Stores ad SDK settings in one SharedPreferences file per source ID, with an in-memory cache in
 * front of it. Getters return the cached field when it holds a real value; otherwise they read the
 * preference, or fall back to a built-in default when no app context exists yet. A cached -1 marks
 * an unread number, and a per-process token marks an unread string. Setters update the cache at
 * once and hand the write to TaskExecutor, so reads in this process see the new value before it is
 * committed. ensurePrefs creates the preferences lazily, so storage starts working as soon as an
 * app context appears.
 */
package com.vivo.mobilead.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.mobilead.GlobalConfig2;

import java.util.UUID;

public class SharedPrefsStore {
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile SharedPrefsStore instance;
    private SharedPreferences prefs;
    /**
     * One editor is reused by every write task; each task puts a single key and then commits.
     */
    private SharedPreferences.Editor editor;
    private String prefsName;
    private String uuid;

    /**
     * For these numeric fields, -1 means not yet read from preferences.
     */
    private long lastClearTime = -1;
    private int bannerRefreshTime = -1;
    private int playPercentCloseBtn = -1;
    private int videoLoadCloseBtn = -1;
    private int iconShowInterval = -1;
    /**
     * clickOnceFlag, not clickedOnce, records whether this setting was read: -1 means unread, and
     * 0 means read or set.
     */
    private boolean clickedOnce = false;
    private int boxReqInterval = -1;
    private int clickOnceFlag = -1;
    private int videoValue = -1;
    private long nextQueryTime = -1;
    /**
     * In memory only: never persisted, and false on each process start.
     */
    private boolean ready = false;
    private int skipBtnLocation = -1;
    private String appStatusStr;
    /**
     * Hash of the start time, used as a not-loaded marker for appStatusStr and adStrategyCache
     * because "" is a valid stored value.
     */
    private String startupToken;
    private String adStrategyCache;
    private SharedPrefsStore() {
        String sourceId = GlobalConfig2.getInstance().getSourceId();
        if (TextUtils.isEmpty(sourceId)) {
            this.prefsName = "VivoOpenAdSDK";
        } else {
            // Each source ID gets its own file, named from a hash of the ID, so settings for
            // different source IDs do not mix.
            this.prefsName = "VivoOpenAdSDK" + HashUtils.hashString(sourceId);
        }

        this.startupToken = HashUtils.hashString(System.currentTimeMillis() + "");
        this.appStatusStr = this.startupToken;
        this.adStrategyCache = this.startupToken;
        // Opens the preferences now if an app context already exists; otherwise later calls retry.
        this.ensurePrefs();
    }

    /**
     * Returns true when preferences are unavailable, for example with no app context. Creates the
     * preferences and one shared editor lazily.
     */
    private boolean ensurePrefs() {
        // The outer null check avoids locking on the common path; the inner check, under the lock,
        // stops two threads from both creating the preferences.
        if (this.prefs == null && AppContextHolder.getAppContext() != null) {
            synchronized (this) {
                if (this.prefs == null) {
                    this.prefs = AppContextHolder.getAppContext().getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
                }
            }
        }

        if (this.prefs == null) {
            return true;
        } else {
            if (this.editor == null) {
                synchronized (this) {
                    if (this.editor == null) {
                        this.editor = this.prefs.edit();
                    }
                }
            }

            return false;
        }
    }

    /**
     * Double-checked locking on the class, so the constructor's hashing and preference setup run
     * once per process.
     */
    public static SharedPrefsStore getInstance() {
        if (instance == null) {
            synchronized (SharedPrefsStore.class) {
                if (instance == null) {
                    instance = new SharedPrefsStore();
                }
            }
        }

        return instance;
    }

    public int getBannerRefreshTime() {
        if (this.bannerRefreshTime != -1) {
            return this.bannerRefreshTime;
        } else {
            if (this.ensurePrefs()) {
                // Without preferences the default 45 is cached rather than -1, so it keeps being
                // returned even after a context appears later in the process.
                this.bannerRefreshTime = 45;
            } else {
                this.bannerRefreshTime = this.prefs.getInt("key_banner_refresh_time", 45);
            }

            return this.bannerRefreshTime;
        }
    }

    public void setPlayPercentCloseBtn(int percent) {
        // A setter skips the write when the cache already matches. Before the getter has run, the
        // cache holds -1, so the first set writes unless it passes -1.
        if (this.playPercentCloseBtn == percent) {
            return;
        } else {
            this.playPercentCloseBtn = percent;
            this.putIntAsync("key_play_percent_close_btn", percent);
        }
    }

    public long getLastClearTime() {
        if (this.lastClearTime != -1L) {
            return this.lastClearTime;
        } else {
            if (this.ensurePrefs()) {
                this.lastClearTime = 0L;
            } else {
                this.lastClearTime = this.prefs.getLong("key_last_clear_data_time", 0L);
            }

            return this.lastClearTime;
        }
    }

    public int getIconShowInterval() {
        if (this.iconShowInterval != -1) {
            return this.iconShowInterval;
        } else {
            if (this.ensurePrefs()) {
                this.iconShowInterval = 120;
            } else {
                this.iconShowInterval = this.prefs.getInt("key_icon_show_interval", 120);
            }

            return this.iconShowInterval;
        }
    }

    public void setVideoValue(int value) {
        if (this.videoValue == value) {
            return;
        }

        // Only values from 0 to 600 are accepted. Others are dropped silently, leaving cache and
        // storage unchanged; for example, 700 is ignored and 600 is stored.
        if (value >= 0 && value <= 600) {
            this.videoValue = value;
            this.putIntAsync("key_video", value);
        }
    }

    public int getPlayPercentCloseBtn() {
        if (this.playPercentCloseBtn != -1) {
            return this.playPercentCloseBtn;
        } else {
            if (this.ensurePrefs()) {
                this.playPercentCloseBtn = 0;
            } else {
                this.playPercentCloseBtn = this.prefs.getInt("key_play_percent_close_btn", 0);
            }

            return this.playPercentCloseBtn;
        }
    }

    /**
     * 跳过按钮位置
     */
    public int getSkipBtnLocation() {
        if (this.skipBtnLocation != -1) {
            return this.skipBtnLocation;
        } else {
            if (this.ensurePrefs()) {
                this.skipBtnLocation = 2;
            } else {
                this.skipBtnLocation = this.prefs.getInt("SKIP_BTN_LOCATION", 2);
            }

            return this.skipBtnLocation;
        }
    }

    public boolean isSplashAdEnabled() {
        if (this.ensurePrefs()) {
            return false;
        } else {
            return this.prefs.getBoolean("KEY_splashad_enable", false);
        }
    }

    public String getUuid() {
        if (!TextUtils.isEmpty(this.uuid)) {
            return this.uuid;
        } else {
            if (this.ensurePrefs()) {
                // Produces "vivo_" followed by the 32 hex chars of a random UUID without dashes.
                // Without preferences it is not stored, so the next process makes a new one.
                this.uuid = "vivo_" + UUID.randomUUID().toString().replaceAll("-", "");
            } else {
                this.uuid = this.prefs.getString("key+generate_uuid_imei", "");
                // On the first run with preferences, the ID is generated and persisted, so later
                // processes reuse it.
                if (TextUtils.isEmpty(this.uuid)) {
                    this.uuid = "vivo_" + UUID.randomUUID().toString().replaceAll("-", "");
                    this.putStringAsync("key+generate_uuid_imei", this.uuid);
                }
            }

            return this.uuid;
        }
    }

    /**
     * Not cached: each call reads preferences, with a default of 1.
     */
    public int getVhsCfg() {
        return this.getIntPref("vhsCfg", 1);
    }

    /**
     * 1 turns on host mapping through HttpDnsBridge for ad requests; off by default.
     */
    public int getHttpDnsSwitch() {
        return this.getIntPref("httpDnsSwitch", 0);
    }

    public int getVideoValue() {
        if (this.videoValue != -1) {
            return this.videoValue;
        } else {
            if (this.ensurePrefs()) {
                this.videoValue = 0;
            } else {
                this.videoValue = this.prefs.getInt("key_video", 0);
            }

            return this.videoValue;
        }
    }

    public int getVideoLoadCloseBtn() {
        if (this.videoLoadCloseBtn != -1) {
            return this.videoLoadCloseBtn;
        } else {
            if (this.ensurePrefs()) {
                this.videoLoadCloseBtn = 5;
            } else {
                this.videoLoadCloseBtn = this.prefs.getInt("key_video_load_close_btn", 5);
            }

            return this.videoLoadCloseBtn;
        }
    }

    public boolean isClickedOnce() {
        // clickOnceFlag is set only after a real read, so while preferences are missing each call
        // tries again.
        if (this.clickOnceFlag != -1) {
            return this.clickedOnce;
        } else {
            if (this.ensurePrefs()) {
                this.clickedOnce = false;
            } else {
                this.clickedOnce = this.prefs.getBoolean("key_is_click_once", false);
                this.clickOnceFlag = 0;
            }

            return this.clickedOnce;
        }
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setClickedOnce(boolean clicked) {
        // The flag check makes the first call always write, even when the value equals the unread
        // default false.
        if (this.clickedOnce == clicked && this.clickOnceFlag != -1) {
            return;
        } else {
            this.clickOnceFlag = 0;
            this.clickedOnce = clicked;
            this.putBooleanAsync("key_is_click_once", clicked);
        }
    }

    public void setBannerRefreshTime(int bannerRefreshTime) {
        if (this.bannerRefreshTime == bannerRefreshTime) {
            return;
        } else {
            this.bannerRefreshTime = bannerRefreshTime;
            this.putIntAsync("key_banner_refresh_time", bannerRefreshTime);
        }
    }

    public int getBoxReqInterval() {
        if (this.boxReqInterval != -1) {
            return this.boxReqInterval;
        } else {
            if (this.ensurePrefs()) {
                this.boxReqInterval = 5;
            } else {
                this.boxReqInterval = this.prefs.getInt("key_box_req_interval", 5);
            }

            return this.boxReqInterval;
        }
    }

    public long getNextQueryTime() {
        if (this.nextQueryTime != -1L) {
            return this.nextQueryTime;
        } else {
            if (this.ensurePrefs()) {
                this.nextQueryTime = 0L;
            } else {
                this.nextQueryTime = this.prefs.getLong("KEY_nextQueryTimestamp", 0L);
            }

            return this.nextQueryTime;
        }
    }

    public void setBoxReqInterval(int interval) {
        if (this.boxReqInterval == interval) {
            return;
        } else {
            this.boxReqInterval = interval;
            this.putIntAsync("key_box_req_interval", interval);
        }
    }

    public String getAppStatusStr() {
        // The token means not loaded, and a stored "" replaces it, so the preference is read once.
        // If preferences are missing, "" is cached and the read is not retried.
        if (this.startupToken.equals(this.appStatusStr)) {
            if (this.ensurePrefs()) {
                this.appStatusStr = "";
            } else {
                this.appStatusStr = this.prefs.getString("key_app_status_str", "");
            }

            return this.appStatusStr;
        } else {
            return this.appStatusStr;
        }
    }

    public void setIconShowInterval(int interval) {
        if (this.iconShowInterval == interval) {
            return;
        } else {
            this.iconShowInterval = interval;
            this.putIntAsync("key_icon_show_interval", interval);
        }
    }

    public void setSkipBtnLocation(int location) {
        if (this.skipBtnLocation == location) {
            return;
        } else {
            this.skipBtnLocation = location;
            this.putIntAsync("SKIP_BTN_LOCATION", location);
        }
    }

    /**
     * Always writes, since vhsCfg has no cache field to compare with.
     */
    public void setVhsCfg(int vhsCfg) {
        this.putIntAsync("vhsCfg", vhsCfg);
    }

    public void setVideoLoadCloseBtn(int second) {
        if (this.videoLoadCloseBtn == second) {
            return;
        } else {
            this.videoLoadCloseBtn = second;
            this.putIntAsync("key_video_load_close_btn", second);
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setNextQueryTime(long nextQueryTime) {
        if (this.nextQueryTime == nextQueryTime) {
            return;
        } else {
            this.nextQueryTime = nextQueryTime;
            this.putLongAsync("KEY_nextQueryTimestamp", nextQueryTime);
        }
    }

    public String getAdStrategy() {
        // Same token scheme as getAppStatusStr.
        if (this.startupToken.equals(this.adStrategyCache)) {
            if (this.ensurePrefs()) {
                this.adStrategyCache = "";
            } else {
                this.adStrategyCache = this.prefs.getString("KEY_vivoAdStrategy", "");
            }

            return this.adStrategyCache;
        } else {
            return this.adStrategyCache;
        }
    }

    public void setSplashAdEnabled(String flag) {
        // Any non-empty string, "0" included, stores true; null or "" stores false.
        this.putBooleanAsync("KEY_splashad_enable", !TextUtils.isEmpty(flag));
    }


    public void setAdStrategy(String newAdStrategy) {
        // Skips the write only when the new value equals a non-empty cached value. Before
        // getAdStrategy has loaded, the cache holds the token, so the first set always writes.
        if (!TextUtils.isEmpty(this.adStrategyCache) && this.adStrategyCache.equals(newAdStrategy)) {
            return;
        } else {
            this.adStrategyCache = newAdStrategy;
            this.putStringAsync("KEY_vivoAdStrategy", newAdStrategy);
        }
    }

    /**
     * Uncached read for settings without a cache field; returns def when preferences are missing.
     */
    public int getIntPref(String key, int def) {
        return this.ensurePrefs() ? def : this.prefs.getInt(key, def);
    }

    public void setLastClearTime(long lastClearTime) {
        if (this.lastClearTime == lastClearTime) {
            return;
        } else {
            this.lastClearTime = lastClearTime;
            this.putLongAsync("key_last_clear_data_time", lastClearTime);
        }
    }

    private void putStringAsync(final String key, final String value) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                // ensurePrefs runs again inside the task, so a write queued before any context
                // existed is dropped if there is still none when the task runs.
                if (SharedPrefsStore.this.ensurePrefs()) {
                    return;
                } else {
                    SharedPrefsStore.this.editor.putString(key, value).commit();
                }
            }
        });
    }

    public void putIntAsync(final String key, final int value) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (SharedPrefsStore.this.ensurePrefs()) {
                    return;
                } else {
                    SharedPrefsStore.this.editor.putInt(key, value).commit();
                }
            }
        });
    }

    private void putLongAsync(final String key, final long value) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (SharedPrefsStore.this.ensurePrefs()) {
                    return;
                } else {
                    SharedPrefsStore.this.editor.putLong(key, value).commit();
                }
            }
        });
    }

    private void putBooleanAsync(final String key, final boolean value) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (SharedPrefsStore.this.ensurePrefs()) {
                    return;
                } else {
                    SharedPrefsStore.this.editor.putBoolean(key, value).commit();
                }
            }
        });
    }

    /**
     * Alias for getPlayPercentCloseBtn.
     */
    public int getPlayPercentClose() {
        return getPlayPercentCloseBtn();
    }

    /**
     * Alias for getVideoLoadCloseBtn.
     */
    public int getLoadCloseSecond() {
        return getVideoLoadCloseBtn();
    }
}
