package com.vivo.hybrid.main.easytransfer.model;

import com.vivo.hybrid.game.runtime.model.GameTransferShortcutInfo;

import org.json.JSONObject;

/**
 * A quick app's desktop shortcut carried to the new phone: the same record as the game's
 * GameTransferShortcutInfo, whose local icon path the transfer code calls the extra.
 */
public class TransferShortcutInfo extends GameTransferShortcutInfo {

    public TransferShortcutInfo() {
    }

    public TransferShortcutInfo(String pkg, String path, String source) {
        super(pkg, path, source);
    }

    /** The local path of the shortcut's icon. */
    public String getExtra() {
        return getIconPath();
    }

    public void setExtra(String iconPath) {
        setIconPath(iconPath);
    }

    public static TransferShortcutInfo fromJson(JSONObject json) {
        GameTransferShortcutInfo parsed = GameTransferShortcutInfo.fromJson(json);
        TransferShortcutInfo info = new TransferShortcutInfo(parsed.getPkg(), parsed.getPath(), parsed.getSource());
        info.setName(parsed.getName());
        info.setType(parsed.getType());
        info.setServerIconUrl(parsed.getServerIconUrl());
        return info;
    }
}
