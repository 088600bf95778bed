package org.brivirel.widgets.adcustom;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

import org.brivirel.component.Component;
import org.brivirel.component.Container;
import org.brivirel.component.constants.Attributes;
import org.brivirel.runtime.HapEngine;

/**
 * The ad-custom component of a page: the provider ("AdCustom") puts the custom ad's view into its
 * host view, and reports the ad's events through its callback.
 */
public class AdCustom extends Component {
    private String upBiz;
    private String downBiz;

    public AdCustom(HapEngine hapEngine, Context context, Container parent, int ref,
            org.brivirel.component.c.ComponentCallback callback, Map savedState) {
        super(hapEngine, context, parent, ref, callback, savedState);
    }

    @Override
    protected View createViewImpl() {
        FrameLayout layout = new FrameLayout(mContext);
        layout.setLayoutParams(generateDefaultLayoutParams());
        return layout;
    }

    @Override
    protected boolean setAttribute(String attribute, Object value) {
        switch (attribute) {
            case "upBiz":
                upBiz = Attributes.getString(value);
                return true;
            case "downBiz":
                downBiz = Attributes.getString(value);
                return true;
            default:
                return super.setAttribute(attribute, value);
        }
    }

    /** The business data passed up with the ad request. */
    public String getUpBiz() {
        return upBiz;
    }

    /** The business data passed down with the ad request. */
    public String getDownBiz() {
        return downBiz;
    }
}
