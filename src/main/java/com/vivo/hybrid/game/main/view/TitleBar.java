/*
 * Shows a header title in one of two styles, title only or title with a back control, and sends
 * back presses to the hosting activity. Its child views are looked up by ID after inflation, so it
 * must be inflated from a layout that contains them. The chosen style decides which title view
 * later title changes update.
 */
package com.vivo.hybrid.game.main.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.hybrid.game.R;

/**
 * Header with a title and an optional back button.
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {
    public static final int STYLE_TITLE_ONLY = 0;
    public static final int STYLE_TITLE_BACK = 1;

    private Context mContext;
    private ImageView mBackIcon;
    private TextView mTitleOnly;
    private TextView mTitleBack;
    private Resources mRes;

    /**
     * Selects the view onTitleTextChange writes to; it is the back style until setStyleAndTitle
     * changes it.
     */
    private int mStyle;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        mRes = getResources();
        mStyle = STYLE_TITLE_BACK;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        mBackIcon = (ImageView) findViewById(R.id.back_icon);
        mTitleOnly = (TextView) findViewById(R.id.title_only);
        mTitleBack = (TextView) findViewById(R.id.title_back);

        mBackIcon.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Back navigation needs an Activity context; with any other context the click is ignored.
        if (!(mContext instanceof Activity)) {
            return;
        }

        if (view.getId() == R.id.back_icon || view.getId() == R.id.title_back) {
            ((Activity)mContext).onBackPressed();
        }
    }

    public void setStyleAndTitle(int style, int stringRes) {
        setStyleAndTitle(style, mRes.getString(stringRes));
    }

    /**
     * Makes the matching title view visible but does not hide the other one; an unknown style is
     * only recorded and changes no view.
     */
    public void setStyleAndTitle(int style, String title) {
        mStyle = style;

        switch (style) {
            case STYLE_TITLE_ONLY:
                mTitleOnly.setText(title);
                mTitleOnly.setVisibility(VISIBLE);
                break;
            case STYLE_TITLE_BACK:
                mTitleBack.setText(title);
                mTitleBack.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    public void onTitleTextChange(String title) {
        switch (mStyle) {
            case STYLE_TITLE_BACK:
                mTitleBack.setText(title);
                break;
            case STYLE_TITLE_ONLY:
                mTitleOnly.setText(title);
                break;
            default:
                break;
        }
    }
}
