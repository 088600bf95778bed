package com.vivo.hybrid.game.download;

/**
 * game center downloader info, describes the game to download.
 */
public class GameCenterDownloadInfo {
    // game id
    public int id;
    // game name
    public String gameName;
    // game package name
    public String pkgName;
    // game apk size
    public int size;
    // game download url
    public String downloadUrl;
}
