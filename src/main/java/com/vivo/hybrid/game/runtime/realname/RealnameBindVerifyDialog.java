/*
 * Deprecated dialog that asks the user to retype a name for a second check, given the name's known
 * first character and total character count. For a count of 2 to 4 it builds one fixed box with
 * the first character, then count-1 single-character WordEditLayout boxes keyed 0 to count-2 in
 * mWordEditMap. These boxes pass focus and overflow text to each other through mEditSyncImpl. Any
 * other count falls back to one free EditText. The sync callbacks and the TextWatcher turn the
 * confirm button on when every editable box, or the single field, holds text. getInputContent
 * joins the first character with the boxes in key order.
 */
package com.vivo.hybrid.game.runtime.realname;

import android.app.Activity;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.runtime.realname.widgets.WordEditLayout;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.view.os.GameOsButton;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 姓名绑定的二次验证窗口
 */
@Deprecated
public class RealnameBindVerifyDialog extends AbstractGameOsDialog {
    /**
     * Counts from EDIT_FRAME_MIN to EDIT_FRAME_MAX inclusive get one box per character; counts
     * outside that range get the single field.
     */
    private static final int EDIT_FRAME_MIN = 2; //设置姓名文本框数量最小值
    private static final int EDIT_FRAME_MAX = 4; //设置姓名文本框数量最大值
    private GameOsButton mButtonConfirm;
    private String mFirstName;
    private LinearLayout mLayoutLoadingProgress;
    /**
     * Left at 0 when the constructor gets a count of 0 or less, which selects the single-field
     * layout.
     */
    private int mWordCount;
    /**
     * Filled only in per-character mode, with keys running from 0 without gaps; clearInputContent
     * and getInputContent rely on this when they loop up to size().
     */
    private Map<Integer, WordEditLayout> mWordEditMap = new HashMap<>();
    /**
     * Non-null only in single-field mode; clearInputContent and getInputContent test it to choose
     * their branch.
     */
    private EditText mSingleEditText = null;

    public RealnameBindVerifyDialog(Activity context, String themeResId,
                                    String incompleteName, int wordCount) {
        super(context, themeResId);
        if (wordCount > 0) {
            mWordCount = wordCount;
        }

        if (!TextUtils.isEmpty(incompleteName)) {
            // Keeps only the first character; a null or empty incompleteName leaves mFirstName
            // null.
            mFirstName = incompleteName.substring(0, 1);
        }
        initRealName();
    }

    public void setLoadingVisible(boolean visible) {
        // Before initView has run this is null and the call does nothing.
        if (mLayoutLoadingProgress != null) {
            mLayoutLoadingProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onInflate() {
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_realname_bind_verify_dialog_land,
                    null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_realname_bind_verify_dialog,
                    null);
        }
    }

