/*
 * Per-tag gate for keep-alive that is bounded by KeepAliveSettings. updateLastActivity records a
 * newer timestamp and sets the latch. keepAlive clears the latch, then either waits on it for up
 * to keepAliveTimeout or checks it once. Each keepAlive call that passes the early checks uses one
 * attempt. Once maxKeepAliveCount attempts are used, the switch disables itself, and disable also
 * sets the latch.
 */
package com.vivo.popcorn.export.proxycache;

import com.vivo.popcorn.base.log.PlayerLog;
import com.vivo.popcorn.base.sync.BooleanLatch;
import com.vivo.popcorn.export.settings.KeepAliveSettings;

public class KeepAliveSwitch {
    /**
     * Set only by disable and never cleared.
     */
    private boolean disabled;
    private String tag;
    private String url;
    private long lastActivity;
    /**
     * Counts keepAlive attempts that passed the early checks; never reset.
     */
    private int failCount;
    private KeepAliveSettings settings;
    private BooleanLatch timer;

    public KeepAliveSwitch(String tag, String url) {
        this.tag = tag;
        this.url = url;
        this.lastActivity = 0;
        timer = new BooleanLatch();
    }

    /**
     * 设置配置信息，必须设置，不然无法保活
     */
    public KeepAliveSwitch setSettings(KeepAliveSettings settings) {
        this.settings = settings;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public KeepAliveSwitch updateLastActivity(long time) {
        // Equal or older timestamps are ignored, so lastActivity only grows and the latch is set
        // only for a newer time.
        if (time > lastActivity) {
            lastActivity = time;
            timer.set();
        }
        return this;
    }

    /**
     * 判断是否能够继续保活
     */
    public boolean canKeepAlive(long currentTime) {
        if (settings == null || disabled) {
            return false;
        }
        // A currentTime earlier than the last activity refuses keep-alive.
        if (currentTime < lastActivity) {
            return false;
        }
        // With maxKeepAliveCount 3, failCount values 0, 1 and 2 allow it, and 3 refuses.
        return failCount < settings.maxKeepAliveCount();
    }

    /**
     * 等待活动信号，判断是否继续保活
     */
    public boolean keepAlive(long currentTime, boolean block) {
        if (settings == null || disabled) {
            return false;
        }
        if (currentTime < lastActivity) {
            return false;
        }
        // Unlike canKeepAlive, reaching the limit here also disables the switch for good.
        if (failCount >= settings.maxKeepAliveCount()) {
            disable();
            return false;
        }
        try {
            // The latch is cleared first, so only a set that comes after this point can make the
            // call return true.
            timer.getAndClear();
            if (block) {
                boolean timeout = timer.awaitTimeout(settings.keepAliveTimeout());
                if (!timeout) {
                    return true;
                }
                return false;
            } else {
                if (timer.isSignaled()) {
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            PlayerLog.warnWithThrowable("KeepAliveSwitch", e.getMessage(), e);
            return false;
        } finally {
            // Counted in finally, so a true result, a false result and an exception each use one
            // attempt.
            failCount++;
        }
    }

    public void disable() {
        disabled = true;
        // Setting the latch releases a thread waiting in keepAlive instead of leaving it until the
        // timeout.
        timer.set();
    }
}
