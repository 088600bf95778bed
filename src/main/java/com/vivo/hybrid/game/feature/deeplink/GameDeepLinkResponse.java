/*
 * Defines codes 206 to 212 and shared response objects that GameDeepLinkFeature passes to request
 * callbacks for each deep-link failure case.
 */
package com.vivo.hybrid.game.feature.deeplink;

import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

public class GameDeepLinkResponse extends Response {
    public static final int CODE_NOT_IN_WHITElIST = 206;
    public static final int CODE_ACTIVITY_DESTROYED = 207;
    public static final int CODE_APP_UNINSTALLED = 208;
    public static final int CODE_NO_OPEN_APPS = 209;
    public static final int CODE_PKGNAME_NOT_IN_WHITELIST = 210;
    public static final int CODE_PKGNAME_JUMP_ERROR = 211;
    public static final int CODE_PKGNAME_NOT_IN_CP_WHITELIST = 212;
    private static final int CODE_ERROR = 200;
    /**
     * These texts match the messages GameDeepLinkFeature writes to its log; the response objects
     * below carry their own messages.
     */
    public static final String MSG_PKGNAME_NOT_IN_WHITELIST = "error specify pkgName not in whitelist";
    public static final String MSG_PKGNAME_NOT_IN_CP_WHITELIST = "error specify cp pkgName not in cpwhitelist";
    public static final String MSG_NOT_IN_WHITElIST = "not in whitelist";
    /**
     * This carries the same message "no open apps" as NO_OPEN_APPS, so callers can tell them apart
     * only by code, 206 versus 209.
     */
    public static final GameDeepLinkResponse NOT_IN_WHITElIST = new GameDeepLinkResponse(CODE_NOT_IN_WHITElIST, "no open apps");
    public static final GameDeepLinkResponse ACTIVITY_DESTROYED = new GameDeepLinkResponse(CODE_ACTIVITY_DESTROYED, "activity not exits");
    public static final GameDeepLinkResponse APP_UNINSTALLED = new GameDeepLinkResponse(CODE_APP_UNINSTALLED, "app uninstalled");
    public static final GameDeepLinkResponse NO_OPEN_APPS = new GameDeepLinkResponse(CODE_NO_OPEN_APPS, "no open apps");
    /**
     * This shares its message with PKGNAME_JUMP_ERROR, so only codes 210 and 211 separate a target
     * that is not allowed from a target that cannot handle the link.
     */
    public static final GameDeepLinkResponse PKGNAME_NOT_IN_WHITELIST = new GameDeepLinkResponse(CODE_PKGNAME_NOT_IN_WHITELIST, "error specify pkgName jump");
    public static final GameDeepLinkResponse PKGNAME_JUMP_ERROR = new GameDeepLinkResponse(CODE_PKGNAME_JUMP_ERROR, "error specify pkgName jump");
    public static final GameDeepLinkResponse PKGNAME_NOT_IN_CP_WHITELIST = new GameDeepLinkResponse(CODE_PKGNAME_NOT_IN_CP_WHITELIST, "error specify cp pkgName jump");

    public GameDeepLinkResponse(Object data) {
        super(data);
    }

    public GameDeepLinkResponse(int code, Object data) {
        super(code, data);
    }
}
