/*
 * Holds the options for one keyboard dialog, parsed from the JSON parameters of a show request,
 * plus the activity the dialog is built on. fromSettingItem fills every field from optional keys
 * with defaults, while the bare constructor sets only the activity.
 */
package com.vivo.hybrid.game.feature.ui.keyboard;

import android.app.Activity;

import org.json.JSONObject;

public class EditBoxSetting {
    private static final String PARAM_KEY_DEFAULT_VALUE = "defaultValue";
    private static final String PARAM_KEY_MAX_LENGTH = "maxLength";
    private static final String PARAM_KEY_IS_MULTILINE = "multiple";
    private static final String PARAM_KEY_CONFIRM_TYPE = "confirmType";
    private static final String PARAM_KEY_CONFIRM_HOLD = "confirmHold";
    private static final String PARAM_KEY_INPUT_TYPE = "inputType";

    public Activity mActivity;

    public String mDefaultValue;
    public int mMaxLength;
    /**
     * Boxed, and unboxed where it is read, so it must be set before the dialog uses it.
     */
    public Boolean mIsMultiline;
    public String mConfirmType;
    public Boolean mConfirmHold;
    public String mInputType;

    public EditBoxSetting(Activity activity) {
        mActivity = activity;
    }

    /**
     * Missing keys fall back to empty default text, a max length of 10000, single line, confirm
     * without hold, the "done" confirm type and the "text" input type. The JSON key "multiple"
     * sets mIsMultiline.
     */
    public static EditBoxSetting fromSettingItem(Activity activity, JSONObject jsonObject) {
        String defaultValue = jsonObject.optString(PARAM_KEY_DEFAULT_VALUE, "");
        int maxLength = jsonObject.optInt(PARAM_KEY_MAX_LENGTH, 10000);
        Boolean isMultiline = jsonObject.optBoolean(PARAM_KEY_IS_MULTILINE, false);
        Boolean isConfirmHold = jsonObject.optBoolean(PARAM_KEY_CONFIRM_HOLD, false);
        String confirmType = jsonObject.optString(PARAM_KEY_CONFIRM_TYPE, "done");
        String inputType = jsonObject.optString(PARAM_KEY_INPUT_TYPE, "text");

        EditBoxSetting editBoxSetting = new EditBoxSetting(activity);

        editBoxSetting.mDefaultValue = defaultValue;
        editBoxSetting.mMaxLength = maxLength;
        editBoxSetting.mIsMultiline = isMultiline;
        editBoxSetting.mConfirmType = confirmType;
        editBoxSetting.mConfirmHold = isConfirmHold;
        editBoxSetting.mInputType = inputType;
        return editBoxSetting;
    }
}
