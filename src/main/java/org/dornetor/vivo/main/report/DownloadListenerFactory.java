package org.dornetor.vivo.main.report;

/**
 * 下载监听器工厂，每个对象都应该是单例
 */
public class DownloadListenerFactory {
    /**
     * These shared instances are returned for every call, so listeners must not hold per-download
     * state.
     */
    private static EmptyDownloadEventListener mEmptyListener = new EmptyDownloadEventListener();
    private static CardDownloadEventListener mCardListener = new CardDownloadEventListener();
    private static SingularityDownloadEventListener mSingularityListener = new SingularityDownloadEventListener();

    public static DownloadEventListener getListener(String packageName) {
        // A switch on a String throws NullPointerException when packageName is null.
        switch (packageName) {
            case "com.vivo.card.hybrid":
                return mCardListener;
            case "com.vivo.singularity":
                return mSingularityListener;
            default:
                return mEmptyListener;
        }
    }
}
