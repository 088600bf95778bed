/*
 * Builds and runs an interactive animated overlay for an ad: a tinted RelativeLayout holding an
 * AdAnimationView that plays locally cached Lottie material. The constructor builds it only when
 * the ShowAreaConfig has a valid area and DiskCache holds its material URL; otherwise getLayerView
 * returns null. Touches on the container are classed as a tap or a slide by distance. Taps go to
 * the WidgetClickListener, while slides are scored by the AdClickHandler and sent to the
 * AdTouchListener. When shaking is enabled, an AnimatedContainer and VibrateAnimationController
 * pair reports shakes the same way, and the getters expose their readings.
 */
package com.vivo.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.vivo.ad.mobilead.AdClickHandler;
import com.vivo.ad.mobilead.AdTouchListener;
import com.vivo.ad.mobilead.AdViewBinder;
import com.vivo.ad.mobilead.DiskCache;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdScaleInfo;
import com.vivo.ad.model.ShowAreaConfig;
import com.vivo.ad.model.ViewRect;
import com.airbnb.lottie.TextDelegate;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.DisplayUtils;

public class AdViewController {
    private ShowAreaConfig adItem;
    protected Context context;
    private RelativeLayout container;
    protected View contentView;
    /**
     * Set through setClickHandler, which may come after the build; the touch listener reads the
     * field at each event.
     */
    private AdClickHandler clickHandler;
    /**
     * Raw-pixel distance between down and up above which a touch counts as a slide; set in
     * buildAdView.
     */
    private double touchSlop;
    protected WidgetClickListener clickListener;
    /**
     * Read at every touch, so setTouchDisabled takes effect immediately on the container.
     */
    private boolean touchDisabled;
    private AdTouchListener clickCallback;
    private VibrateAnimationController shakeDetector;
    private AnimatedContainer shakeManager;

    /**
     * The AdItem2 argument is not stored; it only reaches buildAdView, where the touch and shake
     * callbacks mark it with interaction type 9.
     */
    public AdViewController(Context context, AdItem2 adItem, int adType, WidgetClickListener listener, ShowAreaConfig contentModel, AdTouchListener touchListener) {
        this.context = context;
        this.clickListener = listener;
        this.clickCallback = touchListener;
        if(contentModel != null) {
            this.adItem = contentModel;
            if(contentModel.isAreaValid() && DiskCache.getInstance().contains(contentModel.getMaterialUrl())) {
                this.buildAdView(contentModel,adItem);
            }
        }
    }

    /**
     * Also true when nothing was built and contentView is still null.
     */
    public boolean isNotLottieView() {
        return !(this.contentView instanceof AdAnimationView);
    }

    /**
     * Only detaches the container from its parent; exceptions during removal are ignored, and the
     * animation view itself is not released.
     */
    public void release() {
        if(container ==null){
            return;
        }
        try{
            ViewParent parent = container.getParent();
            if(parent instanceof ViewGroup){
                ViewGroup pg = (ViewGroup) parent;
                if(pg.indexOfChild(container) >= 0){
                    pg.removeView(container);
                }
            }
        }catch (Exception e){
        }
    }

