/*
 * Shows a bottom-anchored, system-level dialog holding one text field and a submit button,
 * configured from an EditBoxSetting, and reports the text to a single KeyboardStatusListener. Each
 * edit made after show() is reported as input, the submit button or a single-line IME action key
 * reports a confirm, and every dismiss reports complete with the final text. The constructor
 * builds the view and window once; setContext() reapplies new settings to the same views before a
 * later show(). The text watcher and the runtime lifecycle listener are attached in show() and
 * detached in dismiss(), so they are active only while the dialog is up.
 */
package com.vivo.hybrid.game.feature.ui.keyboard;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.minigame.BaseDialog;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;

public class EditBoxDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = "EditBoxDialog";
    private KeyBoardEditText mContent;
    private Button mSubmit;
    private EditBoxSetting mEditBoxSetting;
    /**
     * Static, so the listener is shared by every instance; the one set last receives the events of
     * all of them.
     */
    private static KeyboardStatusListener mKeyboardStatusListener;
    /**
     * Kept so a repeated limit warning updates and re-shows one toast instead of stacking new
     * ones.
     */
    private Toast mToast;

    /**
     * Back and outside touches do not cancel the dialog through the Dialog defaults; the back key
     * is instead caught in the text field before the IME, and that handler calls dismiss() itself.
     */
    public EditBoxDialog(EditBoxSetting editBoxSetting) {
        super(editBoxSetting.mActivity, R.style.EditBoxDialog);
        mEditBoxSetting = editBoxSetting;
        ViewGroup view = (ViewGroup) LayoutInflater.from(editBoxSetting.mActivity)
                .inflate(R.layout.keyboard_edit_dialog, null);
        mContent = view.findViewById(R.id.content);
        mSubmit = view.findViewById(R.id.submit);

        setContentView(view);
        initView();

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initWindow();
        mOnlyShow = true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            if (mKeyboardStatusListener != null) {
                mKeyboardStatusListener.onKeyboardConfirm(mContent.getText().toString());
            }
            if (!mEditBoxSetting.mConfirmHold) {
                dismiss();
            }
        }
    }

    /**
     * Reapplies the settings to the existing views of a reused dialog; unlike initView() it
     * installs no listeners, since those stay attached to the views.
     */
    private void reset() {
        // 输入字符数量限制
        mContent.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mEditBoxSetting.mMaxLength) {
            @Override
            public CharSequence filter(CharSequence text, int start, int end, Spanned dest, int dstart, int dend) {
                int oldLength = dest.length();
                int replaceLength = dend - dstart;
                // Warns when no room is left once the replaced range is removed, e.g. max 10 with
                // 10 chars and nothing selected: 10 - (10 - 0) = 0 shows the toast, and the super
                // filter then drops the typed text. With 9 chars, 10 - 9 = 1, so there is no toast
                // and one char is kept.
                if ((mEditBoxSetting.mMaxLength - (oldLength - replaceLength)) <= 0) {
                    showToast(R.string.edit_dialog_max_length);
                }
                return super.filter(text, start, end, dest, dstart, dend);
            }
        }});
        mContent.setText(mEditBoxSetting.mDefaultValue);
        mContent.setTypeSetting(mEditBoxSetting);
        // Puts the cursor after the default text so typing appends to it.
        mContent.setSelection(mContent.getText().length());
        mSubmit.setText(getButtonConfirmType(mEditBoxSetting.mConfirmType));
    }

    private void initView() {
        // 输入字符数量限制
        mContent.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mEditBoxSetting.mMaxLength) {
            @Override
            public CharSequence filter(CharSequence text, int start, int end, Spanned dest, int dstart, int dend) {
                int oldLength = dest.length();
                int replaceLength = dend - dstart;
                // Same limit check and worked case as in reset().
                if ((mEditBoxSetting.mMaxLength - (oldLength - replaceLength)) <= 0) {
                    showToast(R.string.edit_dialog_max_length);
                }
                return super.filter(text, start, end, dest, dstart, dend);
            }
        }});
        mContent.setText(mEditBoxSetting.mDefaultValue);
        mContent.setTypeSetting(mEditBoxSetting);
        // Runs before the IME handles the key, so one back press closes the whole dialog rather
        // than only hiding the soft keyboard.
        mContent.setOnKeyPreImeListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        mContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of these five actions counts as a confirm; others, such as IME_ACTION_NONE,
                // return false so the editor handles them normally.
                boolean isConfirm = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_SEND:{
                        isConfirm = true;
                        break;
                    }
                    default:{
                        break;
                    }
                }
                if (isConfirm) {
                    // In multiline mode an action key sends no confirm event, but it still
                    // dismisses the dialog unless mConfirmHold is set.
                    if (!mEditBoxSetting.mIsMultiline) {
                        if (mKeyboardStatusListener != null) {
                            mKeyboardStatusListener.onKeyboardConfirm(mContent.getText().toString());
                        }
                    }

                    if (!mEditBoxSetting.mConfirmHold) {
                        dismiss();
                    }
                    // Returning true consumes the action so the editor does not also run its
                    // default handling.
                    return true;
                }
                return false;
            }
        });
        // Focus together with SOFT_INPUT_STATE_VISIBLE from initWindow() makes the soft keyboard
        // open with the dialog.
        mContent.requestFocus();
        mContent.setSelection(mContent.getText().length());
        mSubmit.setOnClickListener(this);
        mSubmit.setText(getButtonConfirmType(mEditBoxSetting.mConfirmType));
    }

    @Override
    public void show() {
        // Listeners are added only after showing, so the setText() calls made while hidden fire no
        // input event.
        super.show();
        addListener();
    }

    @Override
    public void dismiss() {
        // Removing the watcher here means changes made while hidden are not reported. The complete
        // event fires on every dismiss, including those from the back key, runtime destruction,
        // hideKeyboard and re-showing.
        super.dismiss();
        removeListener();
        if (mKeyboardStatusListener != null) {
            mKeyboardStatusListener.onKeyboardComplete(mContent.getText().toString());
        }
    }

    private void addListener() {
        mContent.addTextChangedListener(mTextWatcher);
        GameRuntime.getInstance().addLifecycleListener(mLifecycleListener);
    }

    private void removeListener() {
        mContent.removeTextChangedListener(mTextWatcher);
        GameRuntime.getInstance().removeLifecycleListener(mLifecycleListener);
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Replaces all existing flags with FLAG_NOT_TOUCH_MODAL, so touches outside the dialog
            // are passed to the windows behind it.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            window.setAttributes(lp);

            window.setGravity(Gravity.BOTTOM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            AbstractHybridFeature.setWindowAsSystemLevel(window);
        }
    }

    /**
     * Only afterTextChanged is used; it sends the whole current text, not the changed range.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mKeyboardStatusListener != null) {
                mKeyboardStatusListener.onKeyboardInput(s.toString());
            }
        }
    };

    /**
     * Closes the dialog when the runtime is destroyed, which also sends the complete event.
     */
    private LifecycleListener mLifecycleListener = new LifecycleListener() {
        @Override
        public void onDestroy() {
            dismiss();
        }
    };

    /**
     * Maps the confirm type to the button label: the five known values pass through unchanged and
     * anything else becomes "done". confirmType must not be null, since contentEquals is called on
     * it.
     */
    private String getButtonConfirmType(String confirmType) {
        if (confirmType.contentEquals("done")) {
            return "done";
        } else if (confirmType.contentEquals("next")) {
            return "next";
        } else if (confirmType.contentEquals("search")) {
            return "search";
        } else if (confirmType.contentEquals("go")) {
            return "go";
        } else if (confirmType.contentEquals("send")) {
            return "send";
        } else {
            return "done";
        }
    }

    /**
     * Swaps in new settings and reapplies them to the views; the caller does this while the dialog
     * is hidden, before show().
     */
    public void setContext(EditBoxSetting editBoxSetting) {
        mEditBoxSetting = editBoxSetting;
        reset();
    }

    private void showToast(int stringId) {
        if (mToast == null) {
            mToast = Toast.makeText(getContext(), stringId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(stringId);
        }
        mToast.show();
    }

    public void setKeyboardStatusListener(KeyboardStatusListener listener) {
        mKeyboardStatusListener = listener;
    }

    /**
     * Each callback carries the full field text: input after each edit, confirm on submit or a
     * single-line action key, complete on each dismiss.
     */
    public interface KeyboardStatusListener {
        void onKeyboardInput(String content);
        void onKeyboardConfirm(String content);
        void onKeyboardComplete(String content);
    }
}
