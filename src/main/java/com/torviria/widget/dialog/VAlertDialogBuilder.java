package com.torviria.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.selection.VCheckBox;

import java.util.List;

/**
 * Builder of {@link VAlertDialog}, in the manner of AlertDialog.Builder. The theme is a style resource, or a
 * negative style kind that keeps the context's theme. Besides the usual parts it adds the "vigour"
 * parts: a first message, a description message under it, a check box and a two-line list.
 */
public class VAlertDialogBuilder {

    protected final Context mContext;
    private final int mThemeResId;
    private CharSequence mTitle;
    private CharSequence mSubTitle;
    private Drawable mIcon;
    private View mCustomTitle;
    private CharSequence mMessage;
    private View mView;
    private final CharSequence[] mButtonTexts = new CharSequence[3];
    private final DialogInterface.OnClickListener[] mButtonListeners = new DialogInterface.OnClickListener[3];
    private boolean mCancelable = true;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private DialogInterface.OnKeyListener mOnKeyListener;
    private DialogInterface.OnShowListener mOnShowListener;
    private TextView mCustomMessageView;
    private TextView mFirstMessageView;
    private TextView mDescriptionMessageView;
    private CheckBox mCheckBox;
    private LinearLayout mProgressLayout;
    private VProgressBar mProgressBar;
    private TextView mProgressTextView;
    private CharSequence[] mSingleChoiceItems;
    private int mCheckedItem = -1;
    private DialogInterface.OnClickListener mSingleChoiceListener;
    private List<CharSequence[]> mListItems;
    private DialogInterface.OnClickListener mListListener;

    public VAlertDialogBuilder(Context context, int themeResId) {
        mContext = context;
        mThemeResId = themeResId;
    }

    public Context getContext() {
        return mContext;
    }

    protected int getThemeResId() {
        return mThemeResId;
    }

    public VAlertDialogBuilder setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    public VAlertDialogBuilder setTitle(int titleId) {
        return setTitle(mContext.getText(titleId));
    }

    public VAlertDialogBuilder setSubTitle(CharSequence subTitle) {
        mSubTitle = subTitle;
        return this;
    }

    public VAlertDialogBuilder setIcon(Drawable icon) {
        mIcon = icon;
        return this;
    }

    public VAlertDialogBuilder setIcon(int iconId) {
        return setIcon(mContext.getDrawable(iconId));
    }

    public VAlertDialogBuilder setIcon(Bitmap icon) {
        return setIcon(icon == null ? null : new BitmapDrawable(mContext.getResources(), icon));
    }

    public VAlertDialogBuilder setCustomTitle(View customTitle) {
        mCustomTitle = customTitle;
        return this;
    }

    public VAlertDialogBuilder setMessage(CharSequence message) {
        mMessage = message;
        return this;
    }

    public VAlertDialogBuilder setMessage(int messageId) {
        return setMessage(mContext.getText(messageId));
    }

    public VAlertDialogBuilder setView(View view) {
        mView = view;
        return this;
    }

