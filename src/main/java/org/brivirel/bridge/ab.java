package org.brivirel.bridge;

import android.content.Intent;

/**
 * Receives the lifecycle of the page host it is registered with (HybridManager.a / b). Each hook
 * does nothing unless overridden: w_ on resume, b on pause, e on stop, c on destroy, a on an
 * activity result.
 */
public abstract class ab {

    public void w_() {
    }

    public void b() {
    }

    public void c() {
    }

    public void e() {
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }
}
