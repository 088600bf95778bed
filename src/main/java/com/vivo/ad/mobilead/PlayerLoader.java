/*
 * Creates a loader session bound to a Looper and configuration, and releases it afterward.
 */
package com.vivo.ad.mobilead;

import android.os.Looper;

public interface PlayerLoader<T extends LoaderMedia> {

    LoaderSession<T> createLoader(Looper looper , LoaderConfig config);

    void releaseLoader(LoaderSession<T> loader);
}
