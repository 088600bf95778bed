/*
 * Builds a bar for a video ad with an icon, a single-line title, a single-line description and a
 * call-to-action button, and routes taps on it to a caller-supplied AdWidgetListener. bindAd
 * stores the ad and creates the child views. setBtnClick should follow it, because the button only
 * exists once initViews has run; before that, only the whole-bar click is hooked up.
 * dispatchTouchEvent records where the finger went down, and both click paths read those stored
 * coordinates. Every click passes through dispatchWidgetClick.
 */
package com.vivo.ad.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.mobilead.AdImageManager;
import com.vivo.ad.mobilead.ImageCallback;
import com.vivo.ad.mobilead.DownloadButton;
import com.vivo.ad.mobilead.DrawableUtils;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.ad.view.AdGifImageView;
import com.vivo.ad.view.ClickTrackingLayout;
import com.vivo.mobilead.listener.AdWidgetListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.AdActionUtils;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.DisplayUtils;

public class VideoAdInfoView extends ClickTrackingLayout {

    private AdItem2 adData;
    private AdGifImageView iconView;
    private TextView titleView;
    private TextView descView;
    private DownloadButton actionButton;

    /**
     * Screen (raw) and view-local coordinates of the latest ACTION_DOWN; they are 0 until the
     * first touch.
     */
    private int downRawX;
    private int downRawY;
    private int downLocalX;
    private int downLocalY;

