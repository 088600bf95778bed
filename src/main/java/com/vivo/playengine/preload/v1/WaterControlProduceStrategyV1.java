package com.vivo.playengine.preload.v1;

import com.vivo.playengine.preload.CacheControl;
import com.vivo.playengine.preload.v2.WaterControlProduceStrategyV2;

/**
 * Water-level gated production for CacheControlV1: the queue and water flag of
 * WaterControlProduceStrategyV2, notified through notifyWaterControl.
 */
public class WaterControlProduceStrategyV1 extends WaterControlProduceStrategyV2 {
    public WaterControlProduceStrategyV1(CacheControl control) {
        super(control);
    }
}
