/*
 * Implements every lifecycle callback with an empty body, so a subclass can override only the
 * events it handles and ignore the rest.
 */
package org.brivirel.vcard.component.lifecycle;

import org.brivirel.vcard.runtime.HapEngine;

public class NoOpLifecycleListener implements LifecycleListener2 {
    @Override
    public void onActivityStart() {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityCreate() {
    }

    @Override
    public void onActivityStop() {
    }

    @Override
    public void onActivityDestroy(HapEngine hapEngine) {
    }
}
