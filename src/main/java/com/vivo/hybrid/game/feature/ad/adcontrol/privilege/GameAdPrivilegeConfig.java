/*
 * Plain data holder for ad-privilege settings, inheriting from BaseEntity. It holds the privilege
 * type and how long it covers, whether the game and the user qualify, an app version and jump
 * link, ad-free card details, and desktop shortcut info.
 */
package com.vivo.hybrid.game.feature.ad.adcontrol.privilege;

import com.vivo.hybrid.game.config.shortcut.GameShortcutInfoEntity;
import com.vivo.hybrid.game.feature.ad.adcard.AdFreeCardUserInfoEntity;
import com.vivo.hybrid.game.runtime.model.BaseEntity;

public class GameAdPrivilegeConfig extends BaseEntity {
    /**
     * Known values for privilegeType.
     */
    public static final int PRIVILEGE_TYPE_COIN = 1;
    public static final int PRIVILEGE_TYPE_VIP8 = 2;
    // 无广游戏特权类型
    public int privilegeType;
    // 特权覆盖时长
    public long freeTime;
    public String gameNotice;
    // 该游戏是否享受无广特权
    public boolean freePrivilege;
    // 该用户是否开通会员
    public boolean hasOpenMember;
    /**
     * Starts at -1 rather than 0 until a value is assigned.
     */
    public int apkMinVersion = -1;
    public String apkJumpUrl;

    // 广告卡片相关
    public boolean adCardCrowd;
    public AdFreeCardUserInfoEntity adFreeCardUserInfoEntity;
    public int closeToastTime;
    public boolean tokenValid;
    public boolean checkLatestDevice;

    // 桌面快捷方式相关
    public GameShortcutInfoEntity addDesktopEntity;
}
