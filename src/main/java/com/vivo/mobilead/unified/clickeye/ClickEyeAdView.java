/*
 * Builds the dimmed overlay that hosts a click-eye insert ad. The constructor lays down a
 * translucent black backdrop. showAd then picks a concrete InsertClickView from the screen
 * orientation, the ad's self-render flags and the picture's size or aspect ratio, binds the ad to
 * it and adds it inside a centred, fixed-size container. The chosen view is kept in renderView,
 * and getRenderFrom, setPaused and setSkipText reach the ad through it. Until showAd has added a
 * view, those calls do nothing or return -1.
 */
package com.vivo.mobilead.unified.clickeye;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.mobilead.BackgroundAdView;
import com.vivo.ad.mobilead.ClickEyeBanner;
import com.vivo.ad.mobilead.ClickEyeBlurInsertView;
import com.vivo.ad.mobilead.ClickEyeBlurView;
import com.vivo.ad.mobilead.ClickEyeInsertView;
import com.vivo.ad.mobilead.ClickEyeStyleView;
import com.vivo.ad.mobilead.ClickEyeView;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.DisplayUtils;

public class ClickEyeAdView extends RelativeLayout {

    private Context context;
    private WidgetClickListener renderListener;
    private AdParams adParams;
    private View.OnClickListener clickListener;
    /**
     * Set only when showAd runs on a bitmap that is not recycled; it stays null otherwise, which
     * the public methods check for.
     */
    private InsertClickView renderView;

    private Bitmap bitmap;

    /**
     * Compared only against Configuration.ORIENTATION_PORTRAIT; every other value takes the
     * landscape layout.
     */
    private int orientation;

    public ClickEyeAdView(Context context, AdParams adParams, int orientation, WidgetClickListener renderListener, View.OnClickListener listener) {
        super(context);
        this.adParams = adParams;
        this.context = context;
        this.renderListener = renderListener;
        this.clickListener = listener;
        this.orientation = orientation;
        // Added first, so it sits under the ad container added later and dims the whole area at
        // 60% opacity.
        View view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(Color.BLACK);
        view.setAlpha(0.6f);
        addView(view);

    }

