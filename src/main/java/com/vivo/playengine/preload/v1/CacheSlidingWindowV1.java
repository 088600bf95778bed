package com.vivo.playengine.preload.v1;

import com.vivo.playengine.preload.v2.CacheSlidingWindowV2;

/**
 * The first version of the sliding window: the window of CacheSlidingWindowV2 whose length is the
 * number of items already cached ahead (alreadyCacheNum).
 */
public class CacheSlidingWindowV1 extends CacheSlidingWindowV2 {
    public CacheSlidingWindowV1(CacheSlidingWindowControl control, int alreadyCacheNum) {
        super(control, alreadyCacheNum);
    }
}
