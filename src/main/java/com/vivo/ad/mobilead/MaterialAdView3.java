/*
 * Lays out a compact ad card. A fixed-size image sits on the left with an optional source label
 * and an info row over it. A text column on the right holds the title, an optional rating, an app
 * text line and an optional info bar. A full-width row with an action button and a close button
 * sits below both. initDimens builds the whole tree after the base setup, onImageLoaded later
 * fills the image view it created, and the sizes scale with the inherited scale factor.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.AdInfoUtil;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.ViewBuilder;

public class MaterialAdView3 extends ExpressAdView {

    /**
     * Assigned in initDimens, and onImageLoaded writes into it, so image delivery depends on
     * initDimens having already run.
     */
    private ImageView materialView;

    public MaterialAdView3(Context context) {
        this(context, null);
    }

    public MaterialAdView3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialAdView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initDimens(AdItem2 adItem, final AdParams params) {
        // The base setup runs before any child is added to contentLayout.
        super.initDimens(adItem, params);
        // Falls back to an empty string when params is null; the string is only passed on to the
        // info bar.
        String adParams = "";
        if(params != null) {
            adParams = params.getExtraParamsJSON();
        }

        LinearLayout contentContainer = new LinearLayout(getContext());
        contentContainer.setOrientation(LinearLayout.HORIZONTAL);

        contentLayout.addView(contentContainer,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        RelativeLayout materialCon = new RelativeLayout(getContext());
        // The image comes from the ad's first image URL and gets the same width and height as its
        // container.
        materialView = createAdImageView(AdInfoUtil.getFirstImageUrl(adItem),
                getMaterialContainerWidth(), getMaterialContainerHeight());
        // With no source name the image goes straight into the container. Otherwise it is wrapped
        // together with a source label drawn on top of it.
        if (TextUtils.isEmpty(AdInfoUtil.getAdSourceName(adItem))) {
            materialCon.addView(materialView,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            RelativeLayout sourceCon = new RelativeLayout(getContext());
            sourceCon.addView(materialView,
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            ViewBuilder.addLabelFromModel(context, sourceCon, adItem, 4, 9, labelPadding);
            materialCon.addView(sourceCon,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
        int dp_6_1 = DisplayUtils.dpToPx(getContext(), 6.1f);
        int dp_4 = DisplayUtils.dpToPx(getContext(), 4);
        // Eight values, read as x/y radius pairs when the usual clockwise-from-top-left order
        // applies: 6.1dp on the first corner, 4dp on the third, and square corners elsewhere.
        float[] radius = new float[]{dp_6_1,dp_6_1,0,0,dp_4,dp_4,0,0};
        // Added after the image so the info row draws over it inside the same container.
        materialCon.addView(createInfoRow(adItem, params, false, radius));

        // The container has a fixed size; at scale 1.5 it is about 164 by 123 dp (109.33 × 1.5 and
        // 82 × 1.5).
        contentContainer.addView(materialCon,new LinearLayout.LayoutParams(getMaterialContainerWidth(),getMaterialContainerHeight()));

        //右侧
        LinearLayout textCon = new LinearLayout(getContext());
        textCon.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams rightLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The text column fills the rest of the row width and sits 13.33dp times scale away from
        // the image.
        rightLayoutParams.setMargins(DisplayUtils.dpToPx(getContext(), scale * 13.33f),0,0,0);
        
        contentContainer.addView(textCon,rightLayoutParams);

        //title
        LinearLayout titleContainer = buildTitleRow();
        textCon.addView(titleContainer,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        //appname
        TextView appName = new TextView(context);
        appName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        appName.setTextColor(0xFF888888);
        appName.setGravity(Gravity.LEFT);
        // Shows the value of getAppPackageName on a single line, cut with an ellipsis beyond
        // size212Dp.
        appName.setText(AdInfoUtil.getAppPackageName(adItem));
        appName.setIncludeFontPadding(false);
        appName.setMaxWidth(size212Dp);
        appName.setSingleLine();
        appName.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams appNameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        appNameLayoutParams.topMargin = size3Dp;
        textCon.addView(appName,appNameLayoutParams);

        //信息栏
        if(AdValidator.shouldShowAdInfoBar(adItem)) {
            LinearLayout.LayoutParams adInfoBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

            adInfoBarParams.topMargin = size3Dp;
            textCon.addView(createAdInfoBar(adItem, adParams, size66Dp, size37Dp, 0xFF888888, false), adInfoBarParams);
        }

        //按钮栏
        LinearLayout.LayoutParams privacyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DisplayUtils.dpToPxByTypedValue(getContext(), 28f));
        privacyParams.setMargins(0, DisplayUtils.dpToPx(getContext(), scale * 12.67f), 0, 0);
        // Added to contentLayout rather than the horizontal row, so this row spans the full card
        // width below the image and the text.
        contentLayout.addView(showPrivacyDialog(), privacyParams);
    }
    /**
     * 创建按钮栏（按钮与关闭按钮）
     * @return 按钮栏
     */
    private RelativeLayout showPrivacyDialog() {
        // Builds a row with the close button pinned to the right and the action button filling the
        // space to its left.
        RelativeLayout privacy = new RelativeLayout(context);
        privacy.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams layoutParams;

        int closeBtnWidth = DisplayUtils.dpToPxByTypedValue(getContext(), 20);
        int closeBtnMarginLeft = size12Dp;

        RelativeLayout closeBtn = createCloseButton(false);
        layoutParams = new RelativeLayout.LayoutParams(closeBtnWidth, closeBtnWidth);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The 12dp left margin keeps a gap between the action button and the close button.
        layoutParams.setMargins(closeBtnMarginLeft, 0, 0, 0);
        // The id has to be set before the action button's rule reads closeBtn.getId(); without it,
        // LEFT_OF would point at no view.
        closeBtn.setId(AdMarkLogoInserter.generateViewId());
        privacy.addView(closeBtn, layoutParams);


        Button tv_download = createActionButton(AdInfoUtil.getAdDisplayText(getContext(),adItem));
        tv_download.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        // A MATCH_PARENT width combined with LEFT_OF makes the button take all the width left of
        // the close button.
        RelativeLayout.LayoutParams relativeLayoutTagParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DisplayUtils.dpToPx(context, 28f));
        relativeLayoutTagParams.addRule(RelativeLayout.LEFT_OF, closeBtn.getId());

        privacy.addView(tv_download, relativeLayoutTagParams);
        return privacy;
    }

    /**
     * Builds the title and, for app ads that carry app info, a rating row beside it. In that case
     * the title's maximum width shrinks from size783Dp to size71Dp to leave room for the rating.
     */
    private LinearLayout buildTitleRow() {
        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);

        TextView title = new TextView(context);
        title.setTextColor(0xFF333333);
        // The text size follows scale; at scale 1.2 the title is 16.8dp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 * scale);
        title.setSingleLine();
        title.setMaxWidth(adItem.isAppAd() && adItem.getAppInfo() != null ? size71Dp : size783Dp);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(AdInfoUtil.getTitle(adItem));

        titleRow.addView(title);
        if (adItem.isAppAd() && adItem.getAppInfo() != null) {
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.leftMargin = size8Dp;
            itemParams.gravity = Gravity.CENTER_VERTICAL;
            titleRow.addView(createRatingRow(adItem.getAppInfo()), itemParams);
        }
        return titleRow;
    }

    /**
     * 获取广告内容的容器高度
     */
    private int getMaterialContainerHeight() {
        return DisplayUtils.dpToPx(getContext(), 82 * scale);
    }

    /**
     * 获取广告内容的容器宽度
     */
    private int getMaterialContainerWidth() {
        return DisplayUtils.dpToPx(getContext(), 109.33f * scale);
    }

    @Override
    protected int[] getMinSize() {
        // Fixed pair returned regardless of scale or ad content.
        return new int[]{240, 100};
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        // The url is not checked because only one image view is created here. A null bitmap leaves
        // the view unchanged and marks the load as failed.
        if (bitmap != null) {
            materialView.setImageBitmap(bitmap);
            setImageLoaded(true);
        } else {
            setImageLoaded(false);
        }
    }
}