    public VideoAdInfoView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Positions are sampled only on ACTION_DOWN, before the event reaches the children, so they
        // are already stored when a click listener fires.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downRawX = (int) ev.getRawX();
            downRawY = (int) ev.getRawY();
            downLocalX = (int) ev.getX();
            downLocalY = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setBtnClick(final AdWidgetListener listener) {
        if (actionButton != null) {
            actionButton.setOnWidgetClickListener(new AdWidgetListener() {
                @Override
                public void onWidgetClick(View v, int downX, int downY, int upX, int upY,
                                 int buttonSide, AdEventModel.ClickType clickType) {
                    // The button's own down coordinates are replaced by this bar's raw down
                    // position, while its up coordinates, side and click type pass through
                    // unchanged.
                    dispatchWidgetClick(listener, v, downRawX, downRawY, upX, upY, buttonSide, clickType);
                }
            });
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar path passes local down coordinates in the up slots. A touch at screen
                // (500, 1200) on a bar whose top-left is at (100, 1100) gives downX=500,
                // downY=1200, upX=400, upY=100, region 1.
                dispatchWidgetClick(listener, v, downRawX, downRawY, downLocalX,
                        downLocalY, 1,
                        AdEventModel.ClickType.CLICK);
            }
        });
    }

    /**
     * Reads adData.getAdStyle(), so adData must be set first; bindAd assigns it just before
     * calling this.
     */
    private void initViews() {
        int margin10 = DisplayUtils.dpToPx(getContext(), 10f);
        int space4Icon40 = DisplayUtils.dpToPx(getContext(), 40f);

        setPadding(margin10, margin10, margin10, margin10);

        // The height is fixed at 60dp. These params assume the parent is a RelativeLayout.
        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                DisplayUtils.dpToPx(getContext(), 60f));
        int orientation = DisplayUtils.getOrientation(getContext());
        // When getOrientation returns 1, the bar fills the parent width with 13.3dp side margins.
        // Otherwise it gets a 10dp top margin and a fixed width: 251dp for ad style 103 and 333dp
        // for any other style.
        if (orientation == 1) {
            vlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            vlp.leftMargin = DisplayUtils.dpToPx(getContext(), 13.3f);
            vlp.rightMargin = DisplayUtils.dpToPx(getContext(), 13.3f);
        } else if (adData.getAdStyle() == 103) {
            vlp.topMargin = margin10;
            vlp.width = DisplayUtils.dpToPx(getContext(), 251f);
        } else {
            vlp.topMargin = margin10;
            vlp.width = DisplayUtils.dpToPx(getContext(), 333f);
        }
        vlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setLayoutParams(vlp);

        setBackground(DrawableUtils.createRoundedDrawable(getContext(), 16f, "#E6FFFFFF"));

        // CTA button
        actionButton = new DownloadButton(getContext());
        // Generated ids let the title and description rules anchor to the button and icon;
        // descView gets none because nothing anchors to it.
        actionButton.setId(AdMarkLogoInserter.generateViewId());
        actionButton.initStyle();
        RelativeLayout.LayoutParams btnLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnLP.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(actionButton, btnLP);

        // Icon
        iconView = new AdGifImageView(getContext(), DisplayUtils.dpToPx(getContext(), 8f));
        // A non-clickable icon lets taps on it reach the bar's own click listener.
        iconView.setClickable(false);
        iconView.setId(AdMarkLogoInserter.generateViewId());
        RelativeLayout.LayoutParams iconLP = new RelativeLayout.LayoutParams(space4Icon40, space4Icon40);
        iconLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconLP.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(iconView, iconLP);

        // Title
        titleView = new TextView(getContext());
        titleView.setId(AdMarkLogoInserter.generateViewId());
        RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLP.leftMargin = DisplayUtils.dpToPx(getContext(), 8f);
        titleLP.rightMargin = DisplayUtils.dpToPx(getContext(), 10f);
        // The title is squeezed between icon and button, so long text is cut with an ellipsis
        // rather than overlapping the button.
        titleLP.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        titleLP.addRule(RelativeLayout.LEFT_OF, actionButton.getId());
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine();
        titleView.setIncludeFontPadding(false);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        titleView.setTextColor(Color.BLACK);
        Typeface titleTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        titleView.setTypeface(titleTypeface);
        addView(titleView, titleLP);

        // Description
        descView = new TextView(getContext());
        RelativeLayout.LayoutParams descLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        descLP.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        descLP.addRule(RelativeLayout.LEFT_OF, actionButton.getId());
        // Below the title, with its left and right edges matching the title and its bottom
        // matching the icon's, so the two text lines together span the 40dp icon height.
        descLP.addRule(RelativeLayout.BELOW, titleView.getId());
        descLP.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());
        descLP.addRule(RelativeLayout.ALIGN_RIGHT, titleView.getId());
        descLP.addRule(RelativeLayout.ALIGN_BOTTOM, iconView.getId());
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        descView.setGravity(Gravity.LEFT);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setSingleLine();
        descView.setIncludeFontPadding(false);
        descView.setTextColor(Color.BLACK);
        addView(descView, descLP);
    }

    public void bindAd(AdItem2 data) {
        // A null ad is ignored, and no child views are created.
        if (data == null) {
            return;
        }
        adData = data;
        initViews();

        // Ads without a video URL take the title from their material, leaving it blank when the
        // material is null; ads with one take it from AdActionUtils.getTitle.
        if (!AdActionUtils.hasVideoUrl(adData)) {
            AdMaterial2 material = adData.getMaterial();
            if (material != null) {
                String title = material.getTitle();
                titleView.setText(title);
            }
        } else {
            String title = AdActionUtils.getTitle(data);
            titleView.setText(title);
        }

        String desc = AdActionUtils.getDescription(data);
        descView.setText(desc);

        // A null or empty URL skips loading and the icon stays blank; a failed load is also
        // ignored.
        String iconUrl = AdActionUtils.getDeepLinkUrl(data);
        if (!TextUtils.isEmpty(iconUrl)) {
            AdImageManager.getInstance().loadImage(iconUrl, new ImageCallback() {
                @Override
                public void onImageLoaded(ImageLoadResult imageLoadResult) {
                    iconView.setImageMaterial(imageLoadResult);
                }

                @Override
                public void onImageLoadFailed(VivoAdError vivoAdError) {
                }
            });
        }

        // Button text is derived from the ad data itself.
        actionButton.setText(data);
    }

    public void dispatchWidgetClick(AdWidgetListener listener, View v,
                                    int downX, int downY, int upX, int upY,
                                    int clickRegion, AdEventModel.ClickType clickType) {
        // With a null listener, the click is dropped silently.
        if (listener != null) {
            listener.onWidgetClick(v, downX, downY, upX, upY, clickRegion, clickType);
        }
    }

    public static VideoAdInfoView create(Context context) {
        // Only constructs the view; bindAd is still needed before it shows anything.
        return new VideoAdInfoView(context);
    }
}
