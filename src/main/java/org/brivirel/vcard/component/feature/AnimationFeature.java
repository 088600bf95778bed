package org.brivirel.vcard.component.feature;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.vcard.bridge.BridgeCallback;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.FeatureExtension;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONObject;

/**
 * system.animation of a card: the animations a script makes on its components (enable, with the
 * options' duration, delay and iterations), one a native instance. Their timing runs here, on the
 * main thread, while the frames are the renderer's (a stand-in): play, pause, finish, cancel,
 * reverse and setStartTime drive it, the getters read it, and oncancel and onfinish are answered
 * when it is cancelled or finishes.
 */
public class AnimationFeature extends FeatureExtension {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, CardAnimation> animations = new ConcurrentHashMap<>();

    @Override
    public String getName() {
        return "system.animation";
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        String action = request.getAction();
        if ("enable".equals(action)) {
            JSONObject params = request.getJsonParams();
            JSONObject options = params == null ? null : params.optJSONObject("options");
            animations.put(request.getInstanceId(), new CardAnimation(options == null ? new JSONObject() : options));
            return BridgeResponse.SUCCESS;
        }
        final CardAnimation animation = animations.get(request.getInstanceId());
        if (animation == null) {
            return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "no animation " + request.getInstanceId());
        }
        final ValueAnimator animator = animation.animator;
        switch (action) {
            case "play":
                return post(new Runnable() {
                    @Override
                    public void run() {
                        if (animator.isPaused()) {
                            animator.resume();
                        } else {
                            animation.finished = false;
                            animator.start();
                        }
                    }
                });
            case "pause":
                return post(new Runnable() {
                    @Override
                    public void run() {
                        animator.pause();
                    }
                });
            case "finish":
                return post(new Runnable() {
                    @Override
                    public void run() {
                        animator.end();
                    }
                });
            case "cancel":
                return post(new Runnable() {
                    @Override
                    public void run() {
                        animator.cancel();
                    }
                });
            case "reverse":
                return post(new Runnable() {
                    @Override
                    public void run() {
                        animation.finished = false;
                        animator.reverse();
                    }
                });
            case "setStartTime":
                JSONObject params = request.getJsonParams();
                animation.startTime = params == null ? 0 : params.optLong("startTime");
                return BridgeResponse.SUCCESS;
            case "getCurrentTime":
                return new BridgeResponse(Long.valueOf(animator.getCurrentPlayTime()));
            case "getStartTime":
                return new BridgeResponse(Long.valueOf(animation.startTime));
            case "getPlayState":
                return new BridgeResponse(animation.getPlayState());
            case "getReady":
                return new BridgeResponse(Boolean.valueOf(!animation.isPending()));
            case "getFinished":
                return new BridgeResponse(Boolean.valueOf(animation.finished));
            case "getPending":
                return new BridgeResponse(Boolean.valueOf(animation.isPending()));
            case "oncancel":
                animation.onCancel = request.getCallback();
                return BridgeResponse.NO_RESULT;
            case "onfinish":
                animation.onFinish = request.getCallback();
                return BridgeResponse.NO_RESULT;
            default:
                return BridgeResponse.NO_ACTION;
        }
    }

    private BridgeResponse post(Runnable runnable) {
        handler.post(runnable);
        return BridgeResponse.SUCCESS;
    }

    @Override
    public void release(boolean destroy) {
        if (destroy) {
            for (final CardAnimation animation : animations.values()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        animation.animator.cancel();
                    }
                });
            }
            animations.clear();
        }
    }

    private static class CardAnimation {
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        volatile long startTime;
        volatile boolean finished;
        volatile boolean cancelled;
        volatile BridgeCallback onCancel;
        volatile BridgeCallback onFinish;

        CardAnimation(JSONObject options) {
            animator.setDuration(Math.max(0, options.optLong("duration")));
            animator.setStartDelay(Math.max(0, options.optLong("delay")));
            animator.setRepeatCount(Math.max(0, options.optInt("iterations", 1) - 1));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    cancelled = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                    if (onCancel != null) {
                        onCancel.callback(BridgeResponse.SUCCESS);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        finished = true;
                        if (onFinish != null) {
                            onFinish.callback(BridgeResponse.SUCCESS);
                        }
                    }
                }
            });
        }

        /** Started but still in its delay. */
        boolean isPending() {
            return animator.isStarted() && !animator.isRunning();
        }

        String getPlayState() {
            if (finished) {
                return "finished";
            } else if (animator.isPaused()) {
                return "paused";
            } else if (animator.isStarted()) {
                return "running";
            }
            return "idle";
        }
    }
}
