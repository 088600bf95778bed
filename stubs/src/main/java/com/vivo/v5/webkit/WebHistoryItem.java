// Stand-in for com.vivo.v5.webkit.WebHistoryItem of the vendor V5 web view kernel (not present here).
package com.vivo.v5.webkit;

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
