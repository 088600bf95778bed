package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;

import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.listener.AdWidgetListener;
import com.vivo.mobilead.listener.OnWidgetClickListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.util.AdInfoUtil;
import com.vivo.mobilead.util.AdShowChecker;

/**
 * The action button of an ad card: its text follows the ad (install, open, view details, or the
 * text set for an app not yet installed), and a tap reports the button area (2) with the raw and
 * local coordinates of the touch. A touch that moved farther than a tap does not count unless
 * scroll clicks are enabled.
 */
public class DownloadButton extends Button {
    private static final int AREA_BUTTON = 2;

    private AdItem2 adItem;
    private String installText;
    private boolean scrollClickEnabled = true;
    private AdWidgetListener widgetListener;
    private OnWidgetClickListener onWidgetClickListener;
    private int downRawX;
    private int downRawY;
    private int downX;
    private int downY;
    private boolean moved;

    public DownloadButton(Context context) {
        super(context);
    }

    public void init() {
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        setSingleLine();
        setPadding(0, 0, 0, 0);
        setBackground(DrawableUtils.createBackground(getContext(), 25, "#5C81FF", "#4A6AD9"));
    }

    public void initStyle() {
        init();
    }

    public void setInstallText(String installText) {
        this.installText = installText;
        refresh();
    }

    public void setText(AdItem2 adItem) {
        this.adItem = adItem;
        refresh();
    }

    /**
     * Takes the text again from the ad, so that an app installed meanwhile shows "open".
     */
    public void refresh() {
        if (adItem == null) {
            return;
        }
        String text = AdInfoUtil.getAdDisplayText(getContext(), adItem);
        String packageName = adItem.getPackageName();
        boolean installed = !TextUtils.isEmpty(packageName) && AdShowChecker.isAppInstalled(getContext(), packageName);
        if (!installed && adItem.isAppAd() && !TextUtils.isEmpty(installText)) {
            text = installText;
        }
        setText(text);
    }

    public void setScrollClcikEnable(boolean enabled) {
        this.scrollClickEnabled = enabled;
    }

    public void setOnWidgetClickListener(AdWidgetListener listener) {
        this.widgetListener = listener;
    }

    public void setOnWidgetClickListener(OnWidgetClickListener listener) {
        this.onWidgetClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                downX = (int) event.getX();
                downY = (int) event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved || scrollClickEnabled) {
                    dispatchClick(this, (int) event.getX(), (int) event.getY());
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void dispatchClick(View v, int upX, int upY) {
        if (widgetListener != null) {
            widgetListener.onWidgetClick(v, downRawX, downRawY, upX, upY, AREA_BUTTON, AdEventModel.ClickType.CLICK);
        }
        if (onWidgetClickListener != null) {
            onWidgetClickListener.onWidgetClick(v, downRawX, downRawY, upX, upY, AREA_BUTTON, AdEventModel.ClickType.CLICK);
        }
    }
}
