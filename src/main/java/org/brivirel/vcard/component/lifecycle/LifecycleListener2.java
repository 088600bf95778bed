/*
 * Callbacks for host activity lifecycle events; only the destroy callback receives the engine.
 */
package org.brivirel.vcard.component.lifecycle;

import org.brivirel.vcard.runtime.HapEngine;

public interface LifecycleListener2 {
    void onActivityStart();

    void onActivityResume();

    void onActivityPause();

    void onActivityCreate();

    void onActivityStop();

    void onActivityDestroy(HapEngine hapEngine);
}
