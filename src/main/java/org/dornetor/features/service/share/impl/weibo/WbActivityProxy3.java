/*
 * Numbered WbActivityProxy subclass that only forwards onCreate; WeiboShare lists its name.
 */
package org.dornetor.features.service.share.impl.weibo;

import android.os.Bundle;

public class WbActivityProxy3 extends WbActivityProxy{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