    public VAlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
    }

    public VAlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(mContext.getText(textId), listener);
    }

    public VAlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
    }

    public VAlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(mContext.getText(textId), listener);
    }

    public VAlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
    }

    public VAlertDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        return setNeutralButton(mContext.getText(textId), listener);
    }

    private VAlertDialogBuilder setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        int index = -1 - which;
        mButtonTexts[index] = text;
        mButtonListeners[index] = listener;
        return this;
    }

    public VAlertDialogBuilder setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public VAlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    public VAlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
        return this;
    }

    public VAlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
        mOnKeyListener = listener;
        return this;
    }

    /** Called each time the built dialog shows. */
    public VAlertDialogBuilder setOnDialogShowListener(DialogInterface.OnShowListener listener) {
        mOnShowListener = listener;
        return this;
    }

    /** A centred message of the caller's own text (often styled, e.g. from Html); read it through getCustomMessageTextView. */
    public VAlertDialogBuilder setVigourMessageCustom(CharSequence message) {
        if (mCustomMessageView == null) {
            mCustomMessageView = VAlertDialog.newText(mContext, 15, Color.DKGRAY);
            mCustomMessageView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        mCustomMessageView.setText(message);
        return this;
    }

    public VAlertDialogBuilder setVigourMessageCustom(int messageId) {
        return setVigourMessageCustom(mContext.getText(messageId));
    }

    /** The view of the custom message, or null while none is set. */
    public TextView getCustomMessageTextView() {
        return mCustomMessageView;
    }

    /** The first (main) message, in the body text style. */
    public VAlertDialogBuilder setVigourMessageFirst(CharSequence message) {
        getFirstMessageTextView().setText(message);
        return this;
    }

    public VAlertDialogBuilder setVigourMessageFirst(int messageId) {
        return setVigourMessageFirst(mContext.getText(messageId));
    }

    /** A smaller, lighter message under the first one. */
    public VAlertDialogBuilder setVigourDescriptionMessage(CharSequence message) {
        if (mDescriptionMessageView == null) {
            mDescriptionMessageView = VAlertDialog.newText(mContext, 13, Color.GRAY);
        }
        mDescriptionMessageView.setText(message);
        return this;
    }

    public VAlertDialogBuilder setVigourDescriptionMessage(int messageId) {
        return setVigourDescriptionMessage(mContext.getText(messageId));
    }

    /** A check box under the messages, e.g. "don't remind again"; read it through getVigourCheckBox. */
    public VAlertDialogBuilder setVigourCheckBoxMessage(CharSequence message) {
        getVigourCheckBox().setText(message);
        return this;
    }

    public VAlertDialogBuilder setVigourCheckBoxMessage(int messageId) {
        return setVigourCheckBoxMessage(mContext.getText(messageId));
    }

    public CheckBox getVigourCheckBox() {
        if (mCheckBox == null) {
            mCheckBox = new VCheckBox(mContext);
        }
        return mCheckBox;
    }

    public TextView getFirstMessageTextView() {
        if (mFirstMessageView == null) {
            mFirstMessageView = VAlertDialog.newText(mContext, 15, Color.DKGRAY);
        }
        return mFirstMessageView;
    }

    /** A horizontal progress bar with a progress text under it, in the message area. */
    public VAlertDialogBuilder setVigourProgressLayout() {
        if (mProgressLayout == null) {
            mProgressLayout = new LinearLayout(mContext);
            mProgressLayout.setOrientation(LinearLayout.VERTICAL);
            mProgressBar = new VProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
            mProgressBar.setMax(100);
            mProgressLayout.addView(mProgressBar, VAlertDialog.wrapWidth());
            mProgressTextView = VAlertDialog.newText(mContext, 13, Color.GRAY);
            mProgressLayout.addView(mProgressTextView, VAlertDialog.wrapWidth());
        }
        return this;
    }

    public ProgressBar getVigourProgressBar() {
        setVigourProgressLayout();
        return mProgressBar;
    }

    public TextView getProgressTextView() {
        setVigourProgressLayout();
        return mProgressTextView;
    }

    /** A list of which one item is checked; a click checks an item and hands its index on. */
    public VAlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        mSingleChoiceItems = items;
        mCheckedItem = checkedItem;
        mSingleChoiceListener = listener;
        return this;
    }

    /** A list of items of a title and an optional summary; a click hands the item's index on. */
    public VAlertDialogBuilder setVigourList(List<CharSequence[]> items, DialogInterface.OnClickListener listener) {
        mListItems = items;
        mListListener = listener;
        return this;
    }

    public VAlertDialog create() {
        final VAlertDialog dialog = new VAlertDialog(mContext, mThemeResId);
        apply(dialog);
        return dialog;
    }

    public VAlertDialog show() {
        VAlertDialog dialog = create();
        dialog.show();
        return dialog;
    }

    protected void apply(final VAlertDialog dialog) {
        if (mCustomTitle != null) {
            dialog.setCustomTitle(mCustomTitle);
        }
        if (mTitle != null) {
            dialog.setTitle(mTitle);
        }
        dialog.setSubTitle(mSubTitle);
        dialog.setIcon(mIcon);
        dialog.setMessage(mMessage);
        for (View part : new View[]{mCustomMessageView, mFirstMessageView, mDescriptionMessageView, mCheckBox, mProgressLayout}) {
            if (part != null) {
                if (part.getParent() instanceof ViewGroup) {
                    ((ViewGroup) part.getParent()).removeView(part);
                }
                dialog.addMessageView(part);
            }
        }
        if (mView != null) {
            dialog.setView(mView);
        }
        for (int i = 0; i < 3; i++) {
            if (mButtonTexts[i] != null) {
                dialog.setButton(-1 - i, mButtonTexts[i], mButtonListeners[i]);
            }
        }
        if (mListItems != null) {
            dialog.getListView().setAdapter(new ListAdapter(mListItems));
            dialog.getListView().setVisibility(View.VISIBLE);
            if (mListListener != null) {
                dialog.getListView().setOnItemClickListener((parent, view, position, id) -> {
                    mListListener.onClick(dialog, position);
                    dialog.dismiss();
                });
            }
        }
        if (mSingleChoiceItems != null) {
            final ListView listView = dialog.getListView();
            listView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_single_choice,
                    mSingleChoiceItems));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (mCheckedItem >= 0 && mCheckedItem < mSingleChoiceItems.length) {
                listView.setItemChecked(mCheckedItem, true);
            }
            listView.setVisibility(View.VISIBLE);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                if (mSingleChoiceListener != null) {
                    mSingleChoiceListener.onClick(dialog, position);
                }
            });
        }
        dialog.setCancelable(mCancelable);
        if (mCancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.setOnCancelListener(mOnCancelListener);
        dialog.setOnDismissListener(mOnDismissListener);
        dialog.setOnKeyListener(mOnKeyListener);
        dialog.setOnShowListener(mOnShowListener);
    }

    private final class ListAdapter extends BaseAdapter {
        private final List<CharSequence[]> mItems;

        ListAdapter(List<CharSequence[]> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout item = (LinearLayout) convertView;
            if (item == null) {
                item = new LinearLayout(mContext);
                item.setOrientation(LinearLayout.VERTICAL);
                int pad = Math.round(12 * mContext.getResources().getDisplayMetrics().density);
                item.setPadding(pad * 2, pad / 2, pad * 2, pad / 2);
                item.addView(VAlertDialog.newText(mContext, 15, Color.BLACK));
                item.addView(VAlertDialog.newText(mContext, 13, Color.GRAY));
            }
            CharSequence[] row = mItems.get(position);
            TextView title = (TextView) item.getChildAt(0);
            TextView summary = (TextView) item.getChildAt(1);
            title.setText(row.length > 0 ? row[0] : null);
            summary.setText(row.length > 1 ? row[1] : null);
            summary.setVisibility(row.length > 1 && row[1] != null ? View.VISIBLE : View.GONE);
            return item;
        }
    }

    /** The dialog's content view, inflated from the given layout. */
    public VAlertDialogBuilder setView(int layoutResId) {
        return setView(android.view.LayoutInflater.from(mContext).inflate(layoutResId, null));
    }
}
