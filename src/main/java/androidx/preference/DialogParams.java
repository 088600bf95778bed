/*
 * Mutable holder for the settings a preference dialog is built from: a style code, title, button
 * texts, single-choice items with a preselected index, click listeners and a custom view. Each
 * field has a plain setter and getter with no checks, so every value is stored exactly as passed,
 * null included. Unset fields keep Java defaults: null, or 0 for the style and the index.
 */
package androidx.preference;

import android.content.DialogInterface.OnClickListener;
import android.view.View;

/**
 * 对话框参数
 */
class DialogParams {
    /**
     * Values for setStyle; the default style of 0 matches neither.
     */
    public static final int LIST_PREFERENCE_DIALOG = 1;
    public static final int EDIT_PREFERENCE_DIALOG = 2;

    private int style;
    /**
     * Stored by reference, so later changes to the passed array show through getSingleChoiceItems.
     */
    private CharSequence[] singleChoiceItems;
    /**
     * Index into singleChoiceItems; it is not checked against the array length.
     */
    private int defaultSingleChoiceIndex;
    private CharSequence dialogTitle;
    private CharSequence positiveButtonText;
    private CharSequence negativeButtonText;
    /**
     * A slot separate from the positive and negative listeners below.
     */
    private OnClickListener onClickListener;
    private OnClickListener positiveOnClickListener;
    private OnClickListener negativeOnClickListener;
    private View view;

    public void setStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    public void setSingleChoiceItems(CharSequence[] singleChoiceItems) {
        this.singleChoiceItems = singleChoiceItems;
    }

    public CharSequence[] getSingleChoiceItems() {
        return singleChoiceItems;
    }

    public void setDefaultSingleChoiceIndex(int defaultSingleChoiceIndex) {
        this.defaultSingleChoiceIndex = defaultSingleChoiceIndex;
    }

    public int getDefaultSingleChoiceIndex() {
        return defaultSingleChoiceIndex;
    }

    public void setDialogTitle(CharSequence dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public CharSequence getDialogTitle() {
        return dialogTitle;
    }

    public void setPositiveButtonText(CharSequence positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    public CharSequence getPositiveButtonText() {
        return positiveButtonText;
    }

    public void setNegativeButtonText(CharSequence negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }

    public CharSequence getNegativeButtonText() {
        return negativeButtonText;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setPositiveOnClickListener(OnClickListener positiveOnClickListener) {
        this.positiveOnClickListener = positiveOnClickListener;
    }

    public OnClickListener getPositiveOnClickListener() {
        return positiveOnClickListener;
    }

    public void setNegativeOnClickListener(OnClickListener negativeOnClickListener) {
        this.negativeOnClickListener = negativeOnClickListener;
    }

    public OnClickListener getNegativeOnClickListener() {
        return negativeOnClickListener;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
