package org.brivirel.distribution;

/** DistributionManager under the short name of its callers: a() the manager. */
public class b extends DistributionManager {

    protected b() {
    }

    public static b a() {
        return (b) getInstance();
    }

    public static class a {
    }

    /** InstallStatusListener under its short names: a(pkg, status, error) and a(pkg, previewInfo). */
    public abstract static class b_2 implements InstallStatusListener {
        public abstract void a(String packageName, int statusCode, int errorCode);

        public abstract void a(String packageName, PreviewInfo previewInfo);

        @Override
        public void onPreviewInfo(String packageName, PreviewInfo previewInfo) {
            a(packageName, previewInfo);
        }

        @Override
        public void onInstallResult(String packageName, int statusCode, int errorCode) {
            a(packageName, statusCode, errorCode);
        }
    }
}
