package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.LinearLayout;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.ExtendedWidgetClickListener;
import com.vivo.mobilead.model.AdLayoutStyle;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.UnifiedReleasable;
import com.vivo.mobilead.unified.base.callback.AdDataCallback;
import com.vivo.mobilead.unified.base.callback.BitmapLoadCallback;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.util.BitmapUtils;
import com.vivo.mobilead.util.DisplayUtils;

/**
 * Root of the native express templates: a FrameLayout that holds one ad item, takes the
 * listeners of the handler that shows it and reports whether the template rendered.
 */
public abstract class BaseAdView2 extends FrameLayout implements BitmapLoadCallback {

    /** Told once the template has rendered: the view on success, null on failure. */
    public interface RenderListener {
        void onRenderResult(BaseAdView2 adView);
    }

    /** Told once the template has loaded: the view on success, null on failure. */
    public interface LoadCallback {
        void onLoaded(BaseAdView2 adView);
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

    public BaseAdView2(Context context) {
        this(context, null, 0);
    }

    public BaseAdView2(Context context, AttributeSet attrs, int defStyleAttr) {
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

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (detachedListener != null) {
            detachedListener.onClose();
        }
    }
}
