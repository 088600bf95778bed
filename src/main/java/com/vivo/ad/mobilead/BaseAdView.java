package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.VideoInfo;
import com.vivo.ad.view.AdGifImageView;
import com.vivo.ad.view.ExtendedWidgetClickListener;
import com.vivo.mobilead.model.AdLayoutStyle;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.UnifiedReleasable;
import com.vivo.mobilead.unified.base.callback.AdDataCallback;
import com.vivo.mobilead.unified.base.callback.BitmapLoadCallback;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.util.AdInfoUtil;
import com.vivo.mobilead.util.BitmapUtils;
import com.vivo.mobilead.util.DisplayUtils;

/**
 * Root of the native express templates: a FrameLayout that holds one ad item, takes the
 * listeners of the handler that shows it and reports whether the template rendered.
 */
public abstract class BaseAdView extends FrameLayout implements BitmapLoadCallback {

    /** Told once the template has rendered: the view on success, null on failure. */
    public interface RenderListener {
        void onRenderResult(BaseAdView adView);
    }

    /** Told once the template has loaded: the view on success, null on failure. */
    public interface LoadCallback {
        void onLoaded(BaseAdView adView);
    }

    protected Context context;
    protected AdItem2 adItem;
    protected AdParams adParams;
    protected float density;
    /** Factor of the template's dp sizes; 1 draws the template at its design size. */
    protected float scale = 1f;
    protected View overlayView;
    /** The side margin in dp of the ad source label's text in its box. */
    protected float labelPadding = 3f;
    /** The template's vertical content column, made afresh for each item bound. */
    protected LinearLayout contentLayout;

    protected View.OnClickListener closeListener;
    protected ExtendedWidgetClickListener widgetClickListener;
    protected AdDataCallback dataCallback;
    protected RenderListener renderListener;
    protected LoadCallback loadCallback;
    protected AdTouchListener adTouchListener;
    protected OnCloseListener detachedListener;
    protected MediaListener mediaListener;
    private UnifiedReleasable biddingImpl;
    private boolean renderNotified;

    public BaseAdView(Context context) {
        this(context, null, 0);
    }

