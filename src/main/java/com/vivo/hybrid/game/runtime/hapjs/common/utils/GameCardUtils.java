package com.vivo.hybrid.game.runtime.hapjs.common.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * Names of game cards: a card of a game is known by the game's package under the "gamecard:/"
 * prefix, so that its caches never meet the game's own.
 */
public class GameCardUtils {
    private static final String GAME_CARD_PREFIX = "gamecard:/";

    public static boolean isGameCard(String pkg) {
        return !TextUtils.isEmpty(pkg) && pkg.startsWith(GAME_CARD_PREFIX);
    }

    /** The game package a card name stands for; any other name as it is. */
    public static String getRealPackageName(String pkg) {
        return isGameCard(pkg) ? pkg.substring(GAME_CARD_PREFIX.length()) : pkg;
    }

    /** The card name of a game package (a card name as it is). */
    public static String getGameCardFullName(String pkg) {
        return isGameCard(pkg) ? pkg : GAME_CARD_PREFIX + pkg;
    }

    /** Copies src with all it holds into dst; true when every file was copied. */
    public static boolean copyDirectoryResult(File src, File dst) {
        if (src == null || !src.exists()) {
            return false;
        }
        if (src.isFile()) {
            File parent = dst.getParentFile();
            return (parent == null || FileUtils.mkdirs(parent)) && FileUtils.copyFile(src, dst);
        }
        if (!FileUtils.mkdirs(dst)) {
            return false;
        }
        boolean result = true;
        File[] children = src.listFiles();
        if (children != null) {
            for (File child : children) {
                result &= copyDirectoryResult(child, new File(dst, child.getName()));
            }
        }
        return result;
    }
}
