/*
 * An EditText that lets a listener intercept keys before the input method sees them, and that
 * turns the confirm type and input type strings of an EditBoxSetting into IME options and Android
 * input types.
 */
package com.vivo.hybrid.game.feature.ui.keyboard;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.vivo.logging.LogUtils;

public class KeyBoardEditText extends EditText {
    private static final String TAG = "KeyboardEditBox";
    private View.OnKeyListener mOnKeyPreImeListener;

    public KeyBoardEditText(Context context) {
        super(context);
    }

    public KeyBoardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // A listener returning true consumes the key, so the IME never receives it; otherwise the
        // default pre-IME handling runs.
        if ((null != mOnKeyPreImeListener) && (mOnKeyPreImeListener.onKey(this, keyCode, event))) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnKeyPreImeListener(View.OnKeyListener listener) {
        mOnKeyPreImeListener = listener;
    }

    /**
     * The setting's type strings and multiline flag must be non-null, as they are compared and
     * unboxed directly.
     */
    public void setTypeSetting(EditBoxSetting editBoxSetting) {
        setConfirmType(editBoxSetting.mConfirmType);
        setInputType(editBoxSetting.mInputType, editBoxSetting.mIsMultiline);
    }

    private void setConfirmType(String confirmType) {
        if (confirmType.contentEquals("done")) {
            // IME_FLAG_NO_EXTRACT_UI keeps the IME from covering the dialog with its full-screen
            // editor, as it may do in landscape.
            setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        } else if (confirmType.contentEquals("next")) {
            setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        } else if (confirmType.contentEquals("search")) {
            setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        } else if (confirmType.contentEquals("go")) {
            setImeOptions(EditorInfo.IME_ACTION_GO | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        } else if (confirmType.contentEquals("send")) {
            setImeOptions(EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        } else {
            // An unknown type only logs, leaving the previous IME options in place, while the
            // dialog button falls back to "done".
            LogUtils.logWtf(TAG, "unknown confirm type " + confirmType);
        }
    }

    private void setInputType(String inputType, boolean isMultiline) {
        if (inputType.contentEquals("text")) {
            // The multiline flag applies only to "text"; the other input types ignore isMultiline.
            if (isMultiline) {
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            } else {
                setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } else if (inputType.contentEquals("email")) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (inputType.contentEquals("phone")) {
            setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (inputType.contentEquals("number")) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (inputType.contentEquals("password")) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            // As with the confirm type, an unknown value keeps the current input type.
            LogUtils.logWtf(TAG, "unknown input type " + inputType);
        }
    }

}
