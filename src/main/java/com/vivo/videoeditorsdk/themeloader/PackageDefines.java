/*
 * Holds package layout constants and two small path holders used when entries are read from an
 * effect package.
 */
package com.vivo.videoeditorsdk.themeloader;

import java.io.File;
import java.util.List;

public class PackageDefines {
    static String packageTag = "EffectPackageDefines";

    public static class PackageFile {
        String folder;
        String fileName;
        List<String> pathSegments;

        /**
         * For example, folder "effect/fade" and fileName "effect.xml" give
         * "effect/fade/effect.xml" where the separator is '/'.
         */
        String getFullPath() {
            return folder + File.separator + fileName;
        }

        /**
         * Null when no segments are set, otherwise the first one; EffectProxy uses it as the
         * effect's image folder.
         */
        String getFirstPath() {
            if (pathSegments == null)
                return null;

            return pathSegments.get(0);
        }
    }

    public static String packageInfoFile = "packageinfo.json";
    public static String templateDir = "template/";
    public static String effectDir = "effect/";
    public static String transitionDir = "transition/";
    public static String audioDir = "audio/";
    public static String filterDir = "filter/";

    public static class AssetPath {
        String baseDir;
        String path;

        /**
         * A leading "/" makes the path package-rooted, so "/img/a.png" becomes "img/a.png". Any
         * other path is joined to baseDir, so "a.png" under "filter" gives "filter/a.png".
         */
        public String getRelativePath() {
            if (path.startsWith("/"))
                return path.substring(1);

            return baseDir + File.separator + path;
        }
    }
}
