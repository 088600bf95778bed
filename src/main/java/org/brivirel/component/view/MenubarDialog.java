package org.brivirel.component.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.brivirel.model.MenubarItemData;

/**
 * The menubar's menu: one row per entry, in order; a click on a row closes the menu and tells the
 * listener the row's position, text, key and entry.
 */
public class MenubarDialog extends Dialog {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int resultCode, String resultText, String itemKey, MenubarItemData item);
    }

    private final List<MenubarItemData> items = new ArrayList<>();
    private final OnMenuItemClickListener listener;
    private final LinearLayout content;

    public MenubarDialog(Context context, String title, List<MenubarItemData> items, OnMenuItemClickListener listener) {
        super(context);
        this.listener = listener;
        if (items != null) {
            this.items.addAll(items);
        }
        if (title != null) {
            setTitle(title);
        }
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        setContentView(scroll);
        bindItems();
    }

    private void bindItems() {
        content.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final MenubarItemData item = items.get(i);
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinHeight((int) (48 * getContext().getResources().getDisplayMetrics().density));
            row.setText(item.getTitle());
            if (item.getDrawableId() != 0) {
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getDrawableId(), 0, 0, 0);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onMenuItemClick(position, item.getTitle(), item.getKey(), item);
                    }
                }
            });
            content.addView(row);
        }
    }

    /** Replaces the entry of the same key. */
    public void updateItem(MenubarItemData item) {
        for (int i = 0; i < items.size(); i++) {
            MenubarItemData old = items.get(i);
            if (old.getKey() != null && old.getKey().equals(item.getKey())) {
                items.set(i, item);
                bindItems();
                return;
            }
        }
    }

    /** Changes the text of the entry at position. */
    public void updateItemText(int position, String text) {
        if (position >= 0 && position < items.size()) {
            items.get(position).setTitle(text);
            bindItems();
        }
    }
}
