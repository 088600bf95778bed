package com.vivo.hybrid.main.adapter;

import android.app.Activity;

import org.brivirel.bridge.PointsProvider;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.model.b_2;

import com.vivo.hybrid.points.icon.PointsViewManager;

public class PointsIconBridge implements PointsProvider{

    @Override
    public void a(PointsProvider.IconListener listener) {
        if(listener == null){
            return;
        }

        final PointsViewManager manager = PointsViewManager.getInstance();
        if(manager != null){
            manager.setListener(new PointsViewManager.PointsViewStateListener() {
                @Override
                public void onViewAttached() {
                    if(listener != null){
                        listener.a();
                    }
                }

                @Override
                public void onIconClicked() {
                    if(listener != null){
                        listener.b();
                    }
                }

                @Override
                public void onCloseClicked() {
                    if(listener != null){
                        listener.c();
                    }
                }

                @Override
                public void onPointsAvailable() {
                    if(listener != null){
                        listener.d();
                    }
                }

                @Override
                public void onPointsUnavailable() {
                    if(listener != null){
                        listener.e();
                    }
                }
            });
        }
    }

    @Override
    public void a(Activity activity, b_2 appInfo) {
        PointsViewManager.getInstance().initPointsView(activity, appInfo);
    }

    @Override
    public void a(ActionRequest request) {
        PointsViewManager.getInstance().show(request);
    }

    @Override
    public void b(ActionRequest request) {
        PointsViewManager.getInstance().preload(request);
    }
}