    public void setClickHandler(AdClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    public double getPrice() {
        // Returns 0 unless the handler, config and context are all present; the score comes from
        // the stored config.
        return this.clickHandler != null && this.adItem != null && this.context != null?this.clickHandler.calculate(this.adItem):0.0D;
    }

    public RelativeLayout getLayerView() {
        return this.container;
    }

    public double getShakeIntensity() {
        return this.shakeManager != null?this.shakeManager.getShakeIntensity():0.0D;
    }

    private void buildAdView(final ShowAreaConfig model, final AdItem2 adItem) {
        try {
            // Any exception ends the build at that step and is swallowed, so container and
            // contentView may already be set when it stops.
            this.contentView = new AdAnimationView(this.context);
            this.contentView.setId(AdMarkLogoInserter.generateViewId());
            container= new RelativeLayout(this.context);
            AdViewBinder.bind(this.clickCallback,model,this.context,this);
            AdAnimationView animationView = (AdAnimationView)this.contentView;
            // The material URL is passed as adId, so its .json or .zip extension chooses the
            // loader.
            animationView.loadCompositionFromFile(AdUtils2.getMaterialFilePath(model.getMaterialUrl()),model.getMaterialUrl());
            // Type 7 does not loop Lottie playback; its motion comes from the shake animator that
            // setType(7) selects below.
            if(model.getType() == 7) {
                animationView.loop(false);
            } else {
                animationView.loop(true);
            }

            TextDelegate textDelegate = new TextDelegate(animationView);
            animationView.setTextDelegate(textDelegate);
            textDelegate.setCacheText(true);

            // Example: with a down at (100,100) and an up at (115,120) the distance is 25, which
            // is a slide for every type, while a distance of 10 is a slide only for type 9.
            if(model.getType() == 9) {
                this.touchSlop = 5.0D;
            } else {
                this.touchSlop = 24.0D;
            }

            ViewRect size = model.getAnimationRect();
            ViewRect position = model.getAreaRect();
            AdScaleInfo scale = model.getScaleInfo();
            // The animation size is scaled by density, the area by densityDpi and xdpi, and the
            // scale info by density.
            float density = this.context.getResources().getDisplayMetrics().density;
            float densityDpi = this.context.getResources().getDisplayMetrics().densityDpi;
            float xdpi = this.context.getResources().getDisplayMetrics().xdpi;
            size.applyDensity(density);
            position.applyDensityDpi(densityDpi);
            position.applyXdpi(xdpi);
            if(scale != null) {
                scale.applyDensity(density);
            }

            // Set before the view is attached, so playAnimation in onAttachedToWindow picks the
            // right mode.
            animationView.setType(model.getType());
            this.container.setOnTouchListener(new View.OnTouchListener() {
                public float downRawX;
                public float downRawY;

                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    // Returning false leaves the event to the container's own handling, and no
                    // point is recorded.
                    if (AdViewController.this.touchDisabled) {
                        return false;
                    }
                    // A down resets the handler and records the first point; moves and the up add
                    // further points, so calculate sees the whole path.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        if (clickHandler != null) {
                            clickHandler.reset();
                            clickHandler.addPoint(new Pair(downRawX, downRawY));
                        }
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        float rawX = event.getRawX();
                        float rawY = event.getRawY();
                        if (clickHandler != null) {
                            clickHandler.addPoint(new Pair(rawX, rawY));
                        }

                        // Euclidean distance in raw screen pixels between the down and the up.
                        if (Math.sqrt(Math.pow(rawX - downRawX, 2.0D) + Math.pow(rawY - downRawY, 2.0D)) > touchSlop) {
                            // When slides are disabled, the slide is consumed without a report and
                            // no tap is reported instead.
                            if (!model.isSlideEnabled()) {
                                return true;
                            }

                            if (clickHandler != null) {
                                double price = clickHandler.calculate(model);
                                // A slide whose score does not trigger falls through to the final
                                // return and is consumed silently.
                                if (clickHandler.isTriggered(price)) {
                                    int clickArea = -1;
                                    // clickArea is 1 for types 1 and 2 and -1 for every other
                                    // type.
                                    if (model.getType() == 1 || model.getType() == 2) {
                                        clickArea = 1;
                                    }

                                    if (clickCallback != null) {
                                        if (adItem != null) {
                                            adItem.setInteractionType(9);
                                        }

                                        clickCallback.onWidgetAction(clickArea, price, v, (int) event.getRawX(), (int) event.getRawY(), (int) event.getX(), (int) event.getY());
                                    }

                                    return true;
                                }
                            }
                        } else {
                            // When clicks are disabled, taps are consumed silently.
                            if (!model.isClickEnabled()) {
                                return true;
                            }

                            float x = event.getX();
                            float y = event.getY();
                            if (clickListener != null) {
                                if (adItem != null) {
                                    adItem.setInteractionType(9);
                                }

                                // Reports contentView, not the container that was touched, with
                                // true as the sixth argument.
                                clickListener.onWidgetClick(AdViewController.this.contentView, (int) event.getRawX(), (int) event.getRawY(), (int) event.getX(), (int) event.getY(), true, AdEventModel.ClickType.CLICK);
                            }

                            return true;
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        float rawX = event.getRawX();
                        float rawY = event.getRawY();
                        if (clickHandler != null) {
                            clickHandler.addPoint(new Pair(rawX, rawY));
                        }
                    }

                    // All other actions are consumed as well, so the container keeps receiving the
                    // whole gesture.
                    return true;
                }
            });
            if(model.isShakeEnabled()) {
                this.shakeManager = new AnimatedContainer(this.context);
                this.shakeManager.setType(model.getType());
                if(scale != null) {
                    this.shakeManager.setShakeAcceleration(scale.getShakeAcceleration());
                    this.shakeManager.setShakeCount(scale.getShakeCount());
                    this.shakeManager.setShakeDuration(scale.getShakeDuration());
                    this.shakeManager.setTurnAngle(scale.getTurnAngle());
                    this.shakeManager.setTurnCount(scale.getTurnCount());
                    this.shakeManager.setTurnDuration(scale.getTurnDuration());
                }

                // Each shake or action marks the ad with interaction type 9 before forwarding it,
                // and nothing is forwarded when clickCallback is null. touchDisabled is passed as
                // its current value; later changes reach the detector through setTouchDisabled.
                this.shakeDetector = new VibrateAnimationController(this.context, this.shakeManager, animationView, new AdTouchListener() {
                    @Override
                    public void onWidgetAction(int clickArea, double value, View view, int rawX, int rawY, int x, int y) {
                        if (AdViewController.this.clickCallback != null) {
                            if (adItem != null) {
                                adItem.setInteractionType(9);
                            }

                            AdViewController.this.clickCallback.onWidgetAction(clickArea, value, view, rawX, rawY, x, y);
                        }

                    }

                    @Override
                    public void onShake(double first, double second) {
                        if (AdViewController.this.clickCallback != null) {
                            if (adItem != null) {
                                adItem.setInteractionType(9);
                            }

                            AdViewController.this.clickCallback.onShake(first, second);
                        }

                    }
                }, this.touchDisabled);
                // Cross-links the parts so the detector is driven by the container, and the
                // animation view starts and stops the container on visibility and focus changes.
                this.shakeManager.setController(this.shakeDetector);
                animationView.setShakeManager(this.shakeManager);
            }

            // The animation is sized with its density-scaled width and height and centred inside
            // the area.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)size.getWidth(), (int)size.getHeight());
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.contentView.setLayoutParams(layoutParams);
            adItem.setHasShowArea(true);

            this.container.setId(View.generateViewId());
            // Example: a backgroundAlpha of 40 gives (int)(40 * 2.55) = 102 out of 255.
            this.container.setBackgroundColor(Color.BLACK);
            // background alpha is given as a percentage
            this.container.getBackground().mutate().setAlpha((int)(model.getBackgroundAlpha() * 2.55));
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams((int)position.getAreaWidth(),(int) position.getAreaHeight());
            // Alignment 1 centres the area horizontally. Anything else pins it
            // bottom-left. The margins are applied in both cases.
            if(model.getAlignment() == 1) {
                containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

            containerParams.leftMargin = (int)position.getLeftMargin();
            containerParams.bottomMargin = (int)position.getBottomMargin();
            this.container.setLayoutParams(containerParams);
            // The content is added last, after both views have their layout params.
            this.container.addView(this.contentView);
        } catch (Exception e) {
        }

    }

