package com.vivo.ad.view.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.vivo.ad.feedback.FeedBackView;
import com.vivo.ad.mobilead.BasicVideoPlayer;
import com.vivo.ad.mobilead.VideoListener;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.VideoInfo;
import com.vivo.ad.nativead.AdDisplay;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.util.NetworkUtil;

/**
 * A native ad's view as NativeViewRecycler keeps it: while shown it registers with the recycler,
 * which may recycle it (drop its content) when it scrolls away; a locked item is never recycled.
 */
public class NativeAdItem extends FrameLayout {
    private boolean recycleLocked = false;
    private boolean recycled = false;

    public NativeAdItem(Context context) {
        super(context);
    }

    public void setRecycleLocked(boolean recycleLocked) {
        this.recycleLocked = recycleLocked;
    }

    public boolean isRecycleLocked() {
        return recycleLocked;
    }

    /**
     * Drops the rendered content; the item stays registered.
     */
    public void recycle() {
        if (recycleLocked || recycled) {
            return;
        }
        recycled = true;
        removeAllViews();
    }

    /**
     * Releases the content.
     */
    public void onRelease() {
        recycled = true;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NativeViewRecycler.getInstance().addView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NativeViewRecycler.getInstance().removeView(this);
    }

    private BasicVideoPlayer videoPlayer;
    private AdDisplay videoViewCallback;
    private MediaListener mediaListener;
    private WidgetClickListener widgetClickListener;
    private int touchX;
    private int touchY;
    private int rawTouchX;
    private int rawTouchY;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (videoViewCallback != null) {
                videoViewCallback.refresh();
            }
        }
    };

    /**
     * Takes the ad's video into a player that fills the item; the display callback is then told
     * to prepare it. An ad without a video URL leaves the item without a player.
     */
    public void setAdData(AdItem2 adItem, String extraParams, String sourceType) {
        destroyVideo();
        VideoInfo video = adItem == null ? null : adItem.getVideo();
        if (video == null || TextUtils.isEmpty(video.getVideoUrl())) {
            return;
        }
        recycled = false;
        videoPlayer = new BasicVideoPlayer(getContext());
        videoPlayer.setAdItemData(adItem);
        videoPlayer.setVideoPath(video.getVideoUrl(), video.getTitle(), video.getPreviewImgUrl(), video.getDuration());
        videoPlayer.setMediaCallback(new VideoListener() {
            @Override
            public void onVideoStart() {
                if (mediaListener != null) {
                    mediaListener.onVideoStart();
                }
            }

            @Override
            public void onVideoError(int what, int extra, String msg) {
                if (mediaListener != null) {
                    mediaListener.onVideoError(new AdError(what, msg, null, null));
                }
            }

            @Override
            public void onVideoPause() {
                if (mediaListener != null) {
                    mediaListener.onVideoPause();
                }
            }

            @Override
            public void onVideoResume() {
                if (mediaListener != null) {
                    mediaListener.onVideoPlay();
                }
            }

            @Override
            public void onVideoCompletion() {
                if (mediaListener != null) {
                    mediaListener.onVideoCompletion();
                }
            }

            @Override
            public void onVideoProgress(long position, long duration) {
                // MediaListener has no progress callback.
            }
        });
        addView(videoPlayer, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (videoViewCallback != null) {
            videoViewCallback.prepare();
        }
    }

    public boolean hasVideo() {
        return videoPlayer != null;
    }

    /** Video policy 0 plays by itself on Wi-Fi only; the controller lets policy 2 play anywhere. */
    public boolean isAutoPlayEnabled() {
        return NetworkUtil.checkPrimaryNetwork(getContext());
    }

    public void preload() {
        if (videoPlayer != null) {
            videoPlayer.preload();
        }
    }

    public void play() {
        if (videoPlayer != null) {
            videoPlayer.start();
        }
    }

    public void pause() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    /** Stops the video and takes the player out of the item. */
    public void destroyVideo() {
        if (videoPlayer != null) {
            videoPlayer.stopPlayback();
            removeView(videoPlayer);
            videoPlayer = null;
        }
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /** Told when the item is prepared, scrolled (refresh), shown and dismissed. */
    public void setVideoViewCallback(AdDisplay videoViewCallback) {
        this.videoViewCallback = videoViewCallback;
    }

    /** A click on the item goes to the listener with the last touch's coordinates. */
    public void setOnADWidgetClickListener(WidgetClickListener listener) {
        this.widgetClickListener = listener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (widgetClickListener != null) {
                    widgetClickListener.onWidgetClick(v, rawTouchX, rawTouchY, touchX, touchY, false, AdEventModel.ClickType.CLICK);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            rawTouchX = (int) event.getRawX();
            rawTouchY = (int) event.getRawY();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            rawTouchX = (int) event.getRawX();
            rawTouchY = (int) event.getRawY();
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * With overVideo the feedback entry is laid over the video's top right corner (taken from
     * where it stood); otherwise it stays where the host put it.
     */
    public void setFeedBackView(boolean overVideo, FeedBackView feedBackView) {
        if (!overVideo || feedBackView == null) {
            return;
        }
        if (feedBackView.getParent() instanceof ViewGroup) {
            ((ViewGroup) feedBackView.getParent()).removeView(feedBackView);
        }
        addView(feedBackView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Scrolls refresh the item only while its window shows.
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        if (visibility == VISIBLE) {
            getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
        if (videoViewCallback == null) {
            return;
        }
        if (visibility == VISIBLE) {
            videoViewCallback.show();
        } else {
            videoViewCallback.dismiss();
        }
    }
}
