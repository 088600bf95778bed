/*
 * Implements one cell in a row of single-character input boxes. Each cell holds at most one
 * character and reports typing, pasting, deleting and focus changes to a shared IEditSync
 * callback, tagged with its position. The owner calls initWordEditor after inflation; until then
 * every listener does nothing, because the callback is null. The TextView and the EditText
 * overlap, and the EditText is resized to match the TextView once the TextView has been measured.
 * A cell can also be switched to plain read-only text.
 */
package com.vivo.hybrid.game.runtime.realname.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.utils.CommonHelper;

public class WordEditLayout extends RelativeLayout {
    /**
     * Position of this cell, passed to every callback; it stays -1 until initWordEditor sets it.
     */
    private int mOrder = -1;
    private IEditSync mIEditSync;

    private TextView mTextView;
    private EditText mEditText;

    public WordEditLayout(Context context) {
        this(context, null);
    }

    public WordEditLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public WordEditLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextView = findViewById(R.id.tv_place);
        mEditText = findViewById(R.id.et_word);
        // Only an empty cell that gains focus asks the owner to redirect focus; a cell that
        // already holds a character keeps focus.
        mEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (mIEditSync != null && hasFocus) {
                if (checkEditEmpty()) {
                    mIEditSync.dispatchFocusIfNeed(mOrder);
                }
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mIEditSync == null) {
                    return;
                }
                if (!TextUtils.isEmpty(s)) {
                    //输入或黏贴多个字
                    if (s.length() > 1) {
                        // This setText fires the watcher again with one character, so onContentAdd
                        // runs for this cell before onContentMore hands on the rest. For example,
                        // pasting "abc" keeps "a" here and passes "bc" to the owner.
                        mEditText.setText(s.subSequence(0, 1));
                        mIEditSync.onContentMore(mOrder, s.subSequence(1, s.length())
                                .toString());
                    } else {
                        //逐个输入
                        mIEditSync.onContentAdd(mOrder);
                    }
                } else {
                    //回退到输入框为空时，需要做焦点丢失 和 将光标置于显示框的处理
                    mIEditSync.onContentEmpty();
                    // setEditContent with an empty string also takes this path and triggers both
                    // callbacks.
                    mIEditSync.dispatchFocusIfNeed(mOrder);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Fires only on the key-down of Delete while this cell is already empty, when the
                // key would delete nothing here; the previous cell's content is removed instead.
                if (mIEditSync != null && keyCode == KeyEvent.KEYCODE_DEL &&
                        keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                        checkEditEmpty()) {
                    //回退时 将上次输入的内容删除，并将上次的输入框置于焦点可用状态
                    mIEditSync.deletePreContent(mOrder);
                }
                // Returning false leaves the key event to the EditText's normal handling, so a
                // non-empty cell still deletes its own character.
                return false;
            }
        });
        lockEditSize();
    }

    private void lockEditSize() {
        // Posting waits until the TextView has been laid out; measured sizes read before that
        // would be zero.
        mTextView.post(() -> {
            LayoutParams layoutParams = (LayoutParams) mEditText.getLayoutParams();
            layoutParams.width = mTextView.getMeasuredWidth();
            layoutParams.height = mTextView.getMeasuredHeight();
            mEditText.setLayoutParams(layoutParams);
        });
    }

    public void setNotEditableText(String content) {
        mEditText.setVisibility(View.INVISIBLE);
        mTextView.setVisibility(View.VISIBLE);
        mTextView.setText(content);
    }

    public void initWordEditor(int order, IEditSync editSync) {
        mOrder = order;
        mIEditSync = editSync;
    }

    public void setEditContent(String text) {
        mEditText.setText(text);
    }

    public String getEditContent() {
        return mEditText.getText().toString();
    }

    public boolean checkEditEmpty() {
        // Null text also counts as empty.
        return mEditText.getText() == null || TextUtils.isEmpty(mEditText.getText().toString());
    }

    public void handleFocusAndInput(boolean lostEmpty) {
        CommonHelper.focusEditText(mEditText, lostEmpty);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public interface IEditSync {
        void onContentMore(int pos, String s);

        void onContentAdd(int pos);

        void deletePreContent(int pos);

        void onContentEmpty();

        void dispatchFocusIfNeed(int pos);
    }
}
