package org.brivirel.features.service.share.impl.weibo;

import android.os.Bundle;

/**
 * Adds no behaviour and exists only as a separate activity class, number 0.
 */
public class WbActivityProxy0 extends WbActivityProxy {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
