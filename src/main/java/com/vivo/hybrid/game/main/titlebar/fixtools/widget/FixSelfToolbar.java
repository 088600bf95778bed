/*
 * A toolbar row that, once inflated, opens the restore guide dialog and reports a fix event on
 * each tap. It hides itself when its FixSolvedListener callback reports that the problem is
 * solved.
 */
package com.vivo.hybrid.game.main.titlebar.fixtools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.vivo.hybrid.game.main.titlebar.fixtools.FixToolsManager;

public class FixSelfToolbar extends LinearLayout implements FixToolsManager.FixSolvedListener {

    public FixSelfToolbar(Context context) {
        // All constructors chain down to the three-argument form, so XML inflation and code
        // creation end in the same super call.
        this(context, null);
    }

    public FixSelfToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixSelfToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FixToolsManager.getInstance().showRestoreGuideDialog(getContext());
                FixToolsManager.getInstance().reportFixEvent00610(2001, null);
            }
        });
    }

    @Override
    public void onSolved() {
        // GONE rather than INVISIBLE, so the row also gives up its space in the parent layout.
        setVisibility(GONE);
    }
}
