package org.brivirel.widgets.adcustom;

import android.content.Context;

import org.brivirel.bridge.HybridView;

/** The AdCustomProvider that loads, shows and destroys the custom ad views of the pages. */
public interface AdCustomViewProvider extends AdCustomProvider {
    /** Destroys the loaded ad view of the provider slot on the page. */
    void destroyLoadedAdView(String provider, int pageId);

    /** Destroys the rendered ad view of the provider slot on the page. */
    void destroyRenderedAdView(String provider, int pageId);

    /** Loads the custom ad into the component's view. */
    void loadAd(Context context, String provider, int pageId, AdCustom adCustom);

    /** Shows the custom ad loaded before into the component's view. */
    void showAd(Context context, String provider, int pageId, AdCustom adCustom);

    /** Follows the pages of the view the app runs in, to drop the ads of removed pages. */
    void trackPages(HybridView hybridView);

    /** Destroys all preloaded ad views. */
    void destroyAllAdViews();

    @Override
    default void release() {
        destroyAllAdViews();
    }
}
