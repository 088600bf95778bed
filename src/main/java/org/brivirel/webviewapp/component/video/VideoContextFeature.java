/*
 * Keeps a component id and, when bindComponent runs, looks that id up on the top page of the
 * host's page manager and stores the result as a VideoComponent for getComponent. The request host
 * must be a WebAppHost, or the cast throws. Calling release clears both fields, so a bindComponent
 * after release looks up a null id.
 */
package org.brivirel.webviewapp.component.video;

import android.util.Log;

import org.brivirel.bridge.Request2;
import org.brivirel.webviewapp.bridge.FeatureRegistry;
import org.brivirel.webviewapp.bridge.WebAppHost;
import org.brivirel.webviewapp.page.WebPageManager;

public class VideoContextFeature implements FeatureRegistry.Feature2 {
    String componentId;
    VideoComponent component;

    public VideoContextFeature(String componentId) {
        this.componentId = componentId;
    }

    public void bindComponent(Request2 request) {
        WebPageManager pageManager = ((WebAppHost) request.getHost()).getPageManager();
        if (pageManager != null) {
            // If the page manager is null, component keeps its previous value. release() clears
            // both fields.
            this.component = (VideoComponent) pageManager.getTopPageComponent(componentId);
        } else {
            Log.e("VideoContext", "pageManager is null when trying to bindComponent.");
        }
    }

    public VideoComponent getComponent() {
        return this.component;
    }

    @Override
    public void release() {
        this.component = null;
        componentId = null;
    }

    @Override
    public String getName() {
        return "system.videocontext";
    }
}
