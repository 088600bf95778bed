package org.brivirel.bridge;

/**
 * The points provider (kept in ObjectStore as "PointsProvider"): it shows the points icon over an
 * app's page and tells IconListener what happens to it.
 */
public interface PointsProvider {
    void setIconListener(org.brivirel.bridge.PointsProvider.IconListener listener);

    void initPointsView(android.app.Activity activity, org.brivirel.model.BaseAppInfo appInfo);

    void show(org.brivirel.bridge.ActionRequest request);

    void preload(org.brivirel.bridge.ActionRequest request);

    /** Hears the points icon: attached, clicked, closed, points available, points unavailable. */
    public interface IconListener {
        void onViewAttached();

        void onIconClicked();

        void onCloseClicked();

        void onPointsAvailable();

        void onPointsUnavailable();
    }
}
