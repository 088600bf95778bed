package org.brivirel.distribution;

/** DistributionManager under the short names of its callers: a() the manager, d(pkg) the install state. */
public class b extends DistributionManager {

    protected b() {
    }

    public static b a() {
        return (b) getInstance();
    }

    public int d(String packageName) {
        return getStatus(packageName);
    }

    public void a(b_2 listener) {
        addInstallStatusListener(listener);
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