    public BaseAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        initViews();
    }

    /** Makes the template's lasting views once, at construction; the item's views come in bindAd. */
    protected void initViews() {
    }

    public void init(View.OnClickListener closeListener, ExtendedWidgetClickListener widgetClickListener,
                     AdDataCallback dataCallback, RenderListener renderListener, AdTouchListener adTouchListener) {
        this.closeListener = closeListener;
        this.widgetClickListener = widgetClickListener;
        this.dataCallback = dataCallback;
        this.renderListener = renderListener;
        this.adTouchListener = adTouchListener;
    }

    /** The listeners of a template that reports its result to a LoadCallback. */
    public void setListeners(View.OnClickListener closeListener, ExtendedWidgetClickListener widgetClickListener,
                             AdDataCallback dataCallback, LoadCallback loadCallback, AdTouchListener adTouchListener) {
        init(closeListener, widgetClickListener, dataCallback, null, adTouchListener);
        this.loadCallback = loadCallback;
    }

    public void setDetachedListener(OnCloseListener detachedListener) {
        this.detachedListener = detachedListener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /** Keeps the item and builds the template's views for it. */
    public void bindAd(AdItem2 adItem, AdParams adParams) {
        this.adItem = adItem;
        this.adParams = adParams;
        removeAllViews();
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initDimens(adItem, adParams);
        buildContent(adItem, adParams);
    }

    /** Builds the template's views; each template adds its own after calling this. */
    protected void initDimens(AdItem2 adItem, AdParams adParams) {
        this.adItem = adItem;
        this.adParams = adParams;
    }

    /** The template's image is in place (or failed): the render result goes to the handler. */
    protected void setImageLoaded(boolean loaded) {
        notifyRenderResult(loaded);
    }

    /**
     * A clear view laid over the template's media: a tap on it goes to the handler as a click of
     * the ad, with the tap's place on screen.
     */
    protected View createOverlayView(AdItem2 adItem) {
        View overlay = new View(context);
        overlay.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final int[] down = new int[2];
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    down[0] = (int) event.getRawX();
                    down[1] = (int) event.getRawY();
                }
                return false;
            }
        });
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (widgetClickListener != null) {
                    widgetClickListener.onWidgetClickWithAd(v, down[0], down[1], down[0], down[1], false,
                            com.vivo.mobilead.model.AdEventModel.ClickType.CLICK, createAdReport(v));
                }
            }
        });
        return overlay;
    }

    /** Adds the template's views to the content column, after initDimens. */
    protected void buildContent(AdItem2 adItem, AdParams adParams) {
    }

    /** An image view width dp wide, as high as the picture's aspect gives; loaded into onImageLoaded. */
    protected ImageView createImageView(String url, int width) {
        int[] imageSize = BitmapUtils.getImageSize(url);
        if (imageSize == null) {
            return null;
        }
        int widthPx = DisplayUtils.dpToPx(context, width);
        int heightPx = Math.round((float) (widthPx * imageSize[1]) / imageSize[0]);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(widthPx, heightPx));
        BitmapUtils.loadBitmapAsync(url, Math.max(1, imageSize[0] / widthPx), this);
        return imageView;
    }

    /** The template's text: at most maxLines lines, cut with an ellipsis at the end. */
    protected TextView createTextView(int maxLines, String text) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(0xFF333333);
        textView.setMaxLines(maxLines);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(text);
        return textView;
    }

    /** The template's smallest size in dp, {width, height}. */
    protected abstract int[] getMinSize();

    /** Reports the render result to the handler once. */
    protected void notifyRenderResult(boolean success) {
        if (renderNotified) {
            return;
        }
        renderNotified = true;
        if (renderListener != null) {
            renderListener.onRenderResult(success ? this : null);
        }
        if (loadCallback != null) {
            loadCallback.onLoaded(success ? this : null);
        }
    }

    /** The template's alpha, bounds and cover, and the clicked view's, sent with a click. */
    protected AdLayoutStyle createAdReport(View view) {
        AdLayoutStyle style = new AdLayoutStyle();
        style.adAlpha = ViewVisibilityUtils.getAlphaChain(this);
        style.adCoordinate = ViewVisibilityUtils.getScreenBounds(this);
        style.adAreaCover = ViewVisibilityUtils.getOverlapInfo(this);
        if (view != null) {
            style.currentAlpha = ViewVisibilityUtils.getAlphaPercent(view);
            style.clickCoordinate = ViewVisibilityUtils.getScreenBounds(view);
        }
        return style;
    }

    /** A loaded image of the template (null when the load failed). */
    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
    }

    public AdItem2 getAdItem() {
        return adItem;
    }

    public UnifiedReleasable getBiddingImpl() {
        return biddingImpl;
    }

    public void setBiddingImpl(UnifiedReleasable biddingImpl) {
        this.biddingImpl = biddingImpl;
    }

    /** The view's bounds on screen. */
    public Rect getBounds() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
    }

    /** Takes the view off its parent. */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public void close() {
        dismiss();
    }

    public void pause() {
    }

    public void resume() {
    }

    /** The video of a type 4 material, where the template shows it instead of the picture. */
    protected AdVideoView videoView;

    /**
     * A template's video player: bound to an item, it plays the item's video (from the material
     * cache when the file is there).
     */
    public static class AdVideoView extends BasicVideoPlayer {

        public AdVideoView(Context context) {
            super(context);
        }

        /**
         * Takes the item's video; extraParams and sourceType are the template's report source and
         * its type ("4": a native express template).
         */
        public void bind(AdItem2 adItem, String extraParams, String sourceType) {
            setAdItemData(adItem);
            VideoInfo video = adItem == null ? null : adItem.getVideo();
            if (video != null) {
                setVideoPath(video.getVideoUrl(), video.getTitle(), video.getPreviewImgUrl(), video.getDuration());
            }
        }

        /** Loads the item's video, as bind does; the exit pop-up's content calls it so. */
        public void loadAd(AdItem2 adItem, String extraParams, String sourceType) {
            bind(adItem, extraParams, sourceType);
        }
    }

    /** The content of a video material in a pop-up template: the template's video player. */
    protected AdVideoView hybridView;

    /** The host's video policy, from the ad params the template is bound with. */
    protected int videoPolicy;

    /** The corner radius, in pixels, of the pictures a template rounds; 0 leaves them square. */
    protected int roundImageType;

    /** The template's laid-out size in pixels; 0 before the first layout. */
    protected int viewWidth;
    protected int viewHeight;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /** The pop-up's video player, sized as createVideoView sizes it. */
    protected AdVideoView createHybridView() {
        return createVideoView();
    }

    /** The video view, 330dp wide (times scale) and as high as the video's aspect gives, 16:9 if unknown. */
    protected AdVideoView createVideoView() {
        AdVideoView view = new AdVideoView(context);
        int widthPx = DisplayUtils.dpToPx(context, 330 * scale);
        VideoInfo video = adItem == null ? null : adItem.getVideo();
        int heightPx = video != null && video.getWidth() > 0 && video.getHeight() > 0
                ? Math.round((float) widthPx * video.getHeight() / video.getWidth()) : widthPx * 9 / 16;
        view.setLayoutParams(new RelativeLayout.LayoutParams(widthPx, heightPx));
        return view;
    }

    /** The source label stays off when the item names no ad source. */
    protected boolean isLabelHidden() {
        return TextUtils.isEmpty(AdInfoUtil.getAdSourceName(adItem));
    }

    /** The ad's mark image at the bottom right of the picture, or null when the item has none. */
    protected View createAdMarkView(AdItem2 adItem) {
        if (adItem == null || !adItem.hasAdMark()) {
            return null;
        }
        final AdGifImageView markView = new AdGifImageView(context, 0);
        markView.setAdjustViewBounds(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(context, 13 * scale));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        markView.setLayoutParams(params);
        AdImageManager.getInstance().loadImage(adItem.getAdMark(), new ImageCallback() {
            @Override
            public void onImageLoaded(ImageLoadResult result) {
                markView.setImageMaterial(result);
            }
        });
        return markView;
    }

    /** A box holding the item's mark image (empty when it has none). */
    protected RelativeLayout createMarkLogoLayout() {
        RelativeLayout layout = new RelativeLayout(context);
        View markView = createAdMarkView(adItem);
        if (markView != null) {
            layout.addView(markView);
        }
        return layout;
    }

    /** The ad's tag: its ad text ("广告" when it has none) on a translucent dark box. */
    protected View createAdView(AdItem2 adItem, AdParams adParams) {
        TextView tag = new TextView(context);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10 * scale);
        tag.setTextColor(0xFFFFFFFF);
        tag.setSingleLine();
        String text = adItem == null ? null : adItem.getAdText();
        tag.setText(TextUtils.isEmpty(text) ? "广告" : text);
        int padding = DisplayUtils.dpToPx(context, 4 * scale);
        tag.setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x4D000000);
        background.setCornerRadius(DisplayUtils.dpToPx(context, 3));
        tag.setBackground(background);
        return tag;
    }

    /** A grey one-line text of the info row. */
    protected TextView createTitleView(String title) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10 * scale);
        textView.setTextColor(0xFF999999);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(title);
        return textView;
    }

    /** The info row: the ad's tag, then, when withSource is true, the ad source's name. */
    protected LinearLayout createInfoRow(AdItem2 adItem, AdParams adParams, boolean withSource) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(createAdView(adItem, adParams), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        String source = AdInfoUtil.getAdSourceName(adItem);
        if (withSource && !TextUtils.isEmpty(source)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DisplayUtils.dpToPx(context, 4 * scale);
            row.addView(createTitleView(source), params);
        }
        return row;
    }

    /**
     * A layer over the picture with the info row at its top left, in a box of the picture's corner
     * radii (eight values, x and y of each corner from the top left).
     */
    protected RelativeLayout createInfoRow(AdItem2 adItem, AdParams adParams, boolean withSource, float[] radii) {
        RelativeLayout layer = new RelativeLayout(context);
        layer.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout row = createInfoRow(adItem, adParams, withSource);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x33000000);
        background.setCornerRadii(radii);
        row.setBackground(background);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layer.addView(row, params);
        return layer;
    }

    /** The app's five elements (name, developer, version, permissions, privacy) under the given layout params. */
    protected View createAppInfoView(AdItem2 adItem, String source, LinearLayout.LayoutParams params) {
        AdInfoBar bar = new AdInfoBar(context);
        bar.setAdData(adItem, false, source);
        bar.setLayoutParams(params);
        return bar;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (detachedListener != null) {
            detachedListener.onClose();
        }
    }
}
