/*
 * Creates the ClickSelectorDrawable used as a list item background, passing the context, default
 * style id and special-OS flag unchanged.
 */
package androidx.preference;

import android.content.Context;

import com.torviria.widget.vclickdrawable.ClickSelectorDrawable;

public class VComponentProxy {	
    protected static ClickSelectorDrawable obtainBackgroundDrawable(Context context, int defaultStyleId, boolean isSpecialOs) {
        return new ClickSelectorDrawable(context, defaultStyleId, isSpecialOs);
    }
}
