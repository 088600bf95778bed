/*
 * Wraps an Android Dialog together with the Context it was built from. The constructor calls the
 * overridable buildDialog once and keeps its result. createDialog always returns a VCustomDialog.
 */
package androidx.preference;

import android.app.Dialog;
import android.content.Context;

/**
 * 对话框基类
 */
class CustomDialog {
    public Context mContext;
    public Dialog mView;

    public CustomDialog(Context context, DialogParams params) {
        mContext = context;
        mView = buildDialog(context, params);
    }

    /**
     * Runs from the base constructor, so a subclass override still sees its own fields unset.
     */
    protected Dialog buildDialog(Context context, DialogParams params) {
        return new Dialog(context);
    }

    public Dialog getView() {
        return mView;
    }

    public static CustomDialog createDialog(Context context, DialogParams params) {
        return new VCustomDialog(context, params);
    }
}
