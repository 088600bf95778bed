package org.brivirel.widgets.adcustom;

import android.content.Context;

import org.brivirel.bridge.HybridView;

/** AdCustomProvider under the name its implementation and the ad feature use. */
public interface a_2 extends AdCustomProvider {
    /** Destroys the loaded ad view of the provider slot on the page. */
    void a(String provider, int pageId);

    /** Destroys the rendered ad view of the provider slot on the page. */
    void b(String provider, int pageId);

    /** Loads the custom ad into the component's view. */
    void a(Context context, String provider, int pageId, AdCustom adCustom);

    /** Shows the custom ad loaded before into the component's view. */
    void b(Context context, String provider, int pageId, AdCustom adCustom);

    /** Follows the pages of the view the app runs in, to drop the ads of removed pages. */
    void a(HybridView hybridView);

    /** Destroys all preloaded ad views. */
    void a();

    @Override
    default void release() {
        a();
    }
}
