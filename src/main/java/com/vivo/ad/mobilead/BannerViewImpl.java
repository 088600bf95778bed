package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial;
import com.vivo.ad.view.AdImageView;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.manager.ScreenInfoManager;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.util.AdInfoUtil;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.ViewBuilder;

import java.util.List;

/**
 * The banner of style 32 (BannerAdImp builds it for that style): the ad's image over the whole
 * banner, its ad mark in a corner and a close button; the image takes the click.
 */
public class BannerViewImpl extends BaseBannerView {
    private final int defaultWidth;
    private final int defaultHeight;
    private final AdImageView adImage;
    private final ImageView closeButton;
    private RelativeLayout.LayoutParams closeParams;
    private String adLabel = "";

    public BannerViewImpl(Context context) {
        super(context);
        // The banner's 108:17 box on the screen's shorter side, as the other banner view takes it.
        defaultWidth = Math.min(ScreenInfoManager.getScreenWidth(), ScreenInfoManager.getScreenHeight());
        defaultHeight = (int) (defaultWidth * 17f / 108);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(defaultWidth, defaultHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setLayoutParams(params);
        setBackgroundColor(Color.WHITE);

        adImage = new AdImageView(context);
        adImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(adImage, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        closeButton = new ImageView(context);
        closeButton.setImageBitmap(AssetsTool.getBitmap(context, "vivo_module_biz_ui_banner_close_bg_normal.png"));
        addView(closeButton);
        alignWidgetsTop();
        setVisibility(GONE);
    }

    @Override
    public int getDefaultWidth() {
        return defaultWidth;
    }

    @Override
    public int getDefaultHeight() {
        return defaultHeight;
    }

    @Override
    public void setBannerClickListener(final ClickEyeCallback callback) {
        super.setBannerClickListener(callback);
        adImage.setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View view, int clickAreaType, int shakeDirection, int twistDirection,
                                      int moveDirection, boolean shakeOrientationLandscape, AdEventModel.ClickType clickType) {
                if (callback != null) {
                    callback.onClick(view, clickAreaType, shakeDirection, twistDirection, moveDirection, clickType);
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClose();
                }
            }
        });
    }

    /**
     * Shows the ad's first image (a GIF through the image manager, else the downloaded material
     * file); without a material or a readable image the banner stays hidden.
     */
    @Override
    public void render(AdItem2 item) {
        AdMaterial material = item.getMaterial();
        if (material == null) {
            return;
        }
        adLabel = AdInfoUtil.getAdLabel(item);
        List<String> urls = material.getImageUrls();
        String imgUrl = urls == null || urls.isEmpty() ? "" : urls.get(0);
        if (AdUtils2.isGifUrl(imgUrl)) {
            AdImageManager.getInstance().loadImage(imgUrl, new ImageCallback() {
                @Override
                public void onImageLoaded(ImageLoadResult imageLoadResult) {
                    // The view shows the GIF's first frame.
                    Bitmap frame = imageLoadResult == null ? null : imageLoadResult.bitmap;
                    if (frame == null && imageLoadResult != null && imageLoadResult.bytes != null) {
                        frame = BitmapFactory.decodeByteArray(imageLoadResult.bytes, 0, imageLoadResult.bytes.length);
                    }
                    if (frame != null) {
                        adImage.setImageBitmap(frame);
                        show();
                    }
                }
            });
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(AdUtils2.getMaterialFilePath(imgUrl), AssetsTool.getOptions());
        if (bitmap == null) {
            return;
        }
        adImage.setImageBitmap(bitmap);
        show();
    }

    private void show() {
        ViewBuilder.addCornerLabel(getContext(), this, adLabel, 8.0f, 9.0f, DisplayUtils.dpToPx(getContext(), 4f), false);
        setVisibility(VISIBLE);
    }

    @Override
    public void setShowCloseButton(boolean showCloseButton) {
        closeButton.setVisibility(showCloseButton ? VISIBLE : GONE);
    }

    @Override
    public void alignWidgetsBottom() {
        alignClose(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    @Override
    public void alignWidgetsTop() {
        alignClose(RelativeLayout.ALIGN_PARENT_TOP);
    }

    private void alignClose(int verticalRule) {
        int wh = DisplayUtils.dpToPxByTypedValue(getContext(), 17.33f);
        closeParams = new RelativeLayout.LayoutParams(wh, wh);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(verticalRule);
        closeParams.rightMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 3);
        closeButton.setLayoutParams(closeParams);
    }
}
