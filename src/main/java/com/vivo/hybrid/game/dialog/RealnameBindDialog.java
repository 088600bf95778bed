/*
 * Collects the user's real name for verification, in one of two input modes chosen by wordCount.
 * For 2 to 4, a fixed surname (the first char of fullName) is followed by wordCount - 1
 * WordEditLayout cells stored in editLayouts under keys 0 upward. editSync links the cells for
 * overflow, focus, deletion and the confirm button's state. Any other count uses one EditText
 * whose textWatcher enables confirm when it is non-empty. show() captures confirmButton, which
 * both callbacks use, adapts the inputs, turns off dismissibility and sets the real-name flag. The
 * dismiss listener clears that flag. getInputText and clearInput read and reset whichever mode is
 * active.
 */
package com.vivo.hybrid.game.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.runtime.realname.widgets.WordEditLayout;
import com.vivo.hybrid.game.utils.CommonHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RealnameBindDialog extends AbstractGameOsBuilder {

    /**
     * Stays 0 when the constructor receives a non-positive count, which selects the single-field
     * mode.
     */
    private int wordCount;
    /**
     * First char of fullName; left null when fullName is empty.
     */
    private String surname;

    /**
     * Assigned in show(); textWatcher and editSync both call setEnabled on it.
     */
    public VButton confirmButton;
    private LinearLayout loadingView;
    LinearLayout wordContainer;

    /**
     * Keys run 0..wordCount-2 in on-screen order after the surname, and several loops call get(i)
     * for i below size(), relying on that. Empty in single-field mode.
     */
    private Map<Integer, WordEditLayout> editLayouts = new HashMap<>();
    /**
     * Non-null only in single-field mode; other methods test it to decide which mode is active.
     */
    private EditText singleEditText = null;

    private Activity activity;

    /**
     * wordCount is stored only when positive, and surname is taken with substring(0, 1).
     */
    public RealnameBindDialog(Activity activity, String fullName, int wordCount) {
        super(activity);
        this.activity = activity;
        if (wordCount > 0) {
            this.wordCount = wordCount;
        }
        if (!TextUtils.isEmpty(fullName)) {
            surname = fullName.substring(0, 1);
        }
        initRealName();
        initViews();
    }

    private void initViews() {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.game_realname_bind_verify_dialog, null);
        setView(mView);
        loadingView = (LinearLayout) mView.findViewById(R.id.ll_loading_progress);

        wordContainer = (LinearLayout) mView.findViewById(R.id.ll_word_container);
        // Cleared first so the container holds only the views added below.
        wordContainer.removeAllViews();
        // 字数不在2~4之间时使用单个输入框
        if (wordCount > 4 || wordCount < 2) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            singleEditText = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.game_realname_bind_edit_item, null);
            wordContainer.addView(singleEditText, lp);
            singleEditText.addTextChangedListener(textWatcher);
            // Deferred with post so focusing runs on a later pass of the UI thread rather than
            // inside the constructor.
            singleEditText.post(() -> showKeyboard());
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = DisplayUtil.dp2px(getContext(), 2.0F);
            lp.rightMargin = DisplayUtil.dp2px(getContext(), 2.0F);
            WordEditLayout surnameLayout = (WordEditLayout) LayoutInflater.from(getContext()).inflate(R.layout.game_realname_bind_name_item, null);
            surnameLayout.setNotEditableText(surname);
            wordContainer.addView(surnameLayout, lp);
            // Each cell gets its index through initWordEditor, so editSync callbacks report which
            // cell they came from.
            for (int i = 0; i < wordCount - 1; i++) {
                WordEditLayout layout = (WordEditLayout) LayoutInflater.from(getContext()).inflate(R.layout.game_realname_bind_name_item, null);
                layout.initWordEditor(i, editSync);
                editLayouts.put(i, layout);
                wordContainer.addView(layout, lp);
                if (i == 0) {
                    // Only the first cell gets handleFocusAndInput(false), posted to run after
                    // this setup.
                    layout.post(() -> clearLayoutFocus(layout));
                }
            }
        }


        setPositiveButton(R.string.quit_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onConfirmListener != null) {
                    onConfirmListener.onClick(getDialog().getButton(AlertDialog.BUTTON_POSITIVE));
                }
            }
        });
        setNegativeButton(R.string.quit_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onCancelListener != null) {
                    onCancelListener.onClick(getDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
                }
            }
        });
        // Clears the real-name flag whenever the dialog is dismissed, whatever the cause.
        setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 关闭实名弹窗
                GameRuntime.getInstance().setRealnameShow(false);
            }
        });
        setAdapterEditText();
    }

    private static void clearLayoutFocus(WordEditLayout layout) {
        layout.handleFocusAndInput(false);
    }

    private void showKeyboard() {
        CommonHelper.focusEditText(singleEditText, false);
    }

    @Override
    public VAlertDialog show() {
        VAlertDialog dialog = super.show();
        if (dialog != null) {
            // 显示实名弹窗
            GameRuntime.getInstance().setRealnameShow(true);
            // Adapts the single field, or each cell in key order, with the same 70 argument.
            if (singleEditText != null) {
                adapterEditText(singleEditText, activity, 70);
            } else if (editLayouts != null) {
                for (int i = 0; i < editLayouts.size(); i++) {
                    adapterEditText(editLayouts.get(i).getEditText(), activity, 70);
                }
            }
            // Captured here because the callbacks enable and disable this button.
            confirmButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Called on the shown dialog after super.show(), once the button is captured.
            dialog.setDialogDismissible(false);
        }
        return dialog;
    }

    public void setLoadingVisible(boolean isVisible) {
        if (loadingView != null)
            loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * In cell mode, every cell is emptied and only cell 0 gets handleFocusAndInput(true).
     */
    public void clearInput() {
        if (singleEditText != null) {
            singleEditText.setText("");
            CommonHelper.focusEditText(singleEditText, true);
        } else {
            for (int i = 0; i < editLayouts.size(); i++) {
                WordEditLayout layout = editLayouts.get(i);
                if (layout != null) {
                    layout.setEditContent("");
                    if (i == 0) {
                        layout.handleFocusAndInput(true);
                    }
                }
            }
        }
    }

    /**
     * In cell mode the surname comes first, then the cells in key order. Example: surname "A" and
     * cells "B", "C" give "ABC".
     */
    public String getInputText() {
        if (singleEditText != null) {
            return singleEditText.getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(surname);
        for (int i = 0; i < editLayouts.size(); i++) {
            WordEditLayout layout = editLayouts.get(i);
            if (layout != null) {
                sb.append(layout.getEditContent());
            }
        }
        return sb.toString();
    }

    private WordEditLayout.IEditSync editSync = new WordEditLayout.IEditSync() {

        // Pushes text that overflowed cell position into the next cell. Example: overflow at 0
        // goes into cell 1; overflow at the last cell is dropped.
        @Override
        public void onContentMore(int position, String more) {
            if (position < 0)
                return;
            int nextPos = position + 1;
            if (editLayouts.containsKey(nextPos)) {
                WordEditLayout wel = editLayouts.get(nextPos);
                wel.setEditContent(more);
            }
        }

        @Override
        public void dispatchFocusIfNeed(int position) {
            int nextPos = position - 1;
            WordEditLayout needGetFocus = null;
            while (nextPos >= 0) {
                if (editLayouts.containsKey(nextPos)) {
                    WordEditLayout wordEditLayout = editLayouts.get(nextPos);
                    if (wordEditLayout.checkEditEmpty()) {
                        needGetFocus = wordEditLayout;
                        nextPos--;
                        continue;
                    }
                }
                break;
            }

            if (needGetFocus != null) {
                needGetFocus.handleFocusAndInput(true);
            }
        }

        @Override
        public void onContentAdd(int position) {
            WordEditLayout nextLayout = null;
            if (editLayouts.containsKey(position + 1)) {
                nextLayout = editLayouts.get(position + 1);
            } else if (editLayouts.containsKey(position)) {
                nextLayout = editLayouts.get(position);
            }
            if (nextLayout != null)
                nextLayout.handleFocusAndInput(false);

            boolean hasEmpty = false;
            Collection<WordEditLayout> layouts = editLayouts.values();
            for (WordEditLayout wordEditLayout : layouts) {
                if (wordEditLayout.checkEditEmpty()) {
                    hasEmpty = true;
                    break;
                }
            }
            confirmButton.setEnabled(!hasEmpty);
        }

        @Override
        public void onContentEmpty() {
            confirmButton.setEnabled(false);
        }

        @Override
        public void deletePreContent(int position) {
            WordEditLayout preLayout = null;
            if (editLayouts.containsKey(position - 1)) {
                preLayout = editLayouts.get(position - 1);
            }
            if (preLayout != null) {
                preLayout.handleFocusAndInput(false);
                preLayout.setEditContent("");
            }
        }

    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Confirm is enabled exactly when the single field has at least one character.
            confirmButton.setEnabled(!TextUtils.isEmpty(s));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

}
