package org.brivirel.runtime;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/** Resources of the installed apps. */
public class AppResources {

    /**
     * The resources of one installed app: resolve(path) is the uri of the file at that path of its
     * package, null when the package holds none there (".." is refused).
     */
    public static class PackageResources {

        private static final String PACKAGES_DIR = "resource";

        private final File root;

        private PackageResources(File root) {
            this.root = root;
        }

        public static PackageResources of(Context context, String pkg) {
            return new PackageResources(new File(new File(context.getFilesDir(), PACKAGES_DIR), pkg));
        }

        public Uri resolve(String path) {
            if (path == null || path.contains("..")) {
                return null;
            }
            File file = new File(root, path.startsWith("/") ? path.substring(1) : path);
            return file.exists() ? Uri.fromFile(file) : null;
        }

        public Uri getResource(String path) {
            return resolve(path);
        }

        public Uri getResourceUri(String path) {
            return resolve(path);
        }

        /**
         * The uri of url as a page in the folder pagePath names it: an absolute url from the
         * package root, a relative one from that folder.
         */
        public Uri getResource(String url, String pagePath) {
            if (url == null || url.startsWith("/") || pagePath == null || pagePath.isEmpty()) {
                return resolve(url);
            }
            return resolve(pagePath.endsWith("/") ? pagePath + url : pagePath + "/" + url);
        }

        public File getRoot() {
            return root;
        }
    }
}
