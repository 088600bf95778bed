// Stand-in for com.vivo.common.animation.HoldingLayout of the vendor framework (a layout with a
// header that holds its title bar while the content scrolls), which no registry serves: a vertical
// LinearLayout whose header is a BbkTitleView, given by getHeaderSubViews() under "BbkTitleView".
package com.vivo.common.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.vivo.common.BbkTitleView;

import java.util.HashMap;
import java.util.Map;

public class HoldingLayout extends LinearLayout {

    private final BbkTitleView mTitleView;

    public HoldingLayout(Context context) {
        this(context, null);
    }

    public HoldingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitleView = new BbkTitleView(context);
        addView(mTitleView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Map<String, Object> getHeaderSubViews() {
        Map<String, Object> views = new HashMap<>();
        views.put("BbkTitleView", mTitleView);
        return views;
    }
}
