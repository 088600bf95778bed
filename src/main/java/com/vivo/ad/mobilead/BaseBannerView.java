package com.vivo.ad.mobilead;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.feedback.AdFeedbackView;
import com.vivo.ad.model.AdItem2;

/**
 * Base of the view a banner ad shows its ad in: the view renders one ad at a time, tells its size,
 * places its close button and feedback entry along the top or the bottom edge, and hands clicks to
 * the banner's click callback. The feedback entry sits in feedbackFrame, in the container the
 * banner is shown in.
 */
public abstract class BaseBannerView extends RelativeLayout {
    protected TextView adMarkView;
    protected FrameLayout feedbackFrame;
    protected ClickEyeCallback clickCallback;
    protected String sourceAppend = "";
    protected boolean paused;

    public BaseBannerView(Context context) {
        super(context);
    }

    public abstract int getDefaultWidth();

    public abstract int getDefaultHeight();

    public abstract void render(AdItem2 item);

    public abstract void setShowCloseButton(boolean showCloseButton);

    public abstract void alignWidgetsBottom();

    public abstract void alignWidgetsTop();

    public void setBannerClickListener(ClickEyeCallback callback) {
        this.clickCallback = callback;
    }

    /**
     * The host's extra parameters, which the feedback report carries.
     */
    public void setSourceAppend(String sourceAppend) {
        this.sourceAppend = sourceAppend == null ? "" : sourceAppend;
    }

    /**
     * Puts the ad's feedback entry into the container, in a frame of its own that replaces the
     * previous ad's.
     */
    public AdFeedbackView attachFeedbackView(ViewGroup container, AdItem2 item) {
        if (feedbackFrame == null) {
            feedbackFrame = new FrameLayout(getContext());
        } else {
            feedbackFrame.removeAllViews();
        }
        AdFeedbackView feedbackView = new AdFeedbackView.FeedbackBuilder(getContext(), item, sourceAppend).build();
        feedbackFrame.addView(feedbackView);
        if (container != null && feedbackFrame.getParent() == null) {
            container.addView(feedbackFrame);
        }
        return feedbackView;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
