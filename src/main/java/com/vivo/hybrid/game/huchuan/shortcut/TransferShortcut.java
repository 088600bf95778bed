/*
 * Flat copy of a GameTransferShortcutInfo with public fields, plus a key derived from the package.
 */
package com.vivo.hybrid.game.huchuan.shortcut;

import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.model.GameTransferShortcutInfo;

/**
 * 快捷方式信息
 */
public class TransferShortcut {

    public String key;
    public String pkg;
    public String name;
    public String type;
    public String path;
    public String extra;
    public String source;
    public String iconPath;
    public String serverIconUrl;

    public static TransferShortcut fromInfo(GameTransferShortcutInfo info) {
        TransferShortcut item = new TransferShortcut();
        item.pkg = info.getPkg();
        if (!TextUtils.isEmpty(item.pkg)) {
            // Dots are removed and the result lowercased, e.g. com.Foo.Game gives comfoogame. The
            // key stays null when there is no package.
            item.key = item.pkg.replace(".", "").toLowerCase();
        }
        item.name = info.getName();
        item.type = info.getType();
        item.path = info.getPath();
        // Always empty; it is not copied from the info.
        item.extra = "";
        item.source = info.getSource();
        item.iconPath = info.getIconPath();
        item.serverIconUrl = info.getServerIconUrl();
        return item;
    }

    public boolean isGame(){
        // True only when the type is exactly "game".
        return "game".equals(type);
    }
}
