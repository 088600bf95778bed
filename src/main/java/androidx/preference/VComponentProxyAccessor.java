/*
 * Exposes VComponentProxy's protected background-drawable factory as a public static method, so
 * code outside this package can call it with the same arguments.
 */
package androidx.preference;

import android.content.Context;

import com.torviria.widget.vclickdrawable.ClickSelectorDrawable;

public class VComponentProxyAccessor extends VComponentProxy {

	public static ClickSelectorDrawable createBackgroundDrawable(Context context, int defaultStyleId, boolean isSpecialOs) {
        return obtainBackgroundDrawable(context, defaultStyleId, isSpecialOs);
    }
}