    @Override
    protected void initView() {
        mButtonConfirm = mView.findViewById(R.id.btn_realname_verify_confirm);
        mButtonConfirm.setOnClickListener(onConfirmListener);
        View btnCancel = mView.findViewById(R.id.btn_realname_verify_cancel);
        btnCancel.setOnClickListener(onCancelListener);

        mLayoutLoadingProgress = mView.findViewById(R.id.ll_loading_progress);

        LinearLayout llWordContainer = mView.findViewById(R.id.ll_word_container);
        // Clears whatever the layout holds so only the boxes added below remain.
        llWordContainer.removeAllViews();
        // Example: a count of 5 or 0 gives one wide field; a count of 3 gives the fixed first box
        // plus editable boxes 0 and 1.
        if (mWordCount > EDIT_FRAME_MAX || mWordCount < EDIT_FRAME_MIN) {
            LinearLayout.LayoutParams wrapParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSingleEditText = (EditText) getLayoutInflater().inflate(
                    R.layout.game_realname_bind_edit_item, null);
            llWordContainer.addView(mSingleEditText, wrapParam);
            mSingleEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            mSingleEditText.addTextChangedListener(mSingleEditTextWatcher);
            // Focus is requested in a posted task, so it runs after the field has been added to
            // the container.
            mSingleEditText.post(() -> {
                CommonHelper.focusEditText(mSingleEditText, false);
            });
        } else {
            LinearLayout.LayoutParams wrapParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wrapParam.leftMargin = DisplayUtil.dp2px(getContext(), 2f);
            wrapParam.rightMargin = DisplayUtil.dp2px(getContext(), 2f);
            WordEditLayout firstWordLayout = (WordEditLayout) getLayoutInflater().inflate(
                    R.layout.game_realname_bind_name_item, null);
            // mFirstName can be null here when no incomplete name was passed in.
            firstWordLayout.setNotEditableText(mFirstName);
            llWordContainer.addView(firstWordLayout, wrapParam);
            for (int i = 0; i < mWordCount - 1; i++) {
                WordEditLayout wordEditLayout = (WordEditLayout) getLayoutInflater()
                        .inflate(R.layout.game_realname_bind_name_item, null);
                // Each box keeps its index i and reports it back as the position argument of the
                // mEditSyncImpl callbacks.
                wordEditLayout.initWordEditor(i, mEditSyncImpl);
                mWordEditMap.put(i, wordEditLayout);
                llWordContainer.addView(wordEditLayout, wrapParam);
                // Only the first editable box gets initial focus.
                if (i == 0) {
                    wordEditLayout.post(() -> {
                        //首位焦点
                        wordEditLayout.handleFocusAndInput(false);
                    });
                }
            }
        }

        if (!mIsLand) {
            GameScreenUtils.isVivoPad();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        GameRuntime.getInstance().setRealnameShow(false);
    }

    @Override
    public void show() {
        super.show();
        GameRuntime.getInstance().setRealnameShow(true);
    }

    private WordEditLayout.IEditSync mEditSyncImpl = new WordEditLayout.IEditSync() {

        /**
         * 文本框的多余内容延续给下一个文本框
         */
        @Override
        public void onContentMore(int position, String content) {
            // Overflow moves into box position+1; text past the last box is dropped because no
            // such key exists.
            if (position < 0) {
                return;
            }
            int setIndex = position + 1;
            if (mWordEditMap.containsKey(setIndex)) {
                mWordEditMap.get(setIndex).setEditContent(content);
            }
        }

        /**
         * 文本框的删除动作
         *
         * @param position 当前位置
         */
        @Override
        public void dispatchFocusIfNeed(int position) {
            // Walks back over empty boxes and focuses the earliest one in that run. With box 0
            // filled and boxes 1 and 2 empty, position 3 checks 2 and 1, stops at 0, and focuses
            // box 1. If box position-1 is filled, nothing changes.
            int focusIndex = position - 1;
            WordEditLayout mFocusInput = null;
            while (focusIndex >= 0 && mWordEditMap.containsKey(focusIndex)
                    && mWordEditMap.get(focusIndex).checkEditEmpty()) {
                mFocusInput = mWordEditMap.get(focusIndex);
                focusIndex--;
            }

            if (mFocusInput != null) {
                //找到后获取焦点
                mFocusInput.handleFocusAndInput(true);
            }
        }

        /**
         * 文本框的内容包括输入数量后续增长
         */
        @Override
        public void onContentAdd(int position) {
            int correctIndex = 0;
            WordEditLayout currentWordEditLayout = null;
            // Focus goes to the next box if there is one; otherwise it stays on the current box.
            if (mWordEditMap.containsKey(position + 1)) {
                correctIndex = position + 1;
                currentWordEditLayout = mWordEditMap.get(correctIndex);
            } else if (mWordEditMap.containsKey(position)) {
                correctIndex = position;
                currentWordEditLayout = mWordEditMap.get(correctIndex);
            }
            if (currentWordEditLayout != null) {
                currentWordEditLayout.handleFocusAndInput(false);
            }
            // Only the boxes in mWordEditMap are checked; the fixed first-character box is never
            // in the map.
            boolean isAllFilled = true;
            Collection<WordEditLayout> editLayouts = mWordEditMap.values();
            for (WordEditLayout editLayout : editLayouts) {
                if (editLayout.checkEditEmpty()) {
                    isAllFilled = false;
                    break;
                }
            }

            //判断是否全部填入
            mButtonConfirm.setEnabled(isAllFilled);
        }

        /**
         * 内容为空时禁用确认按钮
         */
        @Override
        public void onContentEmpty() {
            mButtonConfirm.setEnabled(false);
        }

        /**
         * 前一个文本框的删除
         *
         * @param position 当前位置
         */
        @Override
        public void deletePreContent(int position) {
            WordEditLayout preWordEditLayout = null;
            int preIndex = position - 1;
            // At position 0 there is no earlier box, so nothing is cleared or focused.
            if (mWordEditMap.containsKey(preIndex)) {
                preWordEditLayout = mWordEditMap.get(preIndex);
            }
            if (preWordEditLayout != null) {
                preWordEditLayout.handleFocusAndInput(false);
                preWordEditLayout.setEditContent("");
            }
        }
    };

    private TextWatcher mSingleEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // In single-field mode confirm is enabled exactly while the text is non-empty.
            mButtonConfirm.setEnabled(!TextUtils.isEmpty(charSequence));
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    //清除输入内容动作
    public void clearInputContent() {
        if (mSingleEditText != null) {
            mSingleEditText.setText("");
            CommonHelper.focusEditText(mSingleEditText, true);
        } else {
            // Clears every editable box, then gives focus back to box 0.
            for (int i = 0; i < mWordEditMap.size(); i++) {
                WordEditLayout childView = mWordEditMap.get(i);
                if (childView != null) {
                    childView.setEditContent("");
                    //设置第0位的焦点
                    if (i == 0) {
                        childView.handleFocusAndInput(true);
                    }
                }
            }
        }
    }

    public String getInputContent() {
        if (mSingleEditText != null) {
            return mSingleEditText.getText().toString();
        } else {
            StringBuilder inputCombination = new StringBuilder();
            //获取输入的所有内容，进行二次校验
            inputCombination.append(mFirstName);
            for (int i = 0; i < mWordEditMap.size(); i++) {
                WordEditLayout childView = mWordEditMap.get(i);
                if (childView != null) {
                    inputCombination.append(childView.getEditContent());
                }
            }

            return inputCombination.toString();
        }
    }

    @Override
    protected void setWindow() {
        // Pads and landscape keep the base window setup; only phone portrait is made full screen
        // here.
        if (GameScreenUtils.isVivoPad() || mIsLand) {
            return;
        }
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // ADJUST_PAN shifts the window so the focused box stays above the keyboard, and
            // STATE_VISIBLE asks for the keyboard when the window gains focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // Display cutout modes exist only from API 28, so older devices skip this setting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(layoutParams);
        }
    }
}
