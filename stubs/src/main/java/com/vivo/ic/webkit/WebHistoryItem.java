// Stand-in for com.vivo.ic.webkit.WebHistoryItem of the vendor web view SDK.
package com.vivo.ic.webkit;

import android.graphics.Bitmap;

public class WebHistoryItem {

    private final android.webkit.WebHistoryItem mItem;

    WebHistoryItem(android.webkit.WebHistoryItem item) {
        mItem = item;
    }

    public String getUrl() { return mItem.getUrl(); }
    public String getOriginalUrl() { return mItem.getOriginalUrl(); }
    public String getTitle() { return mItem.getTitle(); }
    public Bitmap getFavicon() { return mItem.getFavicon(); }
}
