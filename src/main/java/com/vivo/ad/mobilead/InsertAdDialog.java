package com.vivo.ad.mobilead;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.ad.view.AbstractWidgetClickListener;
import com.vivo.mobilead.BaseAdParams;
import com.vivo.mobilead.util.DisplayUtils;

/**
 * The interstitial ad dialog. A card subclass builds its views into mainLayout (buildViews) and
 * fills them from materialData and the ad (bindData) when the dialog is first shown; the base adds
 * the close button over the card's corner. Clicks on the card go to the widget click listener.
 */
public abstract class InsertAdDialog extends android.app.Dialog {

    public interface OnActionListener {
        void onAction(DialogInterface dialogInterface, int clickArea, int upX, int upY, int touchEventType);
    }

    protected AdItem2 adItem;
    protected AdMaterial2 appData;
    protected InterstitialMaterial materialData;
    protected AbstractWidgetClickListener adWidgetClickListener;
    protected BaseAdParams adParams;
    protected String extraParams;
    protected int interstitialStyle;
    protected OnActionListener actionListener;

    /** The dialog's root: the card column with the close button laid over it. */
    protected FrameLayout contentView;
    /** The card column the subclass fills. */
    protected LinearLayout mainLayout;
    protected RelativeLayout imageContainer;
    protected TextView extraTextView;
    protected View interactView;
    protected TextView appNameText;
    protected TextView developerText;
    protected TextView appSizeText;
    protected TextView closeView;

    public InsertAdDialog(Context context, AdItem2 adItem, AdMaterial2 appData, AdMaterial material,
            AbstractWidgetClickListener widgetClickListener, BaseAdParams adParams) {
        super(context);
        this.adItem = adItem;
        this.appData = appData;
        this.materialData = material instanceof InterstitialMaterial ? (InterstitialMaterial) material : null;
        this.adWidgetClickListener = widgetClickListener;
        this.adParams = adParams;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        contentView = new FrameLayout(context);
        mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        contentView.addView(mainLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        buildViews();
        addCloseView();
        bindData();
    }

    /**
     * Builds the card into mainLayout and sets contentView as the dialog's content.
     */
    protected abstract void buildViews();

    /**
     * Fills the built views from materialData and the ad.
     */
    protected abstract void bindData();

    private void addCloseView() {
        closeView = new TextView(getContext());
        closeView.setText("\u00d7");
        closeView.setTextColor(Color.WHITE);
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        closeView.setGravity(Gravity.CENTER);
        closeView.setBackground(DrawableUtils.createBackground(getContext(), 10f, "#66000000"));
        int size = DisplayUtils.dpToPx(getContext(), 20f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        params.topMargin = DisplayUtils.dpToPx(getContext(), 6f);
        params.rightMargin = DisplayUtils.dpToPx(getContext(), 6f);
        contentView.addView(closeView, params);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Sets the button's kind of action on the material from the ad, before bindData reads it.
     */
    protected void prepareBindData() {
        if (materialData == null || adItem == null) {
            return;
        }
        materialData.setActionType(adItem.isWebAd(), adItem.isDeepLinkType(), adItem.isAppointment(),
                adItem.isShowDetail());
        if (appData == null) {
            appData = adItem.getAppInfo();
        }
    }

    public void bindAd(AdItem2 adItem, String extraParams) {
        this.adItem = adItem;
        this.extraParams = extraParams;
        if (adItem != null && adItem.getAppInfo() != null) {
            this.appData = adItem.getAppInfo();
        }
    }

    public void setAdItem(AdItem2 adItem) {
        this.adItem = adItem;
    }

    public void setInterstitialStyle(int interstitialStyle) {
        this.interstitialStyle = interstitialStyle;
    }

    public void setOnActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Drops the listeners once the dialog is gone, so the ad it held can go too.
     */
    public void release() {
        actionListener = null;
        if (interactView != null && interactView.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) interactView.getParent()).removeView(interactView);
        }
    }
}
