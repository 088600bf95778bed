package org.brivirel.webviewapp.component.camera;

import android.util.Log;

import org.brivirel.bridge.Request2;
import org.brivirel.webviewapp.bridge.FeatureRegistry;
import org.brivirel.webviewapp.bridge.WebAppHost;
import org.brivirel.webviewapp.page.WebPageManager;

/**
 * The camera context a web app's script holds: binds a page component id to its CameraComponent
 * through the host's page manager.
 */
public class CameraContext implements FeatureRegistry.Feature2 {
    String componentId;
    CameraComponent component;

    public CameraContext(String componentId) {
        this.componentId = componentId;
    }

    public void bindComponent(Request2 request) {
        WebPageManager pageManager = ((WebAppHost) request.getHost()).getPageManager();
        if (pageManager != null) {
            this.component = (CameraComponent) pageManager.getTopPageComponent(componentId);
        } else {
            Log.e("CameraContext", "pageManager is null when trying to bindComponent.");
        }
    }

    public CameraComponent getComponent() {
        return this.component;
    }

    @Override
    public void release() {
        this.component = null;
        componentId = null;
    }

    @Override
    public String getName() {
        return "system.cameracontext";
    }
}