    /**
     * The last motion the shake detector read on each axis, for the slide report.
     */
    public double getSensorValueX() {
        // Each of these readings is 0 when shaking is not enabled.
        return this.shakeManager != null ? this.shakeManager.getLastValueX() : 0.0D;
    }

    public double getSensorValueY() {
        return this.shakeManager != null ? this.shakeManager.getLastValueY() : 0.0D;
    }

    public double getSensorValueZ() {
        return this.shakeManager != null ? this.shakeManager.getLastValueZ() : 0.0D;
    }

    /**
     * Returns 0 when shaking is not enabled.
     */
    public double getShakeThreshold() {
        return this.shakeManager != null?this.shakeManager.getShakeThreshold():0.0D;
    }

    /**
     * The touch listener reads the field directly, and the shake detector, when present, is told
     * as well.
     */
    public void setTouchDisabled(boolean disabled) {
        this.touchDisabled = disabled;
        if(this.shakeDetector != null) {
            this.shakeDetector.setDisabled(disabled);
        }

    }

    public void setLottieListener(LottieResultListener lottieResultListener) {
        // Ignored when nothing was built or the listener is null, so an earlier listener is not
        // cleared.
        if(this.contentView instanceof AdAnimationView && lottieResultListener != null) {
            ((AdAnimationView)this.contentView).setLottieAniationListener(lottieResultListener);
        }

    }
}
