/*
 * Picks implementations: a type code selects the cache controller, and the controller held by a
 * play context decides which sliding window version goes with it.
 */
package com.vivo.playengine.preload;

import com.vivo.playengine.model.PlayContext;
import com.vivo.playengine.preload.v1.CacheControlV1;
import com.vivo.playengine.preload.v1.CacheSlidingWindowV1;
import com.vivo.playengine.preload.v2.CacheControlV2;
import com.vivo.playengine.preload.v2.CacheSlidingWindowV2;

public class CacheControlFactory {
    public static int CACHE_CONTROL_TYPE_V1 = 1;
    public static int CACHE_CONTROL_TYPE_V2 = 2;

    /**
     * Any code other than 1 falls through to the second version.
     */
    public static CacheControl create(int type) {
        if (type == CACHE_CONTROL_TYPE_V1) {
            return CacheControlV1.create();
        }
        return CacheControlV2.create();
    }

    public static CacheSlidingWindow create(PlayContext ctx, CacheSlidingWindow.CacheSlidingWindowControl control) {
        return create(ctx, control, 5);
    }

    /**
     * A null context, or one holding a first-version controller, gets the first-version window
     * with the given count; any other context gets the second version, which does not take
     * alreadyCacheNum.
     */
    public static CacheSlidingWindow create(PlayContext ctx, CacheSlidingWindow.CacheSlidingWindowControl control, int alreadyCacheNum) {
        if (ctx == null) {
            return new CacheSlidingWindowV1(control, alreadyCacheNum);
        }
        if (ctx.getCacheControl() instanceof CacheControlV1) {
            return new CacheSlidingWindowV1(control, alreadyCacheNum);
        }
        return new CacheSlidingWindowV2(control);
    }
}
