// Stand-in for com.vivo.app.VivoTitleImpl of the vendor framework: the title bar of a
// VivoBaseActivity, holding its BbkTitleView.
package com.vivo.app;

import android.app.Activity;
import android.view.ViewGroup;

import com.vivo.common.BbkTitleView;

public class VivoTitleImpl {

    BbkTitleView mBbkTitleView;

    VivoTitleImpl(Activity activity) {
        mBbkTitleView = new BbkTitleView(activity);
    }

    public BbkTitleView getBbkTitleView() {
        return mBbkTitleView;
    }

    /** Puts the title bar at the top of the activity's content, once. */
    void attach(Activity activity) {
        if (mBbkTitleView.getParent() != null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0 && content.getChildAt(0) instanceof ViewGroup) {
            ViewGroup root = (ViewGroup) content.getChildAt(0);
            if (root instanceof android.widget.LinearLayout
                    && ((android.widget.LinearLayout) root).getOrientation() == android.widget.LinearLayout.VERTICAL) {
                root.addView(mBbkTitleView, 0);
            }
        }
    }
}
