package org.brivirel.widgets.video;

import android.net.Uri;

/**
 * BaseVideoPlayer under the short names the player manager and the menu bar call: z() is the
 * player's mark (its cache key), w() the state it is headed for, v() its state, n(boolean) marks
 * the first player created, p() releases it; c is the log prefix and c(Uri) the kind of a url.
 */
public abstract class f_2 implements d_2 {

    public static String c = BaseVideoPlayer.logPrefix;

    public static String c(Uri uri) {
        return BaseVideoPlayer.getUrlType(uri);
    }

    public abstract void setPlayerCreateReport(boolean isFunnelPlayerCreate);

    public String z() {
        return getCacheKey();
    }

    /** BaseVideoPlayer answers its target state through getErrorCode. */
    public int w() {
        return getErrorCode();
    }

    public int v() {
        return getPlayerState();
    }

    public void n(boolean first) {
        setPlayerCreateReport(first);
    }

    /** BaseVideoPlayer's release stands under detachView. */
    public void p() {
        detachView();
    }
}
