// Stand-in for vivo.sina.weibo.sdk.api.WeiboMultiMessage of the vendor-relocated copy of the old
// (3.x) Weibo share API: a text and an image (of the served SDK's classes); checkArgs() tells whether
// it holds something to share.
package vivo.sina.weibo.sdk.api;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;

    public boolean checkArgs() {
        if (textObject == null && imageObject == null) {
            return false;
        }
        return imageObject == null || imageObject.checkArgs();
    }
}
