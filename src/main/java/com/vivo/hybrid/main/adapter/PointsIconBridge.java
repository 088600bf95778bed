/*
 * Adapts the platform's points provider interface to the PointsViewManager singleton. View setup,
 * show and preload requests pass straight through. The platform's icon listener is wrapped in a
 * PointsViewManager state listener that relays each of its five events unchanged.
 */
package com.vivo.hybrid.main.adapter;

import android.app.Activity;

import org.brivirel.bridge.PointsProvider;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.model.BaseAppInfo;

import com.vivo.hybrid.points.icon.PointsViewManager;

public class PointsIconBridge implements PointsProvider{

    @Override
    public void setIconListener(PointsProvider.IconListener listener) {
        // A null listener returns early, so the manager is not given a new listener.
        if(listener == null){
            return;
        }

        final PointsViewManager manager = PointsViewManager.getInstance();
        // If the manager singleton is null, no listener is registered; the other methods call the
        // singleton without this check.
        if(manager != null){
            manager.setListener(new PointsViewManager.PointsViewStateListener() {
                @Override
                public void onViewAttached() {
                    if(listener != null){
                        listener.onViewAttached();
                    }
                }

                @Override
                public void onIconClicked() {
                    if(listener != null){
                        listener.onIconClicked();
                    }
                }

                @Override
                public void onCloseClicked() {
                    if(listener != null){
                        listener.onCloseClicked();
                    }
                }

                @Override
                public void onPointsAvailable() {
                    if(listener != null){
                        listener.onPointsAvailable();
                    }
                }

                @Override
                public void onPointsUnavailable() {
                    if(listener != null){
                        listener.onPointsUnavailable();
                    }
                }
            });
        }
    }

    @Override
    public void initPointsView(Activity activity, BaseAppInfo appInfo) {
        // Forwards the activity and app info as given, with no checks of its own.
        PointsViewManager.getInstance().initPointsView(activity, appInfo);
    }

    @Override
    public void show(ActionRequest request) {
        PointsViewManager.getInstance().show(request);
    }

    @Override
    public void preload(ActionRequest request) {
        PointsViewManager.getInstance().preload(request);
    }
}
