/*
 * Frame layout for a feed ad. It inflates feed_ad_container into itself and exposes its four inner
 * views (the native ad container, the feedback view, the AppInfoView and the PrivacyView) to the
 * code that fills them. It also hosts a framework Component, reports single-tap positions to a
 * ViewStatusChangeListener and resets that listener on each attach to a window. destroy drops all
 * of these references.
 */
package com.vivo.hybrid.ad.feed.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.ad.feedback.FeedBackView;
import com.vivo.ad.view.nativead.VivoNativeAdContainer;
import com.vivo.hybrid.ad.feed.widget.ViewStatusChangeListener;

import org.brivirel.component.Component;
import org.brivirel.component.view.ComponentHost;
import org.brivirel.features.vivo.adapter.R;

public class FeedAdContainer extends FrameLayout implements ComponentHost {
    private VivoNativeAdContainer mVivoNativeAdContainer;
    private FeedBackView mDefaultFeedBackContainer;
    private AppInfoView mAppInfoArea;
    private PrivacyView mPrivacyArea;

    /**
     * Kept only for the ComponentHost getter and setter; destroy clears it.
     */
    private Component mComponent;

    private GestureDetector mGestureDetector = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mViewStatusChangeListener != null) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                // Coordinates are local to this container and truncated to int.
                mViewStatusChangeListener.onStatusChanged(x, y);
            }
            return false;
        }
    });

    private ViewStatusChangeListener mViewStatusChangeListener;

    /**
     * All four constructors end in initView, so the child views exist as soon as construction
     * returns.
     */
    public FeedAdContainer(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public FeedAdContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FeedAdContainer(@NonNull Context context, @Nullable AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public FeedAdContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot is true, so the layout's views become children of this container, and the
        // lookups below search inside it. A missing id leaves the matching getter returning null,
        // and a view of the wrong type fails the implied cast.
        View inflate = LayoutInflater.from(context).inflate(
                R.layout.feed_ad_container,
                this,
                true
        );
        mVivoNativeAdContainer = inflate.findViewById(R.id.native_ad_container);
        mDefaultFeedBackContainer = inflate.findViewById(R.id.feed_back_container);
        mAppInfoArea = inflate.findViewById(R.id.app_info_area);
        mPrivacyArea = inflate.findViewById(R.id.privacy_area);
    }

    @Override
    public void setComponent(Component component) {
        mComponent = component;
    }

    @Override
    public Component getComponent() {
        return mComponent;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewStatusChangeListener != null) {
            // Runs after super on every attach, including a re-attach after a detach.
            mViewStatusChangeListener.onStatusReset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only watches; the return value comes from super, so taps register only when
        // super accepts the gesture's ACTION_DOWN.
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void setViewStatusChangeListener(ViewStatusChangeListener l) {
        mViewStatusChangeListener = l;
    }

    /**
     * Returns null after destroy; the same holds for the other three getters.
     */
    public VivoNativeAdContainer getVivoNativeAdContainer() {
        return mVivoNativeAdContainer;
    }

    public FeedBackView getDefaultFeedBackContainer() {
        return mDefaultFeedBackContainer;
    }

    public AppInfoView getAppInfoArea() {
        return mAppInfoArea;
    }

    public PrivacyView getPrivacyArea() {
        return mPrivacyArea;
    }

    /**
     * Only clears references: the child views stay in the hierarchy, the getters return null
     * afterwards and taps are no longer reported.
     */
    public void destroy() {
        mViewStatusChangeListener = null;
        mVivoNativeAdContainer = null;
        mDefaultFeedBackContainer = null;
        mAppInfoArea = null;
        mPrivacyArea = null;
        mComponent = null;
    }
}