    private void addAdView(AdItem2 adItem, Bitmap adPic) {

        // The create methods resize this same params object and give it CENTER_IN_PARENT before it
        // is applied to the container, so the container takes whatever size the chosen layout set.
        LayoutParams root_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        float width = adPic.getWidth();
        float height = adPic.getHeight();
        // Float division, so a zero height gives Infinity or NaN rather than an exception, and
        // then no ratio test below matches.
        float ratio = width / height;
        // A recycled bitmap adds nothing and leaves renderView as it was.
        if (!adPic.isRecycled()) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                renderView = createPortraitLayoutView(adItem, root_params, width, height, ratio);

            } else {
                renderView = createLandscapeLayoutView(adItem, root_params, width, height, ratio);
            }
            FrameLayout adContainer = new FrameLayout(context);
            adContainer.setLayoutParams(root_params);
            adContainer.addView(renderView.getView());
            addView(adContainer);
        }
    }


    private InsertClickView getLandscapeRenderSelfView() {
        return new com.vivo.ad.mobilead.ClickEyeAdView(context, clickListener, renderListener);
    }

    private InsertClickView getPortraitRenderSelfView() {
        return new ClickEyeBanner(context, clickListener, renderListener);
    }

    public void showAd(AdItem2 adItem, Bitmap adPic) {
        // Must be stored before addAdView, because the create methods pass this field, not the
        // parameter, to bindAd.
        this.bitmap = adPic;
        addAdView(adItem, adPic);
    }


    public int getRenderFrom(){
        if(renderView != null){
            return renderView.getRenderFrom();
        }
        // -1 means no view has been added yet.
        return -1;
    }

    private InsertClickView createLandscapeLayoutView(AdItem2 adItem, LayoutParams root_params, float width, float height, float ratio) {
        InsertClickView baseInsertClickRlView;
        root_params.width = DisplayUtils.dpToPx(context, 529);
        root_params.height = DisplayUtils.dpToPx(context, 304);


        // The self-render view is used only when at least one of the three flags is set and the
        // render type is 20; otherwise the choice falls back to the picture's shape.
        if (!adItem.supportsSelfRender() && !adItem.isSelfRenderStyle() && !adItem.isSelfRenderMaterial()) {
            baseInsertClickRlView = selectLandscapeRenderView(width, height, root_params, ratio);

        } else {
            if (adItem.getRenderType() == 20) { //自渲染广告
                baseInsertClickRlView = getLandscapeRenderSelfView();
            } else {
                baseInsertClickRlView = selectLandscapeRenderView(width, height, root_params, ratio);
            }
        }
        root_params.addRule(CENTER_IN_PARENT);
        baseInsertClickRlView.bindAd(adItem, adParams, bitmap);
        return baseInsertClickRlView;

    }


    private InsertClickView createPortraitLayoutView(AdItem2 adItem, LayoutParams root_params, float width, float height, float ratio) {
        root_params.width = DisplayUtils.dpToPx(context, 304);
        root_params.height = DisplayUtils.dpToPx(context, 529);
        root_params.addRule(CENTER_IN_PARENT);

        InsertClickView baseInsertClickRlView;
        if (!adItem.supportsSelfRender() && !adItem.isSelfRenderStyle() && !adItem.isSelfRenderMaterial()) {
            baseInsertClickRlView = selectPortraitRenderView(width, height, ratio);
        } else {
            if (adItem.getRenderType() == 20) { //自渲染广告
                baseInsertClickRlView = getPortraitRenderSelfView();
            } else {
                baseInsertClickRlView = selectPortraitRenderView(width, height, ratio);
            }
        }
        baseInsertClickRlView.bindAd(adItem, adParams, bitmap);
        return baseInsertClickRlView;
    }


    /**
     * Forwards the pause state to the view's reportOver; ignored before a view exists.
     */
    protected void setPaused(boolean paused) {
        if (this.renderView != null) {
            renderView.reportOver(paused);

        }
    }


    private InsertClickView selectLandscapeRenderView(float width, float height, LayoutParams root_params, float ratio) {

        // Exact float equality is used: a 1080x1920 picture gives 0.5625 and takes the style view,
        // while 1080x1880 has no listed ratio and matches only by its exact size, as 2160x1080
        // (ratio 2.0) does in the next test.
        if ((width == 1080 && height == 1880) || (ratio == 0.5625f || ratio == 0.6666667f)) {
            ClickEyeStyleView clickEyeStyleView = new ClickEyeStyleView(context, clickListener, renderListener);
            return clickEyeStyleView;
        } else if ((width == 2160 && height == 1080) || (ratio == 1.7777778f || ratio == 1.5f)) {
            // The wide layout keeps the 304 dp height but widens the container from 529 to 608 dp.
            root_params.width = DisplayUtils.dpToPx(context, 608);
            ClickEyeView clickEyeView = new ClickEyeView(context, clickListener, renderListener);
            return clickEyeView;
        }
        // Any other size or ratio, such as a square picture, gets the background view.
        return new BackgroundAdView(context, clickListener, renderListener);
    }

    private InsertClickView selectPortraitRenderView(float width, float height, float ratio) {

        // Same tests as the landscape choice but mapped to portrait views, and the container size
        // stays at 304x529 dp.
        if ((width == 1080 && height == 1880) || (ratio == 0.5625f || ratio == 0.6666667f)) {
            return new ClickEyeInsertView(context, clickListener, renderListener);
        } else if ((width == 2160 && height == 1080) || (ratio == 1.7777778f || ratio == 1.5f)) {
            return new ClickEyeBlurInsertView(context, clickListener, renderListener);
        }
        return new ClickEyeBlurView(context, clickListener, renderListener);
    }

    public void setSkipText(int time, boolean needSing) {
        if (renderView != null) {
            // With needSing, a time of 5 gives the skip label followed by 5; otherwise the label
            // shows no count.
            renderView.setTimeText(needSing ? String.format("跳过 %d", time) : "跳过");
        }
    }
}
