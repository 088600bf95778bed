package org.brivirel.features.service.share.impl;

import android.content.Context;

/**
 * The context the Weibo SDK registers and authorizes with: the host's context under the sharing
 * app's package (its appSign package), as PackageContextWrapper.
 */
public class WeiboAuthListener extends PackageContextWrapper {

    public WeiboAuthListener(Context base, String packageName) {
        super(base, packageName);
    }
}
