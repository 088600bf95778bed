package org.brivirel.runtime;

import android.content.Context;
import android.content.DialogInterface;

import com.vivo.hybrid.CheckableAlertDialog2;

/**
 * The platform's alert dialog with a check box (CheckableAlertDialog2), under the names the
 * features call: the check box title and the button texts are given as string resources.
 */
public class CheckableAlertDialog extends CheckableAlertDialog2 {

    public CheckableAlertDialog(Context context) {
        super(context);
    }

    /** Shows the check box, checked or not, titled by titleRes. */
    public void setCheckBox(boolean checked, int titleRes) {
        showCheckBox(checked, getContext().getString(titleRes));
    }

    public void setButton(int whichButton, int textRes, DialogInterface.OnClickListener listener) {
        setButton(whichButton, getContext().getString(textRes), listener);
    }

    /** Whether the check box is shown and checked. */
    @Override
    public boolean isChecked() {
        return isCheckBoxChecked();
    }
}
