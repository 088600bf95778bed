/*
 * Converts file paths between absolute locations in the app's storage and the tagged relative
 * paths used when migrating game data. The constructor resolves six storage directories once, and
 * maps five of them in rootNames to fixed tag names. toRelativePath either strips a root prefix or
 * replaces the root with its tag. toAbsolutePath maps a tag back to a trans_temp_dir staging
 * folder under that root, not to the root itself. isValidWritePath accepts only files that resolve
 * under one of the allowed directories.
 */
package com.vivo.hybrid.game.huchuan.path;

import android.content.Context;

import com.vivo.logging.LogUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 数据迁移路径处理器，在绝对路径与迁移用的相对路径之间转换
 */
public class TransferPathHelper {

    /**
     * Absolute paths captured once in the constructor; later changes to the storage directories
     * are not picked up.
     */
    String filesPath;
    String externalPath;
    String resourcePath;
    String pluginResourcePath;
    String signaturePath;
    String databasePath;
    /**
     * Maps each internal root to its tag; externalPath has no entry. HashMap iteration order is
     * unspecified, so when several keys match, whichever is visited first wins.
     */
    HashMap<String, String> rootNames = new HashMap<String, String>();

    TransferPathHelper(Context context) {
        externalPath = context.getExternalFilesDir(null).getAbsolutePath();
        filesPath = context.getFilesDir().getAbsolutePath();
        // Context.getDir creates the directory if it is missing, so these roots exist after
        // construction.
        resourcePath = context.getDir("resource", Context.MODE_PRIVATE).getAbsolutePath();
        pluginResourcePath = context.getDir("game_plugin_resource", Context.MODE_PRIVATE).getAbsolutePath();
        signaturePath = context.getDir("signature", Context.MODE_PRIVATE).getAbsolutePath();
        databasePath = context.getDir("database", Context.MODE_PRIVATE).getAbsolutePath();
        rootNames.put(filesPath, "game_transfer_file_root");
        rootNames.put(resourcePath, "game_transfer_pkg_resource");
        rootNames.put(pluginResourcePath, "game_transfer_plugin_resource");
        rootNames.put(signaturePath, "game_transfer_pkg_signature");
        rootNames.put(databasePath, "game_transfer_game_database");
    }

    /**
     * The json-info check comes first, so those files keep a plain path relative to filesPath
     * instead of the file-root tag. With filesPath "/d/files",
     * "/d/files/game_transfer_json_info/a.json" becomes "game_transfer_json_info/a.json".
     */
    String toRelativePath(String p) {
        if (p.startsWith(new File(new File(filesPath), "game_transfer_json_info").getAbsolutePath())) {
            p = p.substring(filesPath.length());
            if (p.startsWith(File.separator)) {
                p = p.substring(File.separator.length());
            }
            return p;
        } else if (p.startsWith(externalPath)) {
            p = p.substring(externalPath.length());
            if (p.startsWith(File.separator)) {
                p = p.substring(File.separator.length());
            }
            return p;
        } else {
            for (String k : rootNames.keySet()) {
                if (p.startsWith(k)) {
                    String s = p.substring(k.length());
                    // Forces exactly one separator after the tag: "/d/app_resource/g/1.png"
                    // becomes "game_transfer_pkg_resource/g/1.png", and the bare root becomes
                    // "game_transfer_pkg_resource/".
                    if (!s.startsWith(File.separator)) {
                        s = File.separator + s;
                    }
                    return rootNames.get(k) + s;
                }
            }
        }
        // Paths under no known root are returned unchanged.
        return p;
    }

    /**
     * 将相对路径转为绝对路径
     */
    String toAbsolutePath(String p) {
        String stemp;

        // 外部分区存储
        if (p.startsWith("game_transfer_shortcut_image")) {
            // The remainder keeps its leading separator: "game_transfer_shortcut_image/a.png"
            // becomes externalPath + "/game_temp_transfer_shortcut_image/a.png".
            stemp = p.substring("game_transfer_shortcut_image".length());
            return externalPath + File.separator + "game_temp_transfer_shortcut_image" + stemp;
        }

        // 内部存储
        if (p.startsWith("game_transfer_json_info")) {
            p = filesPath + File.separator + p;
            return p;
        }

        // 内部中转存储
        for (String k : rootNames.keySet()) {
            String v = rootNames.get(k);
            // Reverse lookup by tag: "game_transfer_pkg_resource/g/1.png" becomes resourcePath +
            // "/trans_temp_dir/g/1.png".
            if (p.startsWith(v)) {
                stemp = p.substring(v.length());
                return k + File.separator + "trans_temp_dir" + stemp;
            }
        }

        return p;
    }

    /**
     * getCanonicalPath resolves ".." and symlinks before the prefix test. Appending a separator to
     * both sides lets "/d/files" and its children pass but not "/d/files2". Any exception, such as
     * an IOException during canonicalization, returns false.
     */
    boolean isValidWritePath(File file) {
        try {
            String path = file.getCanonicalPath() + File.separator;
            return (path.startsWith(new File(externalPath + File.separator + "game_temp_transfer_shortcut_image").getCanonicalPath() + File.separator))
                    || (path.startsWith(new File(filesPath).getCanonicalPath() + File.separator))
                    || (path.startsWith(new File(resourcePath).getCanonicalPath() + File.separator))
                    || (path.startsWith(new File(pluginResourcePath).getCanonicalPath() + File.separator))
                    || (path.startsWith(new File(signaturePath).getCanonicalPath() + File.separator))
                    || (path.startsWith(new File(databasePath).getCanonicalPath() + File.separator));
        } catch (Exception e) {
           LogUtils.logError("TransferPathHelper", "isValidWritePath exception", e);
           return  false;
        }
    }
}
