package com.vivo.hybrid.main.easytransfer.model;

/**
 * One shortcut install request on the new phone, made from a transferred shortcut: keyed by its
 * package, with the name, type, source, server icon url and the local icon path (extra).
 */
public class AppInfo2 {
    private static final String TYPE_GAME = "game";

    public String pkgKey;
    public String pkg;
    public String name;
    public String type;
    public String source;
    public String iconUrl;
    public String extra;

    public boolean isGame() {
        return TYPE_GAME.equals(type);
    }

    public static AppInfo2 fromTransferInfo(TransferShortcutInfo info) {
        AppInfo2 request = new AppInfo2();
        request.pkg = info.getPkg();
        request.pkgKey = info.getPkg();
        request.name = info.getName();
        request.type = info.getType();
        request.source = info.getSource();
        request.iconUrl = info.getServerIconUrl();
        request.extra = info.getExtra();
        return request;
    }
}
