/*
 * A toolbar that controls what accessibility services such as TalkBack read for it.
 * onInitTalkBackTitle stores the title and whether a back control shows;
 * onInitializeAccessibilityNodeInfo later builds the content description from them, and an
 * attached bar also announces the same text at once. The bar takes touch clicks but reports no
 * click action to accessibility. With no back control, it also resets the left margins of its
 * title and home views.
 */
package com.vivo.hybrid.main.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.vivo.hybrid.R;

import org.brivirel.common.utils.DisplayUtil;

public class TalkBackTitleBar extends Toolbar {

    private final String TAG = "TalkBackTitleBar";

    /**
     * Margins in dp, turned into pixels by DisplayUtil.dip2Pixel where they are used.
     */
    private static final int DEFAULT_HOME_LEFT_MARGIN = 8;
    private static final int DEFAULT_TITLE_LEFT_MARGIN = 16;

    /**
     * Set only by onInitTalkBackTitle; until then the title is null and the node keeps the default
     * description.
     */
    private String mTitle;
    private boolean mIsShowBack;

    public TalkBackTitleBar(Context context) {
        super(context);
    }

    public TalkBackTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);
    }

    public TalkBackTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setClickable(true);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Clearing clickable here keeps TalkBack from reading the bar as a button, even though the
        // constructors with attributes make it clickable for touch.
        info.setClickable(false);
        // 不向无障碍服务暴露点击动作
        info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);

        // A null or empty title leaves the description from super in place.
        if (!TextUtils.isEmpty(mTitle)) {
            if (mIsShowBack) {
                // For title "Home", this gives "Home", then the back string, then the press-active
                // string, joined by single spaces.
                info.setContentDescription(mTitle + " " + getResources().getString(R.string.talkback_titlebar_back) + " "
                        + getResources().getString(R.string.talkback_titlebar_press_active));
            } else {
                info.setContentDescription(mTitle);
            }
        }
    }

    public void onInitTalkBackTitle(String title, boolean isShowBack, boolean isFeatureStart) {
        mTitle = title;
        mIsShowBack = isShowBack;
        // A detached view only stores the values, which are read when its node info is built
        // later.
        if (isAttachedToWindow() && !TextUtils.isEmpty(mTitle)) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            if (mIsShowBack) {
                announceForAccessibility(mTitle + " " + getResources().getString(R.string.talkback_titlebar_back) + " "
                        + getResources().getString(R.string.talkback_titlebar_press_active));
            } else {
                announceForAccessibility(mTitle);
            }
        }

        // Runs whether or not the view is attached, and only looks up child views of this toolbar.
        if (!mIsShowBack) {
            View toolbarTitleTv = findViewById(R.id.toolbar_title);
            View toolbarHomeParent = findViewById(R.id.toolbar_home_container);

            // The instanceof checks also skip the case where no view has that id, since
            // findViewById then returns null.
            if (toolbarTitleTv instanceof AppCompatTextView) {
                AppCompatTextView tvTitle = (AppCompatTextView)toolbarTitleTv;
                ViewGroup.LayoutParams layoutParams = tvTitle.getLayoutParams();
                // 不显示返回图标时，重新设置title和icon的左边距
                if (layoutParams instanceof Toolbar.LayoutParams) {
                    Toolbar.LayoutParams params = (Toolbar.LayoutParams) layoutParams;
                    // The pixel value depends on screen density; setLayoutParams makes the new
                    // margin take effect in layout.
                    params.leftMargin = DisplayUtil.dip2Pixel(getContext(), DEFAULT_TITLE_LEFT_MARGIN);
                    tvTitle.setLayoutParams(layoutParams);
                } else {
                    Log.w(TAG, "onInitTalkBackTitle toolbarTitleTv layoutParams error. ");
                }
            }
            if (toolbarHomeParent instanceof LinearLayout) {
                LinearLayout llToolbarHome = (LinearLayout) toolbarHomeParent;
                ViewGroup.LayoutParams layoutParams = llToolbarHome.getLayoutParams();
                if (layoutParams instanceof Toolbar.LayoutParams) {
                    Toolbar.LayoutParams params = (Toolbar.LayoutParams) layoutParams;
                    params.leftMargin = DisplayUtil.dip2Pixel(getContext(), DEFAULT_HOME_LEFT_MARGIN);
                    llToolbarHome.setLayoutParams(layoutParams);
                } else {
                    Log.w(TAG, "onInitTalkBackTitle toolbarHomeParent layoutParams error. ");
                }
            }
        }
    }
}
