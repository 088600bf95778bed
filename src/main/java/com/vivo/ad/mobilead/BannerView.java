package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.fiveelement.AdClickLayout;
import com.vivo.ad.fiveelement.PrivacyAndPermissionView;
import com.vivo.ad.fiveelement.PrivacyDialog;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.AdGifImageView;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.util.AdActionUtils;
import com.vivo.mobilead.util.DisplayUtils;

/**
 * Banner laid over the bottom of a video ad: the app's icon, name and description, an action button
 * and, under them, the five-element tips line (privacy and permissions) of an app ad. A banner
 * click handler hears the banner as a click and the button as an action.
 */
public class BannerView extends RelativeLayout {
    protected final AdGifImageView iconView;
    protected final TextView titleView;
    protected final TextView descView;
    protected final TextView buttonView;
    protected final PrivacyAndPermissionView tipsView;
    protected final LinearLayout textColumn;
    private BannerClickHandler clickHandler;
    private int touchRawX;
    private int touchRawY;
    private int touchX;
    private int touchY;

    public BannerView(Context context) {
        super(context);
        int padding = DisplayUtils.dpToPx(context, 10f);
        setPadding(padding, padding, padding, padding);
        setBackground(DrawableUtils.createBackground(context, 8f, "#F2FFFFFF"));

        int iconSize = DisplayUtils.dpToPx(context, 48f);
        iconView = new AdGifImageView(context, DisplayUtils.dpToPx(context, 10f));
        iconView.setId(View.generateViewId());
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        iconParams.addRule(ALIGN_PARENT_LEFT);
        addView(iconView, iconParams);

        buttonView = new TextView(context);
        buttonView.setId(View.generateViewId());
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setTextColor(Color.WHITE);
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        buttonView.setBackground(DrawableUtils.createBackground(context, 14f, "#415FFF"));
        LayoutParams buttonParams = new LayoutParams(DisplayUtils.dpToPx(context, 72f), DisplayUtils.dpToPx(context, 28f));
        buttonParams.addRule(ALIGN_PARENT_RIGHT);
        buttonParams.addRule(ALIGN_BOTTOM, iconView.getId());
        addView(buttonView, buttonParams);

        textColumn = new AdClickLayout(context);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        textColumn.setId(View.generateViewId());
        titleView = text(context, 15, "#333333");
        descView = text(context, 12, "#666666");
        textColumn.addView(titleView);
        textColumn.addView(descView);
        LayoutParams columnParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        columnParams.addRule(RIGHT_OF, iconView.getId());
        columnParams.addRule(LEFT_OF, buttonView.getId());
        columnParams.leftMargin = padding;
        columnParams.rightMargin = padding;
        addView(textColumn, columnParams);

        tipsView = new PrivacyAndPermissionView(context);
        tipsView.setVisibility(GONE);
        LayoutParams tipsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipsParams.addRule(BELOW, iconView.getId());
        tipsParams.topMargin = DisplayUtils.dpToPx(context, 6f);
        addView(tipsView, tipsParams);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickHandler != null) {
                    clickHandler.onWidgetClick(v, touchRawX, touchRawY, touchX, touchY, AdEventModel.ClickType.CLICK);
                }
            }
        });
        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickHandler != null) {
                    clickHandler.onWidgetAction(v, touchRawX, touchRawY, touchX, touchY, AdEventModel.ClickType.CLICK);
                }
            }
        });
        ((AdClickLayout) textColumn).setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View v, int rawX, int rawY, int x, int y, boolean shakeEnable, AdEventModel.ClickType clickType) {
                if (clickHandler != null) {
                    clickHandler.onWidgetClick(v, rawX, rawY, x, y, clickType);
                }
            }
        });
    }

    private static TextView text(Context context, int sizeDp, String color) {
        TextView view = new TextView(context);
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        view.setTextColor(Color.parseColor(color));
        return view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchRawX = (int) ev.getRawX();
            touchRawY = (int) ev.getRawY();
            touchX = (int) ev.getX();
            touchY = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Fills the name, description and tips line from the ad.
     */
    public void bindAd(AdItem2 adItem) {
        if (adItem == null) {
            return;
        }
        setTitle(AdActionUtils.getAppName(adItem));
        setDesc(AdActionUtils.getDescription(adItem));
        setTipsView(adItem);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    public void setBtnText(String text) {
        buttonView.setText(text);
    }

    public void setIcon(ImageLoadResult result) {
        if (result != null) {
            iconView.setImageMaterial(result);
        }
    }

    /**
     * The tips line shows the five elements of an app ad that carries them.
     */
    public void setTipsView(AdItem2 adItem) {
        setTipsView(adItem, adItem == null ? "" : adItem.getSourceAppend());
    }

    protected void setTipsView(AdItem2 adItem, String sourceAppend) {
        tipsView.setAdItemData(adItem, sourceAppend);
        tipsView.setVisibility(adItem != null && com.vivo.mobilead.util.AdValidator.hasFiveElements(adItem) ? VISIBLE : GONE);
    }

    public void setTipsViewVisibility(boolean visible) {
        tipsView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setFiveElementDialogListener(PrivacyDialog.DialogListener listener) {
        tipsView.setDialogListener(listener);
    }

    public void setBannerClickListener(BannerClickHandler handler) {
        this.clickHandler = handler;
    }
}
