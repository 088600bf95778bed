/*
 * Concrete proxy activity that WeiboShare launches by class name; adds nothing to WbActivityProxy.
 */
package org.dornetor.features.service.share.impl.weibo;

import android.os.Bundle;

public class PluginWbActivityProxy extends WbActivityProxy{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
