// Stand-in for com.sina.weibo.sdk.api.VideoObject of the old (3.x) Weibo share API, which the served
// Weibo SDK no longer has: a video share, a MediaObject of the served SDK.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class VideoObject extends MediaObject {

    public String dataUrl;
    public String dataHdUrl;
    public int duration;
    public String defaultText;

    /** Sets the thumbnail, as JPEG bytes (quality 85). */
    public void setThumbImage(Bitmap bitmap) {
        if (bitmap == null) {
            thumbData = null;
            return;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
