package org.brivirel.component.view.flexbox;

import android.content.Context;
import android.util.AttributeSet;

import org.brivirel.component.view.YogaLayout;

/** A flexbox container view (a div's host view): a yoga layout whose sizes may be percents. */
public class PercentFlexboxLayout extends YogaLayout {
    public PercentFlexboxLayout(Context context) {
        super(context);
    }

    public PercentFlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
