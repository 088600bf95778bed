// Stand-in for android.preference.VivoCheckBoxPreference of the vendor framework: its styled
// check box preference, here the stock CheckBoxPreference.
package android.preference;

import android.content.Context;
import android.util.AttributeSet;

public class VivoCheckBoxPreference extends CheckBoxPreference {

    public VivoCheckBoxPreference(Context context) {
        super(context);
    }

    public VivoCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VivoCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean mLoading;

    /** Shows the switch as busy: it cannot be changed until endLoading(). */
    public void startLoading() {
        mLoading = true;
        setEnabled(false);
    }

    public void endLoading() {
        mLoading = false;
        setEnabled(true);
    }

    public boolean isLoading() {
        return mLoading;
    }
}
