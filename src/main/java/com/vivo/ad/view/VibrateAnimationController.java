/*
 * Reacts to events from an AnimatedContainer. Event 7 plays the animation view's progress from 0
 * to 1, and when that ends uncancelled it vibrates and reports the touch point through
 * AdTouchListener.onShake; any other event does this at once. dismiss cancels a running animation,
 * eases the progress back to 0 over 200 ms, and then resumes the view's shake. The cancelled flag
 * is shared by both paths and blocks new event-7 animations until that rewind ends.
 */
package com.vivo.ad.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Vibrator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import com.vivo.ad.mobilead.AdTouchListener;
import com.vivo.ad.mobilead.CancelableAnimatorListener;
import com.vivo.ad.mobilead.CancelableUpdateListener;

/**
 * 震动动画控制类
 */
public class VibrateAnimationController implements AnimatedContainer.AnimationEventListener {
	private Context context;
	private AdAnimationView lottieView;
	private AdTouchListener clickCallback;
	private ValueAnimator animator;
	private CancelableAnimatorListener endListener;
	private CancelableUpdateListener updateListener;
	/**
	 * Set by dismiss and cleared only when the rewind ends; the animation listeners check it
	 * before acting.
	 */
	private volatile boolean cancelled = false;
	/**
	 * When true, onEvent ignores every event, including the default path.
	 */
	private boolean disabled = false;
	private AnimatedContainer container;
	private Vibrator vibrator;

	public VibrateAnimationController(Context context, AnimatedContainer container, AdAnimationView lottieView, AdTouchListener clickCallback, boolean disabled) {
		this.context = context;
		this.container = container;
		this.lottieView = lottieView;
		this.clickCallback = clickCallback;
		this.disabled = disabled;
	}

	public void setDisabled(boolean disable) {
		this.disabled = disable;
	}

	@Override
	public void onEvent(int event, double x, double y) {
		if (disabled) {
			return;
		}
		switch (event) {
		// 事件7：先播放动画，结束后再完成点击
		case 7:
			if (cancelled) {
				return;
			}
			if (lottieView != null) {
				long duration = lottieView.getDuration();
				// If the view reports no positive duration, nothing starts and the click is never
				// completed.
				if (duration <= 0) {
					return;
				}
				lottieView.pauseShake();
				// Example: a 2000 ms animation gives 2000 / 5 + 500 = 900 ms, and the container
				// receives the same value.
				final long endTime = duration / 5 + 500;
				container.setAnimationDuration(endTime);
				animator = ValueAnimator.ofFloat(0f, 1f);
				animator.setDuration(endTime);
				animator.setInterpolator(new AccelerateDecelerateInterpolator());
				// This call replaces the interpolator set just above, so the progress only
				// accelerates.
				animator.setInterpolator(new AccelerateInterpolator());
				endListener = new CancelableAnimatorListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// Android also calls onAnimationEnd after cancel; this check keeps a
						// dismissed animation from completing the click.
						if (!cancelled) {
							finishClick(x, y);
						}
					}
				};
				animator.addListener(endListener);
				updateListener = new CancelableUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						if (!cancelled) {
							lottieView.setProgress((Float) animation.getAnimatedValue());
						}
					}
				});
				animator.addUpdateListener(updateListener);
				animator.start();
			}
			break;
		default:
			finishClick(x, y);
			break;
		}
	}

	@Override
	public void dismiss() {
		// Further dismiss calls are ignored until the rewind clears the flag.
		if (cancelled) {
			return;
		}
		cancelled = true;
		if (animator != null) {
			if (endListener != null) {
				endListener.setCancelled(true);
			}
			if (updateListener != null) {
				updateListener.setCancelled(true);
			}
			// Listeners are removed before cancel, so its end callback cannot reach finishClick.
			animator.removeAllListeners();
			animator.removeAllUpdateListeners();
			// The progress is read before cancel, so the rewind starts from where the animation
			// stopped.
			Object value = animator.getAnimatedValue();
			animator.cancel();
			if (value instanceof Float) {
				ValueAnimator endAnimator = ValueAnimator.ofFloat((Float) value, 0);
				endAnimator.setDuration(200);
				endAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						lottieView.setProgress((Float) animation.getAnimatedValue());
					}
				});
				endAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// Only here is cancelled cleared, so event 7 is accepted again once the
						// rewind has finished.
						cancelled = false;
						lottieView.resumeShake();
					}
				});
				endAnimator.start();
			}
		}
	}

	private void finishClick(double x, double y) {
		// 震一下
		boolean requestPermission = true;
		// On API 23 and above, vibration is skipped unless VIBRATE is granted; on older versions
		// it is always attempted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.VIBRATE)
				!= PackageManager.PERMISSION_GRANTED) {
			requestPermission = false;
		}
		if (requestPermission) {
			try {
				if (vibrator == null) {
					vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				}
				if (vibrator != null) {
					// Vibrates for 200 ms; exceptions are swallowed so that the callback below
					// still runs.
					vibrator.vibrate(200);
				}
			} catch (Exception e) {
				// ignore
			}
		}
		// 通知点击回调
		if (clickCallback != null) {
			// x and y are passed through from onEvent unchanged.
			clickCallback.onShake(x, y);
		}
		// 延迟重置容器状态
		if (lottieView != null) {
			// The container is deactivated 500 ms later through the animation view's handler, and
			// only when that view is non-null.
			lottieView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (container != null) {
						container.setActive(false);
					}
				}
			}, 500);
		}
	}
}
