/*
 * Plain data holder for ad-privilege settings; apkMinVersion starts at -1, and the other fields
 * keep Java defaults.
 */
package com.vivo.hybrid.game.config.adcontrol;

import androidx.annotation.Keep;

@Keep
public class GameAdPrivilegeConfig {
    public boolean freePrivilege;
    public long freeTime;
    public boolean tokenValid;
    public String apkJumpUrl;
    public int apkMinVersion = -1;
    public String gameNotice;
    public int closeToastTime;
}
