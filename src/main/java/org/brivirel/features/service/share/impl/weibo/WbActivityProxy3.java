package org.brivirel.features.service.share.impl.weibo;

import android.os.Bundle;

/**
 * Adds no behaviour and exists only as a separate activity class, number 3.
 */
public class WbActivityProxy3 extends WbActivityProxy {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
