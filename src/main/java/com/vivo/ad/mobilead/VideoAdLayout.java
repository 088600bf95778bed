/*
 * Hosts a rewarded video ad: it plays the video and manages the controls and end views around it,
 * from the countdown and close control and the sound button to banners or cards, float layers,
 * interactive web pages and the retain dialogs. Player callbacks, dialog listeners and public
 * methods send message codes to a main-looper Handler, which changes playback state and updates
 * views. Once the player is prepared, progressRunnable posts one progress message per second. Each
 * tick updates the countdown, grants the reward, shows the close control, runs exposure checks and
 * schedules float layers. State is shared through flags such as rewardReached, countdownFinished,
 * dialogShowing and intermediateShowing, and through touch coordinates captured in
 * dispatchTouchEvent that every click forwards. The usual order is: construct, set the listener,
 * call setVideoSource and showEndPage, then the reward card or showEndCard after playback, and
 * destroy last.
 */
package com.vivo.ad.mobilead;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.feedback.AdFeedbackView;
import com.vivo.ad.fiveelement.AdClickLayout;
import com.vivo.ad.fiveelement.PrivacyAndPermissionView;
import com.vivo.ad.fiveelement.PrivacyDialog;
import com.vivo.ad.model.AdConfig;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.ad.model.ComponentConfig;
import com.vivo.ad.model.GuideTextConfig;
import com.vivo.ad.model.ShowAreaConfig;
import com.vivo.ad.model.StoreAwardConfig;
import com.vivo.ad.video.AdCardView;
import com.vivo.ad.video.CountdownView;
import com.vivo.ad.video.VideoAdInfoView;
import com.vivo.ad.view.AbstractWidgetClickListener;
import com.vivo.ad.view.ActionAdView;
import com.vivo.ad.view.AdAnimationView;
import com.vivo.ad.view.AdMaterialValidator;
import com.vivo.ad.view.AdViewController;
import com.vivo.ad.view.ProgressListener;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.ic.webview.CommonWebView;
import com.vivo.mobilead.listener.AdWidgetListener;
import com.vivo.mobilead.listener.BannerRewardExposureListener;
import com.vivo.mobilead.listener.InteractiveClickListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.util.AdActionUtils;
import com.vivo.mobilead.util.AdClickComplianceUtil;
import com.vivo.mobilead.util.AdInfoUtil;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AdShowChecker;
import com.vivo.mobilead.util.AdTypeChecker;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.ColorUtil2;
import com.vivo.mobilead.util.DSPReportUtils;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.PeriodicRunner;
import com.vivo.mobilead.util.ReportParamsBuilder;
import com.vivo.mobilead.util.SharedPrefsStore;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The layout is its own touch, app store, video and widget listener, so the player,
 * DeepLinkManager and widget views all call back into this one object and its shared flags.
 */
public class VideoAdLayout extends RelativeLayout implements AdTouchListener, AppStoreListener, VideoListener, AdWidgetListener {
	/**
	 * Message codes for uiHandler; player callbacks and dialog listeners send these instead of
	 * touching views directly, so the work runs on the main looper in arrival order.
	 */
	private static final int MSG_PREPARED = 0;
	private static final int MSG_VIDEO_START = 1;
	private static final int MSG_PROGRESS = 2;
	private static final int MSG_PAUSE = 3;
	private static final int MSG_RESUME = 4;
	private static final int MSG_CLOSE = 5;
	private static final int MSG_COMPLETION = 6;
	private static final int MSG_ERROR = 7;
	private static final int MSG_SHOW_CLOSE = 8;
	private static final int MSG_FINISH = 9;

	/**
	 * One static id shared by every bottom banner variant (card, material, text, video banner,
	 * portrait widget); the action view, sound button, float layer and player anchor to it with
	 * ABOVE or LEFT_OF, so only one banner holding it should be attached at a time.
	 */
	private static final int sViewId = AdMarkLogoInserter.generateViewId();
	/**
	 * Receives the player position in milliseconds on each progress tick, but only after the
	 * duration is known.
	 */
	private ProgressListener timeTickListener;
	/**
	 * Touch fields hold the raw and local coordinates of the last ACTION_UP seen by
	 * dispatchTouchEvent; click handlers forward these rather than the coordinates their own
	 * callbacks receive.
	 */
	private int touchRawX;
	private AdClickLayout infoContainer;
	private int touchRawY;
	/**
	 * Number of float layers exposed so far; it is pre-incremented when a layer shows, so the
	 * first exposure reports rank 1, and it is reset when layers end or the reward is delayed.
	 */
	private int exposureCount;
	private int touchX;
	/**
	 * True from the moment a float layer is shown until releaseFloatLayer; while it is set, views
	 * are inserted below the layer instead of on top of it.
	 */
	private boolean floatLayerShowing;
	private int touchY;
	/**
	 * Set when the last float layer in the list hides the action view, so the action view can be
	 * made visible again once the list empties.
	 */
	private boolean actionViewHidden;
	/**
	 * Single-thread scheduler created in startProgressTask; it polls until playback starts and is
	 * shut down then or in destroy.
	 */
	private ScheduledExecutorService progressExecutor;
	private AdViewController floatLayer;
	/**
	 * Config of the float layer now showing, or null; checkFloatLayer reads its start and end
	 * seconds and the reports use its id.
	 */
	private ShowAreaConfig floatLayerConfig;
	/**
	 * One-second timer on the main looper that drives end-card float layers; it is stopped and
	 * cleared whenever no more layers can show.
	 */
	private PeriodicRunner exposureTimer;
	/**
	 * Seconds elapsed since the end-card float layers started, advanced by the timer runnable and
	 * reset to 0 each time they restart.
	 */
	private volatile int exposureSecond;
	/**
	 * Once onRewardDelayed sets this, checkFloatLayer stops the timer and shows no further layer
	 * until dismissFloatLayer clears it.
	 */
	private boolean floatLayerPending;
	/**
	 * Which float layer list is active: 1 during the video (progress ticks), 2 on the end card
	 * (exposureTimer); it is the key into floatLayers.
	 */
	private int floatLayerType;
	private int rankOrder;
	private int dynamicStyle;
	/**
	 * Player position in milliseconds from the last progress tick, or the error position;
	 * resumePlayback seeks back to it when playback was deferred.
	 */
	private long lastPosition;
	/**
	 * Set when playback should start but cannot yet, either because the window has no focus during
	 * buffering or because of error 10001; it is consumed by onWindowFocusChanged or
	 * resumePlayback.
	 */
	private boolean pendingPlayOnResume;
	/**
	 * Web view for the interactive page; it exists only when the ad carries an interactive URL
	 * whose orientation matches the screen.
	 */
	private VideoEventCallback videoWebView;
	private boolean windowFocused;
	/**
	 * Set once the interactive show time is reached, so the page is checked and shown at most
	 * once.
	 */
	private boolean interactiveShown;
	/**
	 * Result of AdClickComplianceUtil.checkBit1 taken in showEndPage; it gates background clicks
	 * on the banners and the slide-in view's clickId 1.
	 */
	private boolean clickAllowed;
	private VideoEventReporter videoEventReporter;
	/**
	 * Banner layout picked by showEndPage: 0 before it runs, -999 for the default card, 1/2/3 for
	 * portrait styles and 101/102/103 for landscape; float layer placement and store awards branch
	 * on it.
	 */
	private int materialStyle;
	/**
	 * Set while the interactive page's script has asked for a pause; while it is set, MSG_RESUME
	 * is ignored.
	 */
	private boolean webViewPaused;
	private boolean shakeEnabled;
	private ActionAdView actionAdView;
	private View actionView;
	private TextBannerView bannerView;
	/**
	 * Click flag for background clicks, from AdTypeChecker.isAdType1, sent with area-1 clicks.
	 */
	private boolean clickableFlag;
	private AdWidgetListener bannerClickListener;
	private BannerRewardExposureListener rewardExposureListener;
	private DialogInterface.OnShowListener retainShowListener;
	private VideoPlayer videoView;
	private ContinueDialogView interactiveDialog;
	private CloseTipView closeTipView;
	private VideoAdInfoView slideInView;
	private SoundButton soundButton;
	private boolean slideInShown;
	private CountdownView countdownView;
	private AdCardView2 rewardView;
	private AdCardView videoBannerView;
	private CardBannerView cardBanner;
	private long adExposureTime;
	private BannerView bannerContainer;
	private AdFeedbackView feedbackView;
	private VideoPlayerListener playerListener;
	/**
	 * Position in milliseconds from the last progress tick or close; getLastCurrentPosition
	 * returns it.
	 */
	private int mLastPlayedPosition;
	private int iconSize;
	private int dialogWidth;
	private int dialogHeight;
	private InteractiveWebView interactiveWebView;
	private WidgetClickListener interactiveDownloadListener;
	/**
	 * Video length in milliseconds, taken in onVideoPrepared; while it is 0, progress ticks only
	 * watch for a load timeout.
	 */
	private int duration;
	private DownloadBarView downloadBar;
	private CloseHintView closeHintView;
	private WidgetView widgetView;
	private boolean muted = false;
	/**
	 * True while a continue or retain dialog covers the video; MSG_RESUME pauses again straight
	 * away while it is set.
	 */
	private boolean intermediateShowing = false;
	/**
	 * When true, a close click stops playback at once without a dialog, and showChildViews also
	 * shows the close control on prepare.
	 */
	private boolean mIsLookBack = false;
	/**
	 * Counter advanced 1000 per progress tick regardless of the player position; it measures how
	 * long ticks have run, for stall and load-timeout checks.
	 */
	private volatile int playedMillis = 0;
	/**
	 * Set by a player error with extra 99 that is not 10001; afterwards a close click goes to
	 * onErrorClose.
	 */
	private boolean isPlayerError = false;
	private boolean dialogShowing = false;
	private boolean interactiveShowing = false;
	/**
	 * Lets the exposure poller stop even if the position never rose above 0.
	 */
	private boolean playbackEnded = false;
	/**
	 * Player position at the previous stall check, used to measure progress over one
	 * checkInterval.
	 */
	private int lastCheckPosition = 0;
	/**
	 * Milliseconds between stall checks: 5000 by default, replaced by loadCloseSecond * 1000 when
	 * that is positive.
	 */
	private int checkInterval = 5000;
	/**
	 * Percent of the duration after which the close control appears; the stored default is
	 * replaced by AdConfig when present.
	 */
	private int playPercentClose = SharedPrefsStore.getInstance().getPlayPercentClose();
	/**
	 * Seconds to wait for a duration before the close control is shown anyway.
	 */
	private int loadCloseSecond = SharedPrefsStore.getInstance().getLoadCloseSecond();
	/**
	 * Seconds of playback needed for the reward (30 by default); in reward mode 1 it is the guide
	 * text trigger time, and 0 grants at video start.
	 */
	private int rewardSecond = 30;
	/**
	 * Volatile; set once by showRewardReached (mode 0) or onRewardReached (mode 1) and never
	 * cleared, so every grant path runs at most once.
	 */
	private volatile boolean rewardReached = false;
	/**
	 * Seconds left before the countdown ends in reward mode 1, shown in the retain dialog title.
	 */
	private volatile int remainingSeconds = 0;
	/**
	 * When false, the player is told not to intercept touches.
	 */
	private boolean touchIntercept = true;
	/**
	 * True after the video plays to its end or setPlayFinished(true); it picks the reward tip text
	 * in mode 1.
	 */
	private boolean videoCompleted = false;
	/**
	 * Pauses the video while a privacy or permission dialog is up and resumes it when the dialog
	 * closes, marking dialogShowing so close clicks and other dialogs wait.
	 */
	private PrivacyDialog.DialogListener dialogListener = new PrivacyDialog.DialogListener() {
		@Override
		public void onShow() {
			DSPReportUtils.reportInitiative(adItem);
			VideoAdLayout.this.dialogShowing = true;
			uiHandler.sendEmptyMessage(MSG_PAUSE);
		}

		@Override
		public void dismiss() {
			VideoAdLayout.this.dialogShowing = false;
			uiHandler.sendEmptyMessage(MSG_RESUME);
		}
	};
	// Posts the playback position to the UI handler once per second
	private Runnable progressRunnable = new SafeRunnable() {
		@Override
		public void safelyRun() {
			// Removing the pending copy first keeps the tick at one per second even though
			// onVideoPrepared and onVideoResume both post this runnable.
			uiHandler.removeCallbacks(progressRunnable);
			Message msg = uiHandler.obtainMessage();
			msg.what = MSG_PROGRESS;
			msg.arg1 = videoView == null ? 0 : videoView.getCurrentPosition();
			// arg2 carries the counter before the increment, so the first tick reports 0, and the
			// handler then sees the field already 1000 ahead of arg2.
			msg.arg2 = playedMillis;
			playedMillis = playedMillis + 1000;
			uiHandler.sendMessage(msg);
			uiHandler.postDelayed(progressRunnable, 1000L);
		}
	};
	/**
	 * 0 grants the reward at rewardSecond through showRewardReached; 1 uses guide texts, and the
	 * reward is granted only by onRewardReached after the countdown finishes.
	 */
	public int rewardMode = 0;
	/**
	 * Set when the played seconds reach min(duration, rewardSecond), or at once in mode 1 when the
	 * trigger time is 0 or less; mode 1 dialogs and texts branch on it.
	 */
	private boolean countdownFinished = false;
	/**
	 * Set once playback passes exClickSecond; the next qualifying click then goes through the
	 * store award handling before it is cleared.
	 */
	private boolean clickTriggered = false;
	/**
	 * Main-looper handler that runs the message codes above; every view change caused by the
	 * player goes through it.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_PREPARED:
					// The icon is refreshed before the mute state is applied, and the buttons and
					// countdown that were hidden at creation become visible on prepare.
					updateMuteIcon();
					videoView.setMute(muted);
					showChildViews();
					// arg1 is the position at prepare time, so the countdown shows its starting
					// value before the first tick.
					updateCountdown(msg.arg1);
					break;
				case MSG_VIDEO_START:
					if (playerListener != null) {
						int position = videoView != null ? videoView.getCurrentPosition() : 0;
						playerListener.onVideoStart(position);
						// A reward second of 0 means the reward is granted as soon as the video
						// starts.
						if (rewardSecond == 0) {
							showRewardReached();
						}
					}
					break;
				case MSG_PROGRESS: {
					int currentPosition = msg.arg1;
					long position = currentPosition;
					lastPosition = position;
					// the position has not advanced during the check interval: the player is stuck
					if (playPercentClose > 0 && playedMillis % checkInterval == 0) {
						if (currentPosition - lastCheckPosition < 1000) {
							showSoundBar();
							return;
						}
						lastCheckPosition = msg.arg1;
					}
					mLastPlayedPosition = msg.arg1;
					// With loadCloseSecond 5 and no duration yet, the tick with arg2 6000 is the
					// first to exceed 5000 and shows the close control.
					if (duration == 0 && msg.arg2 > loadCloseSecond * 1000) {
						Logger.error("MediaPlayer", "MD:" + duration + "msg.arg2::" + msg.arg2 + "closeLoad::" + loadCloseSecond);
						showSoundBar();
					}
					// No duration means the player is not prepared, so countdown, reward and
					// percent checks would divide by zero or mislead.
					if (duration == 0) {
						return;
					}
					if (timeTickListener != null) {
						timeTickListener.onProgress(msg.arg1);
					}
					// With rewardSecond 15, position 15200 gives 15 and grants the reward;
					// showRewardReached ignores this in mode 1.
					if (currentPosition / 1000 >= rewardSecond) {
						showRewardReached();
					}
					// Duration 30000 with playPercentClose 80: the close control appears once arg1
					// + 1000 exceeds 24000, one second ahead of the exact percent.
					if ((float) (msg.arg1 + 1000) / duration > playPercentClose / 100.0f) {
						showSoundBar();
					}
					updateCountdown(msg.arg1);
					checkInteractiveExposure(lastPosition);
					if (videoEventReporter != null) {
						videoEventReporter.onVideoProgress(lastPosition, duration);
					}
					long currentSecond = lastPosition / 1000L;
					// Float layers and the slide-in view are scheduled in whole seconds of player
					// position.
					showFloatLayerIfNeeded(currentSecond);
					checkFloatLayer(currentSecond, 1);
					if (!TextUtils.isEmpty(videoView.getVideoID())) {
						DSPReportUtils.getInstance().setPlayTime(videoView.getVideoID(), position);
					}
					break;
				}
				case MSG_PAUSE:
					// Stopping ticks while paused keeps playedMillis from advancing, so stall and
					// load-timeout checks do not fire during a pause.
					uiHandler.removeCallbacks(progressRunnable);
					videoView.pause();
					if (interactiveWebView != null) {
						interactiveWebView.pauseVideo();
					}
					break;
				case MSG_RESUME:
					// The interactive page holds its own pause; only its resumeVideo call clears
					// webViewPaused and lets playback continue.
					if (webViewPaused) {
						break;
					}
					videoView.resume();
					// A resume that arrives while a continue or retain dialog is shown is undone
					// straight away.
					if (intermediateShowing) {
						uiHandler.sendEmptyMessage(MSG_PAUSE);
					}
					if (interactiveWebView != null) {
						interactiveWebView.resumeVideo();
					}
					break;
				case MSG_CLOSE:
					// Clearing the deferred start prevents a later focus change from restarting a
					// closed video.
					pendingPlayOnResume = false;
					uiHandler.removeCallbacks(progressRunnable);
					videoView.stopPlayback();
					playbackEnded = true;
					if (playerListener != null) {
						playerListener.onVideoClose(msg.arg1);
					}
					mLastPlayedPosition = msg.arg1;
					break;
				case MSG_COMPLETION:
					// Completion always grants the reward in mode 0, even when rewardSecond is
					// longer than the video, and hides the countdown if the reward card is
					// visible.
					videoView.stopPlayback();
					playbackEnded = true;
					if (playerListener != null) {
						playerListener.onVideoCompletion(duration);
					}
					showActionViewIfNeeded();
					showRewardReached();
					hideCloseBar();
					break;
				case MSG_ERROR:
					// The error case shows the error close control; obj holds the text
					// what:extra:msg built in onVideoError.
					playbackEnded = true;
					countdownView.setVisibility(VISIBLE);
					countdownView.showErrorClose();
					showActionViewIfNeeded();
					if (playerListener != null) {
						playerListener.onVideoError((String) msg.obj);
					}
					break;
				case MSG_SHOW_CLOSE:
					showSoundBar();
					break;
				case MSG_FINISH:
					if (playerListener != null) {
						playerListener.onClose();
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Guards showEndCard so its view moves run only once.
	 */
	private boolean endCardShown = false;
	/**
	 * Last clickId seen by onWidgetClick, reset to -1 by the dialog's back press; the dismiss
	 * listener reads it to decide whether to resume.
	 */
	private int lastCloseCode = -1;
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Re-enables the controls after the retain dialog closes; codes 503 and 505 leave the
			// video paused, while a back press (-1) or any other code resumes it.
			intermediateShowing = false;
			dialogShowing = false;
			setIntermediate(true);
			int closeCode = lastCloseCode;
			if (closeCode != 503 && closeCode != 505) {
				uiHandler.sendEmptyMessage(MSG_RESUME);
			}
		}
	};
	/**
	 * A tap on the animated action view is turned into a click on the player, so it goes through
	 * the player's compliance and store award path.
	 */
	private final WidgetClickListener widgetClickListener = new WidgetClickListener() {
		@Override
		public void onWidgetClick(View v, int rawX, int rawY, int x, int y, boolean shakeEnable, AdEventModel.ClickType clickType) {
			if (v instanceof AdAnimationView && playerListener != null) {
				videoView.performClick();
			}
		}
	};
	/**
	 * Same pause and resume behaviour as dialogListener, given to the banners and feedback view
	 * for their privacy and permission dialogs.
	 */
	private PrivacyDialog.DialogListener permissionDialogListener = new PrivacyDialog.DialogListener() {
		@Override
		public void onShow() {
			DSPReportUtils.reportInitiative(adItem);
			VideoAdLayout.this.dialogShowing = true;
			uiHandler.sendEmptyMessage(MSG_PAUSE);
		}

		@Override
		public void dismiss() {
			VideoAdLayout.this.dialogShowing = false;
			uiHandler.sendEmptyMessage(MSG_RESUME);
		}
	};
	private AdItem2 adItem;
	private String adPosId;
	private int adType;
	private boolean nativePlayerMode;
	private int slideInSecond;
	private int slideOutSecond;
	/**
	 * True only when the ad carries at least one float layer list; when false, checkFloatLayer
	 * stops at once.
	 */
	private boolean hasFloatLayers;
	/**
	 * The ad item's own map, keyed by layer type; checkFloatLayer removes entries as layers
	 * expire, so its lists are consumed as playback goes on.
	 */
	private LinkedHashMap<Integer, LinkedList<ShowAreaConfig>> floatLayers;
	/**
	 * Retain dialog shown by showBannerDialog; which class it is depends on the retain dialog
	 * config.
	 */
	private DialogHost<AdItem2> dialogHost;

	/**
	 * Convenience constructors chain to the main one; without an explicit type the ad type
	 * defaults to 1.
	 */
	public VideoAdLayout(Context context, AdItem2 adItem, String adPosId) {
		this(context, null, adItem, adPosId);
	}

	public VideoAdLayout(Context context, AttributeSet attrs, AdItem2 adItem, String adPosId) {
		this(context, attrs, 0, adItem, adPosId, 1);
	}

	public VideoAdLayout(Context context, AdItem2 adItem, String adPosId, int adType) {
		this(context, null, adItem, adPosId, adType);
	}

	public VideoAdLayout(Context context, AttributeSet attrs, AdItem2 adItem, String adPosId, int adType) {
		this(context, attrs, 0, adItem, adPosId, adType);
	}

	public VideoAdLayout(Context context, AttributeSet attrs, int defStyleAttr, AdItem2 adItem, String adPosId, int adType) {
		super(context, attrs, defStyleAttr);
		// A null ad throws here, so every later use of adItem in this class reads a value set once
		// in this constructor.
		java.util.Objects.requireNonNull(adItem);
		this.adItem = adItem;
		this.adPosId = adPosId;
		this.adType = adType;
		// Config values are read before initViews, because view creation depends on
		// nativePlayerMode and touchIntercept.
		AdConfig adConfig = adItem.getAdConfig();
		if (adConfig != null) {
			playPercentClose = adConfig.getPlayPercentClose();
			loadCloseSecond = adConfig.getLoadCloseSecond();
			rewardMode = adConfig.getRewardMode();
			nativePlayerMode = adItem.useNativePlayer();
			// In mode 1 the trigger time becomes the reward second, and a value of 0 or less marks
			// the countdown finished from the start; otherwise the image reward second replaces
			// the video one for the native image player.
			if (rewardMode == 1) {
				GuideTextConfig guideTextConfig = adConfig.getIncentiveTextConfig();
				if (guideTextConfig != null) {
					rewardSecond = guideTextConfig.getTriggerTime();
				}
				if (rewardSecond <= 0) {
					countdownFinished = true;
				}
			} else {
				rewardSecond = adConfig.getRewardSecond();
				if (nativePlayerMode) {
					rewardSecond = adConfig.getImageRewardSecond();
				}
			}
			// The stall check interval follows the load timeout; for example 8 seconds gives
			// checks every 8000 ms.
			if (loadCloseSecond > 0) {
				checkInterval = loadCloseSecond * 1000;
			}
			touchIntercept = adConfig.isTouchIntercept();
			slideInSecond = adConfig.getSlideInSecond();
			slideOutSecond = adConfig.getSlideOutSecond();
		}
		// Empty or missing float layer maps leave hasFloatLayers false and floatLayers null.
		LinkedHashMap<Integer, LinkedList<ShowAreaConfig>> floatLayers = adItem.getFloatLayers();
		if (floatLayers != null && floatLayers.size() > 0) {
			hasFloatLayers = true;
			this.floatLayers = floatLayers;
		}
		// Sizes must exist before views are built, because the sound button and dialogs use them.
		initSizes();
		initViews();
		if (adItem != null) {
			if (adItem.getAdConfig() != null && context != null) {
				// Retain dialog type 1 with any mode other than 1 uses the reward dialog, whose
				// back press resets lastCloseCode so the dismiss listener resumes playback;
				// everything else uses the plain dialog.
				if (adItem.getAdConfig().getRetainDialogType() == 1 && adItem.getAdConfig().getRetainDialogMode() != 1) {
					dialogHost = new RewardAdDialog(context, rewardMode);
					dialogHost.setBackPressedListener(new BackPressListener() {
						@Override
						public void onBackPressed() {
							lastCloseCode = -1;
						}
					});
				} else {
					dialogHost = new AdDialog(context);
				}
				// If the advertised app is already installed, the first store award is switched to
				// behavior 10, which grants on button clicks (areas 2 or 101) instead of waiting
				// for an app store callback.
				if (adItem.getAppInfo() != null && !TextUtils.isEmpty(adItem.getAppInfo().getPackageName()) && AdShowChecker.isAppInstalled(context, adItem.getAppInfo().getPackageName())) {
					List<StoreAwardConfig> storeAwardConfigs = adItem.getAdConfig().getStoreAwardConfigs();
					if (storeAwardConfigs != null && storeAwardConfigs.size() > 0) {
						storeAwardConfigs.get(0).setRewardBehavior(10);
					}
				}
			}
			if (dialogHost != null) {
				dialogHost.setAdData(adItem);
				// Each time the retain dialog shows, the ad is reported and the caller's listener
				// is told.
				dialogHost.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						DSPReportUtils.reportInitiative(adItem);
						if (retainShowListener != null) {
							retainShowListener.onShow(dialog);
						}
					}
				});
			}
		}
	}

	public void setAdExposureTime(long time) {
		adExposureTime = time;
	}

	public void setVideoPlayerListener(VideoPlayerListener videoPlayerListener) {
		playerListener = videoPlayerListener;
	}

	public void setOnTimeTickListener(ProgressListener listener) {
		timeTickListener = listener;
	}

	public void setRetainReportShowListener(DialogInterface.OnShowListener listener) {
		retainShowListener = listener;
	}

	public void setBannerAdRewardViewExposureListener(BannerRewardExposureListener listener) {
		rewardExposureListener = listener;
	}

	public void setOnAdWidgetClickListener(AdWidgetListener listener) {
		bannerClickListener = listener;
	}

	private void initSizes() {
		// 27 dp icon buttons and a 320 by 165 dp continue dialog, converted to pixels once.
		iconSize = DisplayUtils.dpToPxByTypedValue(getContext(), 27.0f);
		dialogWidth = DisplayUtils.dpToPxByTypedValue(getContext(), 320.0f);
		dialogHeight = DisplayUtils.dpToPxByTypedValue(getContext(), 165.0f);
	}

	private void initViews() {
		// Views are stacked in this order: the interactive view at index 0 behind everything, the
		// interactive web page, then the player with the countdown inside it.
		closeHintView = new CloseHintView(getContext());
		addInteractiveView();
		RelativeLayout.LayoutParams videoLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(videoLP);
		setBackgroundColor(0xFF000000);
		addInteractiveWebView();
		// The native mode uses the image player, which plays no sound, so the sound button is
		// never attached in that mode.
		if (nativePlayerMode) {
			videoView = new RewardVideoImagePlayer(getContext());
		} else {
			videoView = new BasicVideoPlayer(getContext());
		}
		videoView.setMediaCallback(this);
		videoView.setId(AdMarkLogoInserter.generateViewId());
		// Player taps count only after prepare, with a listener, and when compliance bit 7 allows
		// them.
		videoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playerListener != null && videoView.isPrepared() && AdClickComplianceUtil.checkBit7(adItem)) {
					// After exClickSecond, or while the widget is visible, a store award that is
					// not behavior 10 registers for app store callbacks and also grants after
					// delaySecond; a delay of 3 schedules showRewardReached 3000 ms later.
					if ((clickTriggered || widgetView != null && widgetView.getVisibility() == VISIBLE) && adItem != null
							&& adItem.getAdConfig() != null && adItem.getAdConfig().getStoreAwardConfigs() != null
							&& adItem.getAdConfig().getStoreAwardConfigs().size() > 0) {
						StoreAwardConfig storeAwardConfig = adItem.getAdConfig().getStoreAwardConfigs().get(0);
						if (storeAwardConfig != null && storeAwardConfig.getRewardBehavior() != 10) {
							DeepLinkManager.getInstance().addListener(adItem.getAdId(), VideoAdLayout.this);
							if (storeAwardConfig.getDelaySecond() > 0) {
								postDelayed(new SafeRunnable() {
									@Override
									public void safelyRun() {
										showRewardReached();
									}
								}, storeAwardConfig.getDelaySecond() * 1000);
							}
						}
					}
					boolean shakable = AdTypeChecker.isAdType7(adItem);
					if (adItem != null) {
						adItem.recordEvent(5);
					}
					// Player taps are reported as click area 3 with the last ACTION_UP
					// coordinates.
					playerListener.onPositionClick(touchRawX, touchRawY, touchX, touchY, "1", 1, 3, shakable, "", 0.0, 0.0, AdEventModel.ClickType.CLICK);
				}
			}
		});
		addView(videoView, videoLP);
		if (!touchIntercept) {
			// Lets touches pass through the player to the views below it.
			videoView.setOnTouchListenerIntercept(false);
		}
		// The countdown starts hidden, 15 dp from the right and 24 dp from the top, on a rounded
		// translucent background; prepare or the first tick makes it visible.
		countdownView = new CountdownView(getContext());
		countdownView.setId(AdMarkLogoInserter.generateViewId());
		RelativeLayout.LayoutParams countdownLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		countdownLP.rightMargin = DisplayUtils.dpToPx(getContext(), 15f);
		countdownLP.topMargin = DisplayUtils.dpToPx(getContext(), 24f);
		countdownView.setBackground(DrawableUtils.createRoundBackground(getContext(), 20.0f, "#64000000", "#FFFFFF", 0.33f));
		countdownView.setPadding(DisplayUtils.dpToPx(getContext(), 13.0f), DisplayUtils.dpToPx(getContext(), 4.0f), DisplayUtils.dpToPx(getContext(), 13.0f),
				DisplayUtils.dpToPx(getContext(), 4f));
		countdownLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		countdownView.setVisibility(GONE);
		countdownView.setCloseListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseClicked();
			}
		});
		// The countdown is a child of the player at first; several end and float layer paths move
		// it to this layout so it stays on top.
		videoView.addView(countdownView, countdownLP);
	}

	private void addInteractiveView() {
		// The interactive view is created only for ad style 45 and stays invisible until
		// showEndCard or playInteractive.
		if (adItem != null && adItem.getAdStyle() == 45) {
			interactiveWebView = new InteractiveWebView(getContext());
			interactiveWebView.setVisibility(INVISIBLE);
			interactiveWebView.bindAd(adItem, adPosId);
			addView(interactiveWebView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Builds the default card banner at the bottom of the player. Button taps report area 2 and
	 * background taps area 1; background taps also need allowClick, and the fiveElementClick flag
	 * is true only for a valid ad tapped on an AdClickLayout.
	 */
	public void addCardBanner(String title, String desc, String btnText, final boolean allowClick, final boolean clickable, final boolean shakeable, String interactionType) {
		// Removes banners left by an earlier call, so only the new card holds sViewId.
		removeAllChildViews();
		int padding = DisplayUtils.dpToPx(getContext(), 15.0f);
		RelativeLayout.LayoutParams cardLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cardBanner = new CardBannerView(getContext());
		cardBanner.setId(sViewId);
		cardBanner.setTitle(title);
		cardBanner.setDesc(desc);
		cardBanner.setBtnText(btnText);
		cardBanner.setExpanded(false);
		cardBanner.setAdMark(adItem.getAdLogo(), adItem.getAdText(), adItem.getTagText());
		cardBanner.bindAd(adItem, permissionDialogListener, interactionType, isLandscapeAd());
		cardBanner.setBtnClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playerListener != null) {
					if (adItem != null) {
						adItem.recordEvent(3);
					}
					playerListener.onPositionClick(touchRawX, touchRawY, touchX, touchY, "1", 1, 2, shakeable, "", 0.0, 0.0, AdEventModel.ClickType.CLICK);
				}
			}
		});
		cardBanner.setBgClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playerListener != null && allowClick) {
					if (adItem != null) {
						adItem.recordEvent(4);
					}
					if (AdValidator.isValid(adItem) && v instanceof AdClickLayout) {
						playerListener.onViewClick(v, touchRawX, touchRawY, touchX, touchY, "1", 1, 1, clickable, true, "", AdEventModel.ClickType.CLICK);
					} else {
						playerListener.onViewClick(v, touchRawX, touchRawY, touchX, touchY, "1", 1, 1, clickable, false, "", AdEventModel.ClickType.CLICK);
					}
				}
			}
		});
		cardBanner.setFiveElementClickListener(new WidgetClickListener() {
			@Override
			public void onWidgetClick(View v, int rawX, int rawY, int x, int y, boolean shakeEnable, AdEventModel.ClickType clickType) {
				if (playerListener != null && allowClick) {
					if (adItem != null) {
						adItem.recordEvent(4);
					}
					playerListener.onViewClick(v, touchRawX, touchRawY, touchX, touchY, "1", 1, 1, clickable, AdValidator.isValid(adItem), "", clickType);
				}
			}
		});
		cardLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The action view is added only after showEndPage has set a style, and it is moved from
		// the bottom edge to sit above the card.
		if (materialStyle != 0) {
			actionView = getActionView();
			if (actionView != null) {
				if (actionView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) actionView.getLayoutParams();
					lpp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					lpp.addRule(RelativeLayout.ABOVE, sViewId);
				}
				videoView.addView(actionView);
			}
		}
		// Keeps the card below any float layer that is already showing.
		addViewAtFloatIndex(cardBanner, cardLP);
		addSoundButton();
		// The sound button sits 15 dp from the left, just above the card.
		RelativeLayout.LayoutParams soundLP = new RelativeLayout.LayoutParams(iconSize, iconSize);
		soundLP.setMargins(padding, 0, 0, padding);
		soundLP.addRule(RelativeLayout.ABOVE, sViewId);
		soundLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		soundButton.setLayoutParams(soundLP);
		if (!nativePlayerMode) {
			videoView.addView(soundButton);
		}
		// An animated action view replaces the card's tips view.
		if (isActionViewAd()) {
			cardBanner.setTipsViewVisibility(false);
		} else {
			cardBanner.setTipsView(adItem);
		}
	}

	private boolean isActionViewAd() {
		return actionView != null && actionView instanceof AdAnimationView;
	}

	/**
	 * Card ads follow the video's orientation (2 counts as landscape); other ads follow the
	 * current screen configuration.
	 */
	private boolean isLandscapeAd() {
		if (AdActionUtils.isCardAd(adItem)) {
			return adItem.getVideoInfo() != null && adItem.getVideoInfo().getOrientation().intValue() == 2;
		}
		return getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Mode 1 only: re-applies the tip text and skip button, using the reward-reached text once
	 * granted and the finished-countdown text before that; neither shows until one of these states
	 * holds.
	 */
	public void refreshRewardView() {
		if (rewardMode == 1) {
			if (rewardReached) {
				if (rewardView != null) {
					rewardView.setRewardText(AdActionUtils.getAppIconUrl(adItem));
					rewardView.showRewardTip();
				}
				if (countdownView != null) {
					countdownView.setTipText(AdActionUtils.getAppIconUrl(adItem));
					countdownView.showSkipButton();
				}
			} else if (countdownFinished) {
				if (rewardView != null) {
					rewardView.setRewardText(AdActionUtils.getPrivacyUrl(adItem));
					rewardView.showRewardTip();
				}
				if (countdownView != null) {
					countdownView.setTipText(AdActionUtils.getPrivacyUrl(adItem));
					countdownView.showSkipButton();
				}
			}
		}
	}

	/**
	 * The mode 1 grant: it needs a finished countdown and runs once, telling the listener,
	 * updating both tip texts and reporting the verify event.
	 */
	public void onRewardReached() {
		if (rewardMode == 1 && countdownFinished && !rewardReached) {
			rewardReached = true;
			if (playerListener != null) {
				playerListener.onRewardVerify();
			}
			setTimeText(AdActionUtils.getAppIconUrl(adItem));
			if (rewardView != null) {
				rewardView.setRewardText(AdActionUtils.getAppIconUrl(adItem));
			}
			AdReportUtil.reportRewardVerify(adItem, rewardMode);
		}
	}

	public int getDynamicStyle() {
		return dynamicStyle;
	}

	public View getmActionView() {
		return actionView;
	}

	public int getMaterialStyle() {
		return materialStyle;
	}

	/**
	 * Returns the mode 1 header text: the reward text once granted, the completion text after the
	 * video ends, and an empty string in every other case.
	 */
	public String getTopRewardText() {
		if (rewardMode == 1) {
			if (rewardReached) {
				return AdActionUtils.getAppIconUrl(adItem);
			}
			if (videoCompleted) {
				return AdActionUtils.getPrivacyUrl(adItem);
			}
		}
		return "";
	}

	/**
	 * Used when the reward is delayed while a float layer shows: no further layers show, the
	 * hidden action view comes back, and the close is reported with type 1.
	 */
	public void onRewardDelayed() {
		if (floatLayerShowing) {
			exposureCount = 0;
			floatLayerPending = true;
			if (actionViewHidden && actionView != null) {
				actionView.setVisibility(VISIBLE);
			}
			String id = floatLayerConfig != null ? floatLayerConfig.getId() : "";
			reportFloatLayer("1", id);
			releaseTimers();
		}
	}

	/**
	 * A retain banner is used only when the config asks for one and the banner material (name,
	 * description, icon) is complete; otherwise the built-in continue dialog is shown.
	 */
	public void onCloseRequested() {
		AdConfig adConfig = null;
		if (adItem != null) {
			adConfig = adItem.getAdConfig();
		}
		if (adConfig != null && adConfig.getRetainBannerType() != 0 && getBannerMaterielStatus() != 0) {
			showBannerDialog();
		} else {
			showContinueDialog();
		}
	}

	public void notifyClose() {
		Message msg = uiHandler.obtainMessage();
		msg.what = MSG_FINISH;
		uiHandler.sendMessage(msg);
	}

	/**
	 * Skipped for the native image player. A null lp gives the default place, 15 dp from the left
	 * and bottomMargin dp from the bottom; the button is attached hidden, and callers create it
	 * with addSoundButton first because a view can have only one parent.
	 */
	public void addSoundButtonParams(RelativeLayout.LayoutParams lp, float bottomMargin) {
		if (nativePlayerMode) {
			return;
		}
		if (lp == null) {
			int leftMargin = DisplayUtils.dpToPx(getContext(), 15.0f);
			int bottom = DisplayUtils.dpToPx(getContext(), bottomMargin);
			lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.setMargins(leftMargin, 0, 0, bottom);
			soundButton.setLayoutParams(lp);
		}
		soundButton.setVisibility(GONE);
		videoView.addView(soundButton);
	}

	/**
	 * The action button's text on the banner and card that show it.
	 */
	public void setActionText(String posId, String text) {
		if (rewardView != null) {
			rewardView.setBtnText(text);
		}
		if (cardBanner != null) {
			cardBanner.setBtnText(text);
		}
	}

	/**
	 * Sets the countdown's tip text when the countdown exists.
	 */
	public void setTimeText(String text) {
		CountdownView countdownView = this.countdownView;
		if (countdownView != null) {
			countdownView.setTipText(text);
		}
	}

	/**
	 * Despite its name, this reveals the countdown control: a close button once the reward is
	 * granted, otherwise a skip button.
	 */
	public void showSoundBar() {
		LinearLayout linearLayout = countdownView;
		if (linearLayout != null) {
			linearLayout.setVisibility(VISIBLE);
			if (rewardReached) {
				countdownView.showCloseButton();
			} else {
				countdownView.showSkipButton();
			}
		}
	}

	/**
	 * The mode 0 grant. Progress, completion, app store callbacks and delayed runnables can all
	 * call it; the flag turns repeat calls into no-ops.
	 */
	private void showRewardReached() {
		if (rewardMode == 0 && !rewardReached) {
			rewardReached = true;
			if (playerListener != null) {
				playerListener.onRewardVerify();
			}
			countdownView.setVisibility(VISIBLE);
			countdownView.showCloseButton();
			AdReportUtil.reportRewardVerify(adItem, rewardMode);
		}
	}

	public void animateFloatOut() {
		if (slideInView != null) {
			// Slides the view above the top edge over 1200 ms and hides it at the end.
			slideInView.animate().y(-slideInView.getHeight()).setDuration(1200L).setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					slideInView.setVisibility(GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			}).start();
		}
	}

	private void addInteractiveWebView() {
		// The page is built only when the ad has an interactive URL and its orientation matches
		// the screen; a mismatch is reported as error 3 and nothing is added.
		if (adItem.getInteractiveInfo() == null || TextUtils.isEmpty(adItem.getInteractiveInfo().getUrl())) {
			return;
		}
		if (AdUtils2.getOrientation(getContext()) != adItem.getInteractiveInfo().getOrientation()) {
			AdReportUtil.reportInteractiveError(adItem, adPosId, 3, 2, -1);
			return;
		}
		boolean useX5 = adItem.getAdConfig() != null && adItem.getAdConfig().isX5Enabled();
		videoWebView = new VideoEventCallback(getContext(), useX5);
		videoWebView.bindAd(adItem, adPosId);
		videoEventReporter = new VideoEventReporter(videoWebView);
		// The page's script drives playback: its pause sets webViewPaused so MSG_RESUME is ignored
		// until the page itself resumes.
		videoWebView.setJSVideoBridge(new VideoEventCallback.JsVideoBridge() {
			@Override
			public void onVideoInfo(String id, long currentTime) {
				if (videoEventReporter != null) {
					videoEventReporter.setVideo(id, currentTime);
				}
			}

			@Override
			public void pauseVideo() {
				webViewPaused = true;
				uiHandler.sendEmptyMessage(MSG_PAUSE);
			}

			@Override
			public void resumeVideo() {
				webViewPaused = false;
				uiHandler.sendEmptyMessage(MSG_RESUME);
			}

			@Override
			public void onSessionId(String sessionId) {
				if (videoEventReporter != null) {
					videoEventReporter.setSessionId(sessionId);
				}
			}

			@Override
			public void closeView() {
				closeInteractiveView();
			}
		});
		videoWebView.setOnAdsConvertListener(new VideoEventCallback.AdsConvertListener() {
			@Override
			public void onAdsConvert(final boolean isButton) {
				// A page conversion counts as a button click (area 2) or a background click (area
				// 1), and it consumes a pending store award check only when clickTriggered is set.
				TaskExecutor.execute(new SafeRunnable() {
					@Override
					public void safelyRun() {
						if (clickTriggered) {
							handleStoreAward(isButton ? 2 : 1);
							clickTriggered = false;
						}
						if (adItem != null) {
							adItem.recordEvent(isButton ? 3 : 4);
						}
						if (playerListener != null) {
							boolean clickFlag = isButton ? AdTypeChecker.isAdType2(adItem) : AdTypeChecker.isAdType1(adItem);
							int clickArea = isButton ? 2 : 1;
							playerListener.onViewClick(videoWebView, touchRawX, touchRawY, touchX, touchY, "1", 1, clickArea, clickFlag, false, "", AdEventModel.ClickType.CLICK);
						}
					}
				});
			}
		});
		// Added at full size (-1 is MATCH_PARENT for width and height) but invisible until
		// checkInteractiveExposure decides to show it.
		addView(videoWebView, -1, -1);
		videoWebView.setVisibility(INVISIBLE);
	}

	private void addVideoBanner() {
		// The video banner's button routes to this class's onWidgetClick, and its background does
		// the same with clickId 1, but only when clickAllowed.
		videoBannerView = new AdCardView(getContext());
		videoBannerView.setId(sViewId);
		videoBannerView.setBtnClick(this);
		videoBannerView.setBgClick(new AbstractWidgetClickListener() {
			@Override
			public void onWidgetClickAt(View view, int rawX, int rawY, int x, int y, double mDownDuration, double mElasticDuration, boolean isReal, AdEventModel.ClickType clickType) {
				if (clickAllowed) {
					VideoAdLayout.this.onWidgetClick(view, touchRawX, touchRawY, touchX, touchY, 1, clickType);
				}
			}
		});
	}

	private void addMaterialBanner() {
		// Material banner for portrait style 1: background taps report area 1 (gated by
		// clickAllowed) and action taps area 2, both with the last ACTION_UP coordinates.
		bannerContainer = new MaterialBanner(getContext(), -1);
		bannerContainer.bindAd(adItem);
		bannerContainer.setId(sViewId);
		bannerContainer.setBannerClickListener(new BannerClickHandler() {
			@Override
			public void onWidgetClick(View v, int rawX, int rawY, int x, int y, AdEventModel.ClickType clickType) {
				if (playerListener != null && clickAllowed) {
					if (adItem != null) {
						adItem.recordEvent(4);
					}
					if (AdValidator.isValid(adItem) && v instanceof AdClickLayout) {
						playerListener.onViewClick(v, touchRawX, touchRawY, touchX, touchY, "1", 1, 1, clickableFlag, true, "", clickType);
					} else {
						playerListener.onViewClick(v, touchRawX, touchRawY, touchX, touchY, "1", 1, 1, clickableFlag, false, "", clickType);
					}
				}
			}

			@Override
			public void onWidgetAction(View v, int rawX, int rawY, int x, int y, AdEventModel.ClickType clickType) {
				if (playerListener != null) {
					if (adItem != null) {
						adItem.recordEvent(3);
					}
					playerListener.onPositionClick(touchRawX, touchRawY, touchX, touchY, "1", 1, 2, shakeEnabled, "", 0.0, 0.0, clickType);
				}
			}

			@Override
			public void onClose() {
			}
		});
		bannerContainer.setFiveElementDialogListener(permissionDialogListener);
		RelativeLayout.LayoutParams bannerLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bannerLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The action view is lifted off the bottom edge to sit above the banner, which holds
		// sViewId.
		actionView = getActionView();
		if (actionView != null) {
			actionView.setId(AdMarkLogoInserter.generateViewId());
			if (actionView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams actionLP = (RelativeLayout.LayoutParams) actionView.getLayoutParams();
				actionLP.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				actionLP.addRule(RelativeLayout.ABOVE, sViewId);
			}
			videoView.addView(actionView);
		}
		videoView.addView(bannerContainer, bannerLP);
		addSoundButton();
		// The sound button goes 160 dp from the bottom, clear of the taller material banner.
		addSoundButtonParams(null, 160.0f);
		if (isActionViewAd()) {
			bannerContainer.setTipsViewVisibility(false);
		}
	}

	/**
	 * Reports a float layer close; closeType 1 means the reward was delayed and 2 means the layer
	 * expired or was dismissed. The rank and style are those stored at the layer's last exposure.
	 */
	private void reportFloatLayer(String closeType, String id) {
		Map<String, String> mapParams = ReportParamsBuilder.buildStyleParams(String.valueOf(getRankOrder()), getDynamicStyle());
		mapParams.put("floatCloseType", closeType);
		if (floatLayer != null) {
			ReportParamsBuilder.putSlidingParams(floatLayer.getSensorValueX(), floatLayer.getSensorValueY(), floatLayer.getSensorValueZ(), id, mapParams);
		}
		AdReportUtil.reportEvent(adItem, adPosId, mapParams);
	}

	public int getRankOrder() {
		return rankOrder;
	}

	public void showCloseHint() {
		if (closeHintView != null) {
			// The first hint is used while the close control is not yet shown; the second replaces
			// it once the close button is visible.
			String hintText = "请待关闭按钮出现进行关闭";
			if (countdownView != null && countdownView.isCloseButtonShown()) {
				hintText = "请点击关闭按钮进行关闭";
			}
			closeHintView.showHint(hintText);
		}
	}

	/**
	 * The built-in retain dialog. It is skipped while another dialog or choice is up; it disables
	 * the controls, and its close button ends playback through MSG_CLOSE while continue removes it
	 * and resumes.
	 */
	public void showContinueDialog() {
		if (dialogShowing || interactiveShowing) {
			return;
		}
		setIntermediate(false);
		intermediateShowing = true;
		interactiveDialog = new ContinueDialogView(getContext());
		interactiveDialog.setClickable(true);
		LayoutParams dialogLP = new LayoutParams(dialogWidth, dialogHeight);
		dialogLP.addRule(CENTER_IN_PARENT);
		String bodyText = "现在关闭视频将无法获得奖励，确定关闭？";
		String closeText = "关闭视频";
		String continueText = "继续观看";
		interactiveDialog.setText(bodyText);
		interactiveDialog.setCloseButtonText(closeText);
		interactiveDialog.setContinueButtonText(continueText);
		interactiveDialog.setCloseButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogShowing = false;
				intermediateShowing = false;
				sendCloseMessage();
			}
		});
		interactiveDialog.setContinueButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intermediateShowing = false;
				dialogShowing = false;
				removeView(interactiveDialog);
				setIntermediate(true);
				uiHandler.sendEmptyMessage(MSG_RESUME);
			}
		});
		addView(interactiveDialog, dialogLP);
		// Set after the dialog is attached; MSG_PAUSE from onCloseClicked has already stopped the
		// video.
		dialogShowing = true;
	}

	/**
	 * Marks the video as played to its end, as the completion callback does, so the end views
	 * that follow see a finished video.
	 */
	public void setPlayFinished(boolean finished) {
		videoCompleted = finished;
	}

	/**
	 * Only mode 1 tracks this; it lets the retain dialog use its finished-countdown title.
	 */
	public void markCloseVisible() {
		if (rewardMode == 1) {
			countdownFinished = true;
		}
	}

	public void showBannerDialog() {
		// Without a dialog host, or while another dialog is up, nothing happens.
		if (dialogShowing || interactiveShowing || dialogHost == null) {
			return;
		}
		setIntermediate(false);
		intermediateShowing = true;
		dialogHost.setOwnerView(this);
		dialogHost.setOnDismissListener(dismissListener);
		// Mode 1 titles: before the countdown ends, the format text is filled with the seconds
		// left (for example 12); afterwards a fixed title is used. Mode 0 keeps the dialog's own
		// title.
		if (rewardMode == 1) {
			if (!countdownFinished) {
				if (remainingSeconds > 0) {
					String content = String.format(AdActionUtils.getFunctionUrl(adItem), Integer.valueOf(remainingSeconds));
					dialogHost.setTitle(content);
				}
			} else {
				dialogHost.setTitle(AdActionUtils.getPermissionUrl(adItem));
			}
		}
		dialogHost.show();
		dialogShowing = true;
	}

	public boolean isFloatLayerShowing() {
		return floatLayerShowing;
	}

	public boolean isDialogShowing() {
		return dialogShowing;
	}

	/**
	 * Replaces the player with the end screen once. The player is stopped and removed, so the
	 * sound button and countdown are moved into this layout first and rebuilt with end-state
	 * buttons. Info, download and interactive views follow, and any float layer is dismissed.
	 */
	public void showEndCard(boolean isPlaybackMode) {
		if (endCardShown) {
			return;
		}
		hideChildViews();
		endCardShown = true;
		if (videoView != null) {
			videoView.stopPlayback();
			removeView(videoView);
		}
		if (soundButton != null) {
			if (soundButton.getParent() instanceof ViewGroup) {
				((ViewGroup) soundButton.getParent()).removeView(soundButton);
			}
			LayoutParams lp = new LayoutParams(iconSize, iconSize);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.setMargins(DisplayUtils.dpToPx(getContext(), 10f), 0, 0, DisplayUtils.dpToPx(getContext(), 26.67f));
			addView(soundButton, lp);
		}
		if (countdownView != null) {
			if (countdownView.getParent() instanceof ViewGroup) {
				((ViewGroup) countdownView.getParent()).removeView(countdownView);
			}
			// In mode 1 the countdown shows the reward text or the completion text; if neither
			// applies, the reward card's tip is cleared. Mode 0 always offers close here.
			if (rewardMode == 1) {
				if (rewardReached) {
					countdownView.showSkipButton();
					countdownView.setTipText(AdActionUtils.getAppIconUrl(adItem));
				} else if (videoCompleted) {
					countdownView.showSkipButton();
					countdownView.setTipText(AdActionUtils.getPrivacyUrl(adItem));
				} else if (rewardView != null) {
					rewardView.hideRewardTip();
					rewardView.setRewardText("");
				}
			} else {
				countdownView.showCloseButton();
			}
			countdownView.setVisibility(View.VISIBLE);
			addView(countdownView);
		}
		if (AdValidator.isValid(adItem)) {
			addInfoView();
		}
		// The download bar is added only in playback mode.
		if (isPlaybackMode) {
			addBannerSlideView();
		}
		if (interactiveWebView != null) {
			interactiveWebView.resumeVideo();
			interactiveWebView.setVisibility(VISIBLE);
			interactiveWebView.setMute(muted);
		}
		dismissFloatLayer();
	}

	private void addBannerSlideView() {
		// The bar is created once and reused; its clicks go to the interactive download listener
		// with event 6.
		if (downloadBar == null) {
			downloadBar = new DownloadBarView(getContext());
			downloadBar.bindAd(adItem, getContext());
			downloadBar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			downloadBar.setDownloadListener(new WidgetClickListener() {
				@Override
				public void onWidgetClick(View view, int x, int y, int width, int height, boolean isClick, AdEventModel.ClickType clickType) {
					if (interactiveDownloadListener != null) {
						if (adItem != null) {
							adItem.recordEvent(6);
						}
						interactiveDownloadListener.onWidgetClick(view, x, y, width, height, isClick, clickType);
					}
				}
			});
		}
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Landscape videos (orientation 2) place the bar 86 dp from the bottom, and others 126 dp.
		if (adItem != null && adItem.getVideoInfo() != null && adItem.getVideoInfo().getOrientation().intValue() == 2) {
			lp.bottomMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 86.0f);
		} else {
			lp.bottomMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 126.0f);
		}
		addView(downloadBar, lp);
	}

	/**
	 * Decides what a close tap does. On the end card it finishes, shows the retain dialog (mode 1
	 * without reward) or closes. During the video, a granted reward either closes or completes
	 * depending on activity flag bit 3; a player error goes to onErrorClose; look-back closes at
	 * once; otherwise the video pauses and a retain dialog opens unless one is already up.
	 */
	public void onCloseClicked() {
		Logger.error("MediaPlayer", "isPlayerError:" + isPlayerError);
		if (endCardShown) {
			if (rewardReached) {
				notifyClose();
			} else if (rewardMode == 1) {
				showBannerDialog();
			} else {
				Message msg = uiHandler.obtainMessage();
				msg.what = MSG_CLOSE;
				msg.arg1 = videoView != null ? videoView.getCurrentPosition() : 0;
				uiHandler.sendMessage(msg);
			}
			return;
		}
		if (rewardReached) {
			// With bit 3 set, closing skips the completion path, so onVideoCompletion is not sent
			// to the listener.
			boolean isPass = adItem.getAdConfig() != null && AdUtils2.getBitAt(adItem.getAdConfig().getActivityFlags(), 3) == 1;
			if (isPass) {
				uiHandler.removeCallbacks(progressRunnable);
				sendCloseMessage();
			} else {
				uiHandler.removeCallbacks(progressRunnable);
				uiHandler.sendEmptyMessage(MSG_COMPLETION);
			}
			return;
		}
		// Without a listener, an error close falls through to the normal dialog path.
		if (isPlayerError) {
			if (playerListener != null) {
				playerListener.onErrorClose();
				return;
			}
		}
		Logger.error("MediaPlayer", "mIsLookBack:" + mIsLookBack);
		Logger.error("MediaPlayer", "isStopDialogShow:" + dialogShowing);
		if (mIsLookBack) {
			Message msg = uiHandler.obtainMessage();
			msg.what = MSG_CLOSE;
			msg.arg1 = videoView != null ? videoView.getCurrentPosition() : 0;
			uiHandler.sendMessage(msg);
		} else if (!dialogShowing) {
			uiHandler.sendEmptyMessage(MSG_PAUSE);
			AdConfig config = null;
			if (adItem != null) {
				config = adItem.getAdConfig();
			}
			if (config != null && config.getRetainBannerType() != 0 && getBannerMaterielStatus() != 0) {
				showBannerDialog();
			} else {
				showContinueDialog();
			}
		}
	}

	/**
	 * Tear-down. The listener is cleared first so no callback fires during release; the action
	 * view's sensor values (zeros if there is none) are reported with the component id, and errors
	 * from shutting the executor down are ignored.
	 */
	public void destroy() {
		playerListener = null;
		uiHandler.removeCallbacks(progressRunnable);
		if (videoView != null) {
			videoView.stopPlayback();
		}
		if (interactiveWebView != null) {
			interactiveWebView.destroy();
		}
		if (videoWebView != null) {
			videoWebView.release();
			videoWebView = null;
		}
		double valueX;
		double valueY;
		double valueZ;
		if (actionAdView != null) {
			valueX = actionAdView.getSensorValueX();
			valueY = actionAdView.getSensorValueY();
			valueZ = actionAdView.getSensorValueZ();
		} else {
			valueX = 0.0;
			valueY = 0.0;
			valueZ = 0.0;
		}
		releaseTimers();
		ComponentConfig componentConfig;
		String componentId;
		if (adItem != null && (componentConfig = adItem.getComponentConfig()) != null) {
			componentId = componentConfig.getId();
		} else {
			componentId = "";
		}
		Map<String, String> mapParams = ReportParamsBuilder.putSlidingParams(valueX, valueY, valueZ, componentId, null);
		AdReportUtil.reportEvent(adItem, adPosId, mapParams);
		try {
			if (progressExecutor != null) {
				progressExecutor.shutdown();
			}
		} catch (Exception e) {
		}
	}

	public void pauseVideo() {
		uiHandler.sendEmptyMessage(MSG_PAUSE);
	}

	/**
	 * After the viewer's interaction: the interactive page shows and its video plays on.
	 */
	public void playInteractive() {
		if (interactiveWebView != null) {
			interactiveWebView.setVisibility(VISIBLE);
			interactiveWebView.resumeVideo();
		}
	}

	public void setInteractiveCallback(InteractiveCallback webCallback) {
		if (interactiveWebView != null) {
			interactiveWebView.setWebCallback(webCallback);
		}
	}

	/**
	 * Reads the orientation from the current resource configuration, not from the view's size.
	 */
	private int getOrientation() {
		return getContext().getResources().getConfiguration().orientation;
	}

	/**
	 * Icon URL from AdActionUtils.getDeepLinkUrl; both the icon loads and the banner material
	 * check depend on it.
	 */
	private String getIconUrl() {
		return AdActionUtils.getDeepLinkUrl(adItem);
	}

	/**
	 * Picks the banner for the video from the ad's material style. Landscape: 101 simple, 102
	 * text, 103 interactive, anything else the card. Portrait: 1 material, 2 large video banner, 3
	 * small, anything else the card. -999 marks the default card. Click flags are computed before
	 * any banner is built because the banners capture them.
	 */
	public void showEndPage(String interactionType, String btnText) {
		removeAllChildViews();
		materialStyle = -999;
		clickableFlag = AdTypeChecker.isAdType1(adItem);
		clickAllowed = AdClickComplianceUtil.checkBit1(adItem);
		shakeEnabled = AdTypeChecker.isAdType2(adItem);
		if (isLandscapeAd()) {
			if (adItem.getLandscapeMaterialStyle() == 101) {
				materialStyle = 101;
				showSimpleBanner(interactionType);
			} else if (adItem.getLandscapeMaterialStyle() == 102) {
				materialStyle = 102;
				showTextBanner(interactionType, btnText);
			} else if (adItem.getLandscapeMaterialStyle() == 103) {
				materialStyle = 103;
				showInteractiveBanner(interactionType, btnText);
			} else {
				addCardBanner(AdActionUtils.getAppName(adItem), AdActionUtils.getDescription(adItem), btnText, clickAllowed, clickableFlag, shakeEnabled, interactionType);
				loadIcon();
			}
			// In landscape, the card hides its tips when an animated action view is present.
			if (isActionViewAd()) {
				BannerView banner = this.cardBanner;
				if (banner != null) {
					banner.setTipsViewVisibility(false);
				}
			}
		} else if (adItem.getPortraitMaterialStyle() == 1) {
			materialStyle = 1;
			addMaterialBanner();
		} else if (adItem.getPortraitMaterialStyle() == 2) {
			materialStyle = 2;
			showVideoBannerLarge(interactionType, btnText);
		} else if (adItem.getPortraitMaterialStyle() == 3) {
			materialStyle = 3;
			showVideoBannerSmall(interactionType, btnText);
		} else {
			addCardBanner(AdActionUtils.getAppName(adItem), AdActionUtils.getDescription(adItem), btnText, clickAllowed, clickableFlag, shakeEnabled, interactionType);
			loadIcon();
		}
		showFeedbackDefault();
	}

	private void showTextBanner(String interactionType, String btnText) {
		addCardBanner(AdActionUtils.getAppName(adItem), AdActionUtils.getDescription(adItem), btnText, clickAllowed, clickableFlag, shakeEnabled, interactionType);
		loadIcon();
		// The text style reuses the card at a fixed 205 by 41.3 size on a mostly opaque white
		// background.
		cardBanner.setLayoutSize(205.0f, 41.3f, 16);
		cardBanner.setBackgroundColor(ColorUtil2.parseColor("#E6FFFFFF"));
		cardBanner.setExpanded(false);
	}

	private void showSimpleBanner(String interactionType) {
		// For style 101 the action view stays at the bottom edge, since the text banner sits at
		// the end side rather than across the bottom.
		actionView = getActionView();
		if (actionView != null) {
			if (actionView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) actionView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			videoView.addView(actionView);
		}
		bannerView = new TextBannerView(getContext());
		bannerView.setId(sViewId);
		bannerView.bindAd(adItem, interactionType);
		if (isActionViewAd()) {
			bannerView.setTipsViewVisibility(false);
		}
		// Button taps report area 2; background taps, when allowed, report area 1.
		bannerView.setBtnClick(new WidgetClickListener() {
			@Override
			public void onWidgetClick(View v, int rawX, int rawY, int x, int y, boolean shakeEnable, AdEventModel.ClickType clickType) {
				if (playerListener != null) {
					if (adItem != null) {
						adItem.recordEvent(3);
					}
					playerListener.onPositionClick(touchRawX, touchRawY, touchX, touchY, "1", 1, 2, shakeEnabled, "", 0.0, 0.0, clickType);
				}
			}
		});
		bannerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!clickAllowed) {
					return;
				}
				if (adItem != null) {
					adItem.recordEvent(4);
				}
				playerListener.onViewClick(v, touchRawX, touchRawY, touchX, touchY, "1", 1, 1, clickableFlag, false, "", AdEventModel.ClickType.CLICK);
			}
		});
		bannerView.setFiveElementDialogListener(permissionDialogListener);
		RelativeLayout.LayoutParams bannerLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bannerLP.addRule(RelativeLayout.ALIGN_PARENT_END);
		bannerLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addSoundButton();
		addSoundButtonParams(null, 15.0f);
		addViewAtFloatIndex(bannerView, bannerLP);
	}

	protected void showVideoBanner() {
		// Called once playback passes exClickSecond for styles 2, 3 and 103.
		videoBannerView.highlightReward(adItem);
	}

	/**
	 * Adds the app name, version, size and developer text plus the privacy and permission links at
	 * the top left, below the feedback view when there is one. Nothing is added without app info.
	 */
	private void addInfoView() {
		if (adItem == null || adItem.getAppInfo() == null) {
			return;
		}
		AdMaterial2 adMaterial2 = adItem.getAppInfo();
		infoContainer = new AdClickLayout(getContext());
		infoContainer.setClickable(false);
		infoContainer.setId(AdMarkLogoInserter.generateViewId());
		infoContainer.setOrientation(LinearLayout.VERTICAL);
		TextView appInfoTv = new TextView(getContext());
		TextView developerTv = new TextView(getContext());
		appInfoTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		appInfoTv.setEllipsize(TextUtils.TruncateAt.END);
		appInfoTv.setSingleLine();
		String name = adMaterial2.getName();
		String version = adMaterial2.getVersionName();
		// Integer division by 1024 followed by MB, so a size of 51200 shows as 50MB.
		String size = adMaterial2.getSize() / 1024L + "";
		appInfoTv.setText(name + " " + "V" + version + " " + size + "MB");
		appInfoTv.setTextColor(Color.parseColor("#B3ffffff"));
		appInfoTv.setShadowLayer(DisplayUtils.dpToPxByTypedValue(getContext(), 1.0f), 0, DisplayUtils.dpToPxByTypedValue(getContext(), 1.0f), Color.parseColor("#B34D4D4D"));
		LinearLayout.LayoutParams infoLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		infoContainer.addView(appInfoTv, infoLP);
		developerTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		developerTv.setEllipsize(TextUtils.TruncateAt.END);
		developerTv.setSingleLine();
		developerTv.setTextColor(Color.parseColor("#B3ffffff"));
		developerTv.setShadowLayer(DisplayUtils.dpToPxByTypedValue(getContext(), 1), 0, DisplayUtils.dpToPxByTypedValue(getContext(), 1), Color.parseColor("#B34D4D4D"));
		String developer = adMaterial2.getDeveloper();
		developerTv.setText(developer);
		LinearLayout.LayoutParams linearLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		infoContainer.addView(developerTv, linearLP);
		PrivacyAndPermissionView privacyAndPermissionView = new PrivacyAndPermissionView(getContext());
		RelativeLayout.LayoutParams fiveElementLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		fiveElementLP.leftMargin = DisplayUtils.dpToPxByTypedValue(getContext(), -7);
		fiveElementLP.topMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 5);
		privacyAndPermissionView.setTextColor(Color.parseColor("#B3ffffff"));
		privacyAndPermissionView.setShadowLayer(DisplayUtils.dpToPxByTypedValue(getContext(), 1), 0, DisplayUtils.dpToPxByTypedValue(getContext(), 1), Color.parseColor("#B34D4D4D"));
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		relativeLayout.addView(privacyAndPermissionView, fiveElementLP);
		RelativeLayout.LayoutParams fiveLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		fiveLP.addRule(RelativeLayout.BELOW, infoContainer.getId());
		relativeLayout.setLayoutParams(fiveLP);
		infoContainer.addView(relativeLayout);
		RelativeLayout.LayoutParams infoViewLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (feedbackView != null) {
			infoViewLP.addRule(RelativeLayout.BELOW, feedbackView.getId());
		}
		infoViewLP.leftMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 25f);
		infoViewLP.topMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 7f);
		privacyAndPermissionView.setAdItemData(adItem, adPosId);
		privacyAndPermissionView.setDialogListener(dialogListener);
		addView(infoContainer, infoViewLP);
	}

	/**
	 * Creates the slide-in info view and animates it to 51.3 dp from the top over 1200 ms. Button
	 * clickId 1 is forwarded only when clickAllowed, and clickId 2 always.
	 */
	public VideoAdInfoView createSlideInView(AdItem2 item, final AdWidgetListener listener) {
		slideInView = VideoAdInfoView.create(getContext());
		slideInView.bindAd(item);
		slideInView.animate().y(DisplayUtils.dpToPx(getContext(), 51.3f)).setDuration(1200L).start();
		slideInView.setBtnClick(new AdWidgetListener() {
			@Override
			public void onWidgetClick(View view, int rawX, int rawY, int x, int y, int clickId, AdEventModel.ClickType clickType) {
				if (clickAllowed && 1 == clickId) {
					slideInView.dispatchWidgetClick(listener, view, rawX, rawY, x, y, clickId, clickType);
				}
				if (2 == clickId) {
					slideInView.dispatchWidgetClick(listener, view, rawX, rawY, x, y, clickId, clickType);
				}
			}
		});
		return slideInView;
	}

	/**
	 * Landscape style 103: a 334 dp banner on the right with the player to its left. The countdown
	 * moves out of the player and is restyled with black text and no background to sit over the
	 * banner.
	 */
	protected void showInteractiveBanner(String interactionType, String btnText) {
		removeAllChildViews();
		addVideoBanner();
		RelativeLayout.LayoutParams bannerLP = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(getContext(), 334f), RelativeLayout.LayoutParams.MATCH_PARENT);
		bannerLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(videoBannerView, bannerLP);
		videoBannerView.addNarrowInfoBar();
		videoBannerView.bindAd(adItem, interactionType);
		videoBannerView.setDialogListener(dialogListener);
		RelativeLayout.LayoutParams videoLP = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		videoLP.addRule(RelativeLayout.LEFT_OF, sViewId);
		videoView.setLayoutParams(videoLP);
		addActionView();
		addSoundButton();
		addSoundButtonParams(null, 20.0f);
		videoView.removeView(countdownView);
		addView(countdownView);
		countdownView.setTextColor("#000000");
		countdownView.setBackground(null);
	}

	/**
	 * Portrait style 2: a 334 dp banner at the bottom with the player above it; the sound button
	 * is 10 dp from the bottom.
	 */
	protected void showVideoBannerLarge(String interactionType, String btnText) {
		addVideoBanner();
		RelativeLayout.LayoutParams bannerLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getContext(), 334f));
		bannerLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(videoBannerView, bannerLP);
		videoBannerView.addExtraBottomView();
		videoBannerView.bindAd(adItem, interactionType);
		videoBannerView.setDialogListener(dialogListener);
		RelativeLayout.LayoutParams videoLP = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		videoLP.addRule(RelativeLayout.ABOVE, sViewId);
		videoView.setLayoutParams(videoLP);
		addActionView();
		addSoundButton();
		addSoundButtonParams(null, 10.0f);
	}

	/**
	 * Portrait style 3: the same layout with a 288 dp banner and the wide info bar.
	 */
	protected void showVideoBannerSmall(String interactionType, String btnText) {
		addVideoBanner();
		RelativeLayout.LayoutParams bannerLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getContext(), 288f));
		bannerLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(videoBannerView, bannerLP);
		videoBannerView.addWideInfoBar();
		videoBannerView.bindAd(adItem, interactionType);
		videoBannerView.setDialogListener(dialogListener);
		RelativeLayout.LayoutParams videoLP = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		videoLP.addRule(RelativeLayout.ABOVE, sViewId);
		videoView.setLayoutParams(videoLP);
		addActionView();
		addSoundButton();
		addSoundButtonParams(null, 10.0f);
	}

	private void addActionView() {
		// The action view is centred at the bottom of the player for the video banner styles.
		actionView = getActionView();
		if (actionView != null) {
			actionView.setId(AdMarkLogoInserter.generateViewId());
			if (actionView.getLayoutParams() instanceof LayoutParams) {
				LayoutParams layoutParams = (LayoutParams) actionView.getLayoutParams();
				layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			videoView.addView(actionView);
		}
	}

	/**
	 * Builds a new action view on every call, replacing actionAdView. Slides report area 3 and
	 * shakes area 2; the countdown is brought to the front afterwards so the new view does not
	 * cover it.
	 */
	private View getActionView() {
		actionAdView = new ActionAdView(getContext(), adItem, getOrientation(), widgetClickListener, new AdTouchListener() {
			@Override
			public void onWidgetAction(int id, double pressed, View v, int rawX, int rawY, int x, int y) {
				reportSlide(AdClickComplianceUtil.checkBit7(adItem), AdTypeChecker.isAdType7(adItem), 3);
			}

			@Override
			public void onShake(double mDownDuration, double mElasticDuration) {
				handleShake(mDownDuration, mElasticDuration, shakeEnabled, 2);
			}
		});
		actionAdView.setValidator(new AdMaterialValidator(adItem, null, 3, adPosId));
		AdBinder.bind(this, -1, adItem, getContext(), videoView, actionAdView);
		countdownView.bringToFront();
		return actionAdView.getView();
	}

	/**
	 * The first call builds the feedback view at the top left, 23 dp in and 27 dp below the status
	 * bar, with listeners that pause and resume the video. Later calls only rebind the new
	 * builder.
	 */
	public void showFeedback(boolean landscapeVideo) {
		AdFeedbackView.FeedbackBuilder feedbackBuilder = new AdFeedbackView.FeedbackBuilder(getContext(), adItem, adPosId);
		if (landscapeVideo) {
			feedbackBuilder.setCardStyle();
		}
		if (feedbackView == null) {
			feedbackBuilder.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					DSPReportUtils.reportInitiative(adItem);
					VideoAdLayout.this.dialogShowing = true;
					uiHandler.sendEmptyMessage(MSG_PAUSE);
				}
			});
			feedbackBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					VideoAdLayout.this.dialogShowing = false;
					uiHandler.sendEmptyMessage(MSG_RESUME);
				}
			});
			feedbackBuilder.setDialogListener(permissionDialogListener);
			RelativeLayout.LayoutParams feedbackLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			feedbackLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			feedbackLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			feedbackLP.leftMargin = DisplayUtils.dpToPx(getContext(), 23.0f);
			feedbackLP.topMargin = DisplayUtils.dpToPx(getContext(), 27.0f) + DisplayUtils.getStatusBarHeight(getContext());
			feedbackView = feedbackBuilder.build();
			feedbackView.setId(AdMarkLogoInserter.generateViewId());
			addView(feedbackView, feedbackLP);
		} else {
			feedbackBuilder.setDialogListener(permissionDialogListener);
			feedbackView.bindBuilder(feedbackBuilder);
		}
	}

	/**
	 * Runs a start deferred during buffering once focus returns and no dialog is up; losing focus
	 * on the end card (layer type 2) dismisses its float layers.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		windowFocused = hasFocus;
		if (hasFocus && !dialogShowing && pendingPlayOnResume) {
			videoView.start();
			pendingPlayOnResume = false;
		}
		if (floatLayerType == 2 && !hasFocus && !dialogShowing) {
			dismissFloatLayer();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only ACTION_UP is recorded, so clicks report where the finger lifted; the event is still
		// dispatched normally.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchRawX = (int) event.getRawX();
			touchRawY = (int) event.getRawY();
			touchX = (int) event.getX();
			touchY = (int) event.getY();
		}
		return super.dispatchTouchEvent(event);
	}

	public boolean isInteractiveShown() {
		return interactiveShown;
	}

	public void pauseWebView() {
		CommonWebView webView = videoWebView;
		if (webView != null) {
			webView.pauseWebView();
		}
	}

	/**
	 * A deferred replay restarts the player at lastPosition before the resume message. Nothing
	 * resumes while a dialog is up or ActivityTracker reports a pause.
	 */
	public void resumePlayback() {
		if (dialogShowing) {
			return;
		}
		if (ActivityTracker.getInstance().isTopActivityPaused()) {
			return;
		}
		// A deferred start restarts the player and seeks it to the position saved at the error
		// before the resume message is sent.
		if (pendingPlayOnResume) {
			if (videoView != null) {
				pendingPlayOnResume = false;
				videoView.stopPlayback();
				videoView.seekTo(lastPosition);
			}
		}
		uiHandler.sendEmptyMessage(MSG_RESUME);
	}

	public void resumeWebView() {
		CommonWebView webView = videoWebView;
		if (webView != null) {
			webView.resumeWebView();
		}
	}

	/**
	 * End-of-video choice dialog with the same guard as the retain dialog but its own flag. Close
	 * finishes through MSG_FINISH, and continue records event 10 and hands off to the listener;
	 * neither resumes the video here.
	 */
	public void showInteractiveChoice(String text, final InteractiveClickListener listener) {
		if (dialogShowing || interactiveShowing) {
			return;
		}
		setIntermediate(false);
		interactiveDialog = new ContinueDialogView(getContext());
		interactiveDialog.setClickable(true);
		LayoutParams dialogLP = new LayoutParams(dialogWidth, dialogHeight);
		dialogLP.addRule(CENTER_IN_PARENT);
		String bodyText = "视频观看完成是否继续";
		String closeText = "关闭视频";
		String continueText = text;
		interactiveDialog.setText(bodyText);
		interactiveDialog.setCloseButtonText(closeText);
		interactiveDialog.setContinueButtonTextColor("#75E48E");
		interactiveDialog.setContinueButtonText(continueText);
		interactiveDialog.setCloseButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				interactiveShowing = false;
				notifyClose();
				if (listener != null) {
					listener.onCloseClick(touchRawX, touchRawY, touchX, touchY);
				}
			}
		});
		interactiveDialog.setContinueButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				interactiveShowing = false;
				removeView(interactiveDialog);
				setIntermediate(true);
				if (listener != null) {
					if (adItem != null) {
						adItem.recordEvent(10);
					}
					listener.onContinueClick(touchRawX, touchRawY, touchX, touchY);
				}
			}
		});
		addView(interactiveDialog, dialogLP);
		interactiveShowing = true;
	}

	public void setInteractiveDownloadClick(WidgetClickListener widgetClickListener) {
		this.interactiveDownloadListener = widgetClickListener;
	}

	/**
	 * The loaded icon is applied only if a card banner exists at that time.
	 */
	public void loadIcon() {
		AdImageManager.getInstance().loadImage(getIconUrl(), new ImageCallback() {
			@Override
			public void onImageLoaded(ImageLoadResult result) {
				if (cardBanner != null) {
					cardBanner.setIcon(result);
				}
			}
		});
	}

	/**
	 * Same load for the reward card's icon.
	 */
	public void loadCardIcon() {
		AdImageManager.getInstance().loadImage(getIconUrl(), new ImageCallback() {
			@Override
			public void onImageLoaded(ImageLoadResult result) {
				if (rewardView != null) {
					rewardView.setIcon(result);
				}
			}
		});
	}

	/**
	 * Hides the visible banners and the close tip, and hides the countdown if the reward card is
	 * visible.
	 */
	private void hideChildViews() {
		if (bannerContainer != null && bannerContainer.getVisibility() == VISIBLE) {
			bannerContainer.setVisibility(GONE);
		}
		if (cardBanner != null && cardBanner.getVisibility() == VISIBLE) {
			cardBanner.setVisibility(GONE);
		}
		if (bannerView != null && bannerView.getVisibility() == VISIBLE) {
			bannerView.setVisibility(GONE);
		}
		if (closeTipView != null && closeTipView.getVisibility() == VISIBLE) {
			closeTipView.setVisibility(GONE);
		}
		if (videoBannerView != null && videoBannerView.getVisibility() == VISIBLE) {
			videoBannerView.setVisibility(GONE);
		}
		hideCloseBar();
	}

	/**
	 * Releases the current float layer and stops the end-card timer.
	 */
	private void releaseTimers() {
		releaseFloatLayer();
		if (exposureTimer != null) {
			exposureTimer.stop();
			exposureTimer = null;
		}
	}

	/**
	 * Clears the layer state even when no layer view exists, so the next check can start a new
	 * one.
	 */
	private void releaseFloatLayer() {
		if (floatLayer != null) {
			floatLayer.release();
			floatLayer = null;
		}
		floatLayerShowing = false;
		floatLayerConfig = null;
	}

	/**
	 * Run on prepare; the controls were created hidden so they do not show over a video that has
	 * not loaded.
	 */
	private void showChildViews() {
		if (soundButton != null) {
			soundButton.setVisibility(VISIBLE);
		}
		if (countdownView != null) {
			countdownView.setVisibility(VISIBLE);
		}
		if (closeTipView != null) {
			closeTipView.setVisibility(VISIBLE);
		}
		if (mIsLookBack) {
			showSoundBar();
		}
	}

	/**
	 * Hides the slide-in view at completion, but only if it was ever shown.
	 */
	private void hideFloatGif() {
		if (slideInShown) {
			if (slideInView != null) {
				slideInView.setVisibility(GONE);
			}
		}
	}

	/**
	 * Needs a sound button to exist; the icon matches the current mute state.
	 */
	private void updateMuteIcon() {
		if (muted) {
			soundButton.setImageBitmap(AssetsTool.getBitmap(getContext(), "vivo_module_afk_ctrl_mute.png"));
		} else {
			soundButton.setImageBitmap(AssetsTool.getBitmap(getContext(), "vivo_module_afk_ctrl_vol_resume.png"));
		}
	}

	/**
	 * Creates a new button each call; a tap flips the mute state and applies it to the player and
	 * the interactive page.
	 */
	private void addSoundButton() {
		soundButton = new SoundButton(getContext());
		updateMuteIcon();
		soundButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				muted = !muted;
				if (muted) {
					soundButton.setImageBitmap(AssetsTool.getBitmap(getContext(), "vivo_module_afk_ctrl_mute.png"));
				} else {
					soundButton.setImageBitmap(AssetsTool.getBitmap(getContext(), "vivo_module_afk_ctrl_vol_resume.png"));
				}
				videoView.setMute(muted);
				if (interactiveWebView != null) {
					interactiveWebView.setMute(muted);
				}
			}
		});
		soundButton.setId(AdMarkLogoInserter.generateViewId());
	}

	@Deprecated
	public void showCloseTip(String text, final boolean shakeEnable) {
		// Old style: a close tip button at the bottom right, reporting area 2 with event 2, and a
		// hidden sound button.
		removeAllChildViews();
		showFeedbackDefault();
		int margin = DisplayUtils.dpToPx(getContext(), 15.0f);
		closeTipView = new CloseTipView(getContext());
		closeTipView.setId(AdMarkLogoInserter.generateViewId());
		RelativeLayout.LayoutParams closeTipLP = new RelativeLayout.LayoutParams(DisplayUtils.dpToPxByTypedValue(getContext(), 100.0f), DisplayUtils.dpToPxByTypedValue(getContext(), 36.0f));
		closeTipLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeTipLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		closeTipLP.setMargins(0, 0, margin, margin);
		closeTipView.setLayoutParams(closeTipLP);
		closeTipView.setVisibility(View.GONE);
		closeTipView.setOnAWClickListener(new CloseTipView.ClickListener() {
			@Override
			public void onTrackedClick(View v, int rawX, int rawY, int x, int y) {
				if (playerListener != null) {
					if (adItem != null) {
						adItem.recordEvent(2);
					}
					playerListener.onPositionClick(touchRawX, touchRawY, touchX, touchY, "1", 1, 2, shakeEnable, "", 0.0, 0.0, AdEventModel.ClickType.CLICK);
				}
			}
		});
		closeTipView.setText(text);
		videoView.addView(closeTipView);
		addSoundButton();
		RelativeLayout.LayoutParams soundLP = new RelativeLayout.LayoutParams(iconSize, iconSize);
		soundLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		soundLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		soundLP.setMargins(DisplayUtils.dpToPx(getContext(), 10.0f), 0, 0, DisplayUtils.dpToPx(getContext(), 26.67f));
		soundButton.setLayoutParams(soundLP);
		soundButton.setVisibility(View.GONE);
		if (!nativePlayerMode) {
			videoView.addView(soundButton);
		}
	}

	/**
	 * Picks the reward card: in landscape, style 1 gives the end card view and others the
	 * alternative; in portrait, style 1 shows a score and others do not. A score of -1 hides
	 * score, downloads and size. The card covers the player, the banners are hidden, and end-card
	 * float layers start.
	 */
	public void showRewardCard(int style, Bitmap bitmap, String title, String desc, float score, String downloadCount, String btnText, final boolean landscapeVideo, final boolean clickFlag, final boolean shake) {
		removeRewardView();
		if (!AdUtils2.isPortrait(getContext())) {
			if (style == 1) {
				rewardView = new RewardEndCardView(getContext(), rewardMode);
			} else {
				rewardView = new RewardCardAlt(getContext(), rewardMode);
			}
			rewardView.bindAd(adItem, false, adPosId);
		} else if (style == 1) {
			rewardView = new RewardCardWithScore(getContext(), rewardMode);
			rewardView.bindAd(adItem, false, adPosId);
		} else {
			rewardView = new RewardCardNoScore(getContext(), rewardMode);
			rewardView.bindAd(adItem, true, adPosId);
		}
		long adSize = 0L;
		if (adItem != null && adItem.getAppInfo() != null) {
			adSize = adItem.getAppInfo().getSize();
		}
		rewardView.setBg(bitmap);
		rewardView.setTitle(title);
		rewardView.setDesc(desc);
		if (score == -1.0f) {
			rewardView.setScoreState(false);
		} else {
			rewardView.setScoreState(true);
			rewardView.setScore(score);
			rewardView.setDownloadCount(downloadCount);
			if (AdValidator.isValid(adItem)) {
				rewardView.setAppSize(adSize);
			}
		}
		rewardView.setBtnText(btnText);
		rewardView.setBtnClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playerListener != null) {
					if (adItem != null) {
						adItem.recordEvent(6);
					}
					playerListener.onPositionClick(touchRawX, touchRawY, touchX, touchY, "3", 4, 2, shake, "3", 0.0, 0.0, AdEventModel.ClickType.CLICK);
				}
			}
		});
		rewardView.getView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playerListener != null && landscapeVideo) {
					if (adItem != null) {
						adItem.recordEvent(7);
					}
					playerListener.onPositionClick(touchRawX, touchRawY, touchX, touchY, "3", 4, 1, clickFlag, "3", 0.0, 0.0, AdEventModel.ClickType.CLICK);
				}
			}
		});
		// In mode 1 without a reward, close opens the retain flow again; otherwise the ad finishes
		// and the close is reported. Both report the click with the time since exposure.
		rewardView.setCloseClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				interactiveShowing = false;
				if (rewardMode == 1 && !rewardReached) {
					onCloseRequested();
				} else {
					notifyClose();
					AdReportUtil.reportClose(adItem);
				}
				AdReportUtil.reportCloseClick(adItem, 8, -1, 20, adPosId, "", getMaterialStyle(), System.currentTimeMillis() - adExposureTime);
			}
		});
		rewardView.setTipsText(AdInfoUtil.getAdSourceName(adItem));
		updateRewardText(rewardMode);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoView.addView(rewardView.getView(), params);
		hideChildViews();
		startEndCardFloatLayer();
		// When the interactive page is up, the close view moves to this layout so it sits above
		// the page.
		if (isInteractiveShown()) {
			addCloseView();
		}
	}

	/**
	 * Landscape banner variant of the reward card; it always adds the card-style feedback view and
	 * keeps the card's own background when no bitmap is given.
	 */
	public void showRewardBanner(Bitmap bitmap, String title, String desc, String btnText, final boolean landscapeVideo, final boolean clickFlag, final boolean shake) {
		removeRewardView();
		rewardView = new RewardBannerCard(getContext(), rewardMode);
		showFeedback(true);
		if (bitmap != null) {
			rewardView.setBg(bitmap);
		}
		rewardView.setTitle(title);
		rewardView.setDesc(desc);
		rewardView.setBtnText(btnText);
		rewardView.setTipsText(AdInfoUtil.getAdSourceName(adItem));
		rewardView.setBtnClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playerListener != null) {
					if (adItem != null) {
						adItem.recordEvent(6);
					}
					playerListener.onPositionClick(touchRawX, touchRawY, touchX, touchY, "3", 4, 2, shake, "3", 0.0, 0.0, AdEventModel.ClickType.CLICK);
				}
			}
		});
		rewardView.getView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playerListener != null && landscapeVideo) {
					if (adItem != null) {
						adItem.recordEvent(7);
					}
					playerListener.onPositionClick(touchRawX, touchRawY, touchX, touchY, "3", 4, 1, clickFlag, "3", 0.0, 0.0, AdEventModel.ClickType.CLICK);
				}
			}
		});
		rewardView.setCloseClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				interactiveShowing = false;
				if (rewardMode == 1 && !rewardReached) {
					onCloseRequested();
				} else {
					notifyClose();
					AdReportUtil.reportClose(adItem);
				}
				AdReportUtil.reportCloseClick(adItem, 8, -1, 20, adPosId, "", getMaterialStyle(), System.currentTimeMillis() - adExposureTime);
			}
		});
		AdCardView2 card = rewardView;
		AdItem2 item = adItem;
		card.bindAd(item, true, item.getSourceAppend());
		updateRewardText(rewardMode);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoView.addView(rewardView.getView(), params);
		hideChildViews();
		startEndCardFloatLayer();
		if (isInteractiveShown()) {
			addCloseView();
		}
	}

	/**
	 * Routes widget and dialog click ids: 1 and 2 are background and button clicks; 101, 102, 503
	 * and 505 go to the reward handling and on to the banner listener; 501 and 504 close; 502
	 * continues; any other id only updates lastCloseCode.
	 */
	@Override
	public void onWidgetClick(View v, int rawX, int rawY, int x, int y, int clickId, AdEventModel.ClickType clickType) {
		lastCloseCode = clickId;
		if (clickId != 1 && clickId != 2) {
			if (clickId != 101 && clickId != 102) {
				switch (clickId) {
					case 501:
						dialogShowing = false;
						intermediateShowing = false;
						sendCloseMessage();
						return;
					case 502:
						intermediateShowing = false;
						dialogShowing = false;
						setIntermediate(true);
						uiHandler.sendEmptyMessage(MSG_RESUME);
						return;
					case 503:
					case 505:
						break;
					case 504:
						if (adItem != null) {
							dialogShowing = false;
							intermediateShowing = false;
							sendCloseMessage();
						}
						return;
					default:
						return;
				}
			}
			// 503 and 505 grant the reward directly in handleWidgetClick; 101 and 102 go through
			// store award handling.
			handleWidgetClick(clickId);
			if (bannerClickListener != null) {
				bannerClickListener.onWidgetClick(v, rawX, rawY, x, y, clickId, clickType);
			}
			intermediateShowing = false;
			dialogShowing = false;
		} else {
			int style = materialStyle;
			// A button click (2) checks the store award when the video banner styles have finished
			// their countdown or when clickTriggered is set; a background click (1) needs
			// clickTriggered.
			if (((style == 1 || style == 2 || style == 3 || style == 103) && countdownFinished || clickTriggered) && clickId == 2) {
				handleStoreAward(2);
				clickTriggered = false;
			}
			if (clickTriggered && clickId == 1) {
				handleStoreAward(1);
				clickTriggered = false;
			}
			if (adItem != null) {
				adItem.recordEvent(clickId != 1 ? 3 : 4);
			}
			if (playerListener != null) {
				playerListener.onViewClick(v, touchRawX, touchRawY, touchX, touchY, "1", 1, clickId == 1 ? 1 : 2, clickId == 1 ? clickableFlag : shakeEnabled, false, "", AdEventModel.ClickType.CLICK);
			}
		}
	}

	/**
	 * Moves the reward card's close view to the top of this layout so web pages and float layers
	 * cannot cover it.
	 */
	private void addCloseView() {
		if (rewardView != null && rewardView.getCloseView() != null) {
			View closeView = rewardView.getCloseView();
			// 将closeButton从之前的parent中移除
			if (closeView.getParent() instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) closeView.getParent();
				parent.removeView(closeView);
			}
			addView(closeView);
		}
	}

	/**
	 * Ends the current layer type: its remaining layers are cleared, so none of that type shows
	 * again, and the close is reported with type 2. The pending flag is cleared in all cases.
	 */
	public void dismissFloatLayer() {
		floatLayerPending = false;
		if (floatLayers != null) {
			LinkedList<ShowAreaConfig> floatLayerList = floatLayers.get(floatLayerType);
			if (floatLayerList != null && floatLayerList.size() > 0 && floatLayerShowing) {
				floatLayerList.clear();
				String id = floatLayerConfig != null ? floatLayerConfig.getId() : "";
				reportFloatLayer("2", id);
				releaseTimers();
			}
		}
	}

	// Float layers of type 2 are shown on the end card, driven by a one second timer
	private void startEndCardFloatLayer() {
		// The first check runs at second 0 right away; because the timer passes exposureSecond
		// before incrementing it, its first tick checks second 0 again, then 1, 2 and so on.
		if (hasFloatLayers) {
			if (floatLayers != null) {
				LinkedList<ShowAreaConfig> floatLayerList = floatLayers.get(2);
				if (floatLayerList != null && floatLayerList.size() > 0) {
					dismissFloatLayer();
					exposureSecond = 0;
					exposureCount = 0;
					checkFloatLayer(exposureSecond, 2);
					if (exposureTimer == null) {
						exposureTimer = new PeriodicRunner(Looper.getMainLooper());
					}
					exposureTimer.start(new SafeRunnable() {
						@Override
						public void safelyRun() {
							checkFloatLayer(exposureSecond++, 2);
						}
					}, 1000L);
				}
			}
		}
	}

	/**
	 * Shows at most one layer per type, always the head of the list. A showing layer expires once
	 * endTime is less than the current second (endTime 10 is removed at second 11). Otherwise the
	 * head is validated; an invalid head is reported and dropped, and a valid one shows once
	 * startTime is at or below the current second.
	 */
	private void checkFloatLayer(long currentSecond, int floatLayerType) {
		if (!hasFloatLayers || floatLayerPending) {
			if (exposureTimer != null) {
				exposureTimer.stop();
				exposureTimer = null;
			}
			return;
		}
		this.floatLayerType = floatLayerType;
		LinkedList<ShowAreaConfig> floatLayerList = floatLayers.get(floatLayerType);
		if (floatLayerList != null) {
			int layerSize = floatLayerList.size();
			if (floatLayerShowing) {
				if (floatLayerConfig != null && floatLayerConfig.getEndTime() < currentSecond) {
					reportFloatLayer("2", floatLayerConfig.getId());
					releaseFloatLayer();
					floatLayerList.remove(0);
					floatLayerPending = false;
				}
				// When the list runs out after the last layer hid the action view, the action view
				// is shown again.
				if (floatLayerList.size() == 0 && actionViewHidden) {
					if (actionView != null) {
						actionView.setVisibility(VISIBLE);
					}
					exposureCount = 0;
				}
			} else if (layerSize > 0) {
				floatLayerConfig = floatLayerList.get(0);
				if (!floatLayerConfig.isValid()) {
					AdMaterialValidator.validateAd(adItem, floatLayerConfig, 4, adPosId);
					floatLayerList.remove(0);
					floatLayerConfig = null;
					return;
				}
				if (floatLayerConfig.getStartTime() <= currentSecond) {
					floatLayerShowing = true;
					// With more layers queued, the action view keeps its place and only its
					// animation is cancelled; the last layer hides it instead.
					if (layerSize > 1) {
						showActionViewIfNeeded();
					} else {
						actionViewHidden = true;
						if (actionView != null) {
							actionView.setVisibility(GONE);
						}
					}
					floatLayer = new AdViewController(getContext(), adItem, DisplayUtils.getOrientation(getContext()), new AbstractWidgetClickListener() {
						@Override
						public void onWidgetClickAt(View v, int touchRawX, int touchRawY, int touchX, int touchY, double pressedDuration, double downDuration, boolean shake, AdEventModel.ClickType clickType) {
							// Float layer taps record event 1 and report area 1; they use the same
							// store award registration as player taps.
							boolean isDeepLink = AdTypeChecker.isAdType8(adItem);
							if (adItem != null) {
								adItem.recordEvent(1);
							}
							if ((clickTriggered || widgetView != null && widgetView.getVisibility() == VISIBLE) && adItem != null
									&& adItem.getAdConfig() != null && adItem.getAdConfig().getStoreAwardConfigs() != null
									&& adItem.getAdConfig().getStoreAwardConfigs().size() > 0) {
								StoreAwardConfig storeAwardConfig = adItem.getAdConfig().getStoreAwardConfigs().get(0);
								if (storeAwardConfig != null && storeAwardConfig.getRewardBehavior() != 10) {
									DeepLinkManager.getInstance().addListener(adItem.getAdId(), VideoAdLayout.this);
									if (storeAwardConfig.getDelaySecond() > 0) {
										postDelayed(new SafeRunnable() {
											@Override
											public void safelyRun() {
												showRewardReached();
											}
										}, storeAwardConfig.getDelaySecond() * 1000);
									}
								}
							}
							playerListener.onPositionClick(touchRawX, touchRawY, touchX, touchY, "1", 1, 1, isDeepLink, "", 0.0, 0.0, AdEventModel.ClickType.CLICK);
						}
					}, floatLayerConfig, new AdTouchListener() {
						@Override
						public void onWidgetAction(int id, double pressed, View v, int rawX, int rawY, int x, int y) {
							reportSlide(true, AdTypeChecker.isAdType8(adItem), 1);
						}

						@Override
						public void onShake(double mDownDuration, double mElasticDuration) {
							handleShake(mDownDuration, mElasticDuration, AdTypeChecker.isAdType8(adItem), 1);
						}
					});
					floatLayer.setLottieListener(new AdMaterialValidator(adItem, floatLayerConfig, 4, adPosId));
					if (floatLayer.getLayerView() != null) {
						// Video layers (type 1) sit above the current banner, except over an
						// AdCardView, a landscape widget or style 101. The sound button and
						// countdown are re-added afterwards so they stay above the layer.
						if (floatLayerType == 1) {
							if (floatLayer.getLayerView().getLayoutParams() instanceof RelativeLayout.LayoutParams) {
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) floatLayer.getLayerView().getLayoutParams();
								View currentBanner = getBannerView();
								if (!(currentBanner instanceof AdCardView) && currentBanner != null) {
									if (widgetView != null) {
										// keep the float layer above the widget view in portrait
										if (!isLandscapeAd()) {
											params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
											params.addRule(RelativeLayout.ABOVE, sViewId);
										}
									} else if (materialStyle != 101) {
										params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
										params.addRule(RelativeLayout.ABOVE, sViewId);
									}
								}
							}
							videoView.addView(floatLayer.getLayerView());
							if (soundButton != null) {
								if (soundButton.getParent() instanceof ViewGroup) {
									((ViewGroup) soundButton.getParent()).removeView(soundButton);
								}
								if (!nativePlayerMode) {
									videoView.addView(soundButton);
								}
							}
							if (countdownView != null) {
								if (countdownView.getParent() instanceof ViewGroup) {
									((ViewGroup) countdownView.getParent()).removeView(countdownView);
								}
								addView(countdownView);
							}
						} else {
							// End-card layers keep the feedback and close views on top.
							videoView.addView(floatLayer.getLayerView());
							if (feedbackView != null) {
								feedbackView.bringToFront();
							}
							addCloseView();
						}
					}
					// Reported with the pre-incremented count, so the first layer is rank 1.
					reportFloatLayerShow(++exposureCount, floatLayerConfig.getDynamicStyle(), floatLayerConfig.getId());
				}
			} else if (this.floatLayerType == 2) {
				if (exposureTimer != null) {
					exposureTimer.stop();
					exposureTimer = null;
				}
			}
		}
	}

	/**
	 * Stores the rank and style so later close reports from reportFloatLayer carry the same
	 * values.
	 */
	private void reportFloatLayerShow(int rank, int style, String id) {
		rankOrder = rank;
		dynamicStyle = style;
		AdItem2 item = adItem;
		Map<String, String> mapParams = ReportParamsBuilder.buildExposureParams(item, AdInfoUtil.getMaterialType(item), adType, materialStyle,
				String.valueOf(rank), style, id);
		AdReportUtil.reportFloatLayerExposure(adItem, adPosId, mapParams);
	}

	/**
	 * Only positive ids with a config count: 503 and 505 grant at once, and others go to the store
	 * award rules.
	 */
	private void handleWidgetClick(int clickId) {
		if (adItem != null && adItem.getAdConfig() != null && clickId > 0) {
			if (clickId != 503 && clickId != 505) {
				handleStoreAward(clickId);
				return;
			}
			showRewardReached();
		}
	}

	/**
	 * Shakes have no touch point, so -999 is sent for every coordinate together with the two shake
	 * durations; the animated action view's shake is cancelled after reporting.
	 */
	private void handleShake(double mDownDuration, double mElasticDuration, boolean shakable, int area) {
		if (playerListener != null) {
			if ((clickTriggered || widgetView != null && widgetView.getVisibility() == VISIBLE) && adItem != null
					&& adItem.getAdConfig() != null && adItem.getAdConfig().getStoreAwardConfigs() != null
					&& adItem.getAdConfig().getStoreAwardConfigs().size() > 0) {
				StoreAwardConfig storeAwardConfig = adItem.getAdConfig().getStoreAwardConfigs().get(0);
				if (storeAwardConfig != null && storeAwardConfig.getRewardBehavior() != 10) {
					DeepLinkManager.getInstance().addListener(adItem.getAdId(), VideoAdLayout.this);
					if (storeAwardConfig.getDelaySecond() > 0) {
						postDelayed(new SafeRunnable() {
							@Override
							public void safelyRun() {
								showRewardReached();
							}
						}, storeAwardConfig.getDelaySecond() * 1000);
					}
				}
			}
			if (adItem != null) {
				adItem.recordEvent(9);
			}
			playerListener.onPositionClick(-999, -999, -999, -999, "1", 1, area, shakable, "", mDownDuration, mElasticDuration, AdEventModel.ClickType.SHAKE);
			if (actionView instanceof AdAnimationView) {
				((AdAnimationView) actionView).cancelShake();
			}
		}
	}

	/**
	 * Slides are reported only when enabled; they use the same store award registration as taps,
	 * with the last ACTION_UP coordinates.
	 */
	private void reportSlide(boolean enabled, boolean shakable, int area) {
		if (playerListener != null && enabled) {
			if ((clickTriggered || widgetView != null && widgetView.getVisibility() == VISIBLE) && adItem != null
					&& adItem.getAdConfig() != null && adItem.getAdConfig().getStoreAwardConfigs() != null
					&& adItem.getAdConfig().getStoreAwardConfigs().size() > 0) {
				StoreAwardConfig storeAwardConfig = adItem.getAdConfig().getStoreAwardConfigs().get(0);
				if (storeAwardConfig != null && storeAwardConfig.getRewardBehavior() != 10) {
					DeepLinkManager.getInstance().addListener(adItem.getAdId(), this);
					if (storeAwardConfig.getDelaySecond() > 0) {
						postDelayed(new SafeRunnable() {
							@Override
							public void safelyRun() {
								showRewardReached();
							}
						}, storeAwardConfig.getDelaySecond() * 1000);
					}
				}
			}
			playerListener.onPositionClick(touchRawX, touchRawY, touchX, touchY, "1", 1, area, shakable, "", 0.0, 0.0, AdEventModel.ClickType.SLIDE);
		}
	}

	/**
	 * Removes only views attached to the player; the reward card, feedback view and countdown
	 * stay.
	 */
	private void removeAllChildViews() {
		if (soundButton != null) {
			videoView.removeView(soundButton);
		}
		if (closeTipView != null) {
			videoView.removeView(closeTipView);
		}
		if (cardBanner != null) {
			videoView.removeView(cardBanner);
		}
		if (bannerContainer != null) {
			videoView.removeView(bannerContainer);
		}
		if (bannerView != null) {
			videoView.removeView(bannerView);
		}
		if (widgetView != null) {
			videoView.removeView(widgetView);
		}
	}

	private void removeRewardView() {
		if (rewardView != null) {
			videoView.removeView(rewardView.getView());
		}
	}

	/**
	 * Returns 1 only when the app name, description and icon URL are all non-empty, since the
	 * retain banner needs all three.
	 */
	private int getBannerMaterielStatus() {
		if (adItem == null) {
			return 0;
		}
		String appName = AdActionUtils.getAppName(adItem);
		String description = AdActionUtils.getDescription(adItem);
		if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(description) && !TextUtils.isEmpty(getIconUrl())) {
			return 1;
		}
		return 0;
	}

	/**
	 * Returns the first banner that exists in the order card, material, text, video banner, so
	 * float layer placement follows that precedence.
	 */
	private View getBannerView() {
		if (cardBanner != null) {
			return cardBanner;
		}
		if (bannerContainer != null) {
			return bannerContainer;
		}
		if (bannerView != null) {
			return bannerView;
		}
		if (videoBannerView != null) {
			return videoBannerView;
		}
		return null;
	}

	/**
	 * Landscape widget at the right bottom, 263 dp wide, added once per attachment (checked by its
	 * index in the player). Any float layer is pinned to the bottom edge so it no longer sits
	 * above the widget, and the visible banners are hidden first.
	 */
	private void addLandscapeWidget() {
		if (widgetView == null) {
			widgetView = new WidgetView(getContext());
		}
		if (floatLayerShowing) {
			if (floatLayer != null) {
				RelativeLayout layerView = floatLayer.getLayerView();
				if (layerView != null && layerView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layerView.getLayoutParams();
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					layoutParams.removeRule(RelativeLayout.ABOVE);
				}
			}
		}
		if (videoView.indexOfChild(widgetView) == -1) {
			hideChildViews();
			widgetView.setAdData(adItem);
			widgetView.setLayoutOrientation(1);
			RelativeLayout.LayoutParams widgetLP = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(getContext(), 263.0f), RelativeLayout.LayoutParams.WRAP_CONTENT);
			widgetLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			widgetLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			addViewAtFloatIndex(widgetView, widgetLP);
			if (actionView != null && actionView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) actionView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			setMute(0);
			widgetView.setAdWidgetClickListener(this);
			widgetView.setPermissionDialogListener(new PrivacyDialog.DialogListener() {
				@Override
				public void onShow() {
					DSPReportUtils.reportInitiative(adItem);
					VideoAdLayout.this.dialogShowing = true;
					uiHandler.sendEmptyMessage(MSG_PAUSE);
				}

				@Override
				public void dismiss() {
					VideoAdLayout.this.dialogShowing = false;
					uiHandler.sendEmptyMessage(MSG_RESUME);
				}
			});
			if (rewardExposureListener != null) {
				rewardExposureListener.onExposure(widgetView);
			}
			if (isActionViewAd()) {
				widgetView.setTipsViewVisibility(false);
			}
		}
	}

	/**
	 * Portrait widget across the bottom; it takes sViewId, and the action view is raised 214.33 dp
	 * to clear it. The sound button goes above the widget by the same margin plus 30 dp.
	 */
	private void addPortraitWidget() {
		if (widgetView == null) {
			widgetView = new WidgetView(getContext());
		}
		if (videoView.indexOfChild(widgetView) == -1) {
			hideChildViews();
			widgetView.setAdData(adItem);
			widgetView.setLayoutOrientation(0);
			RelativeLayout.LayoutParams widgetLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			widgetLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
			widgetLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			videoView.addView(widgetView, widgetLP);
			widgetView.setId(sViewId);
			int bottomMargin = DisplayUtils.dpToPx(getContext(), 214.33333f);
			if (actionView != null && actionView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams actionLP = (RelativeLayout.LayoutParams) actionView.getLayoutParams();
				actionLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				actionLP.bottomMargin = bottomMargin;
				actionView.requestLayout();
			}
			widgetView.setPermissionDialogListener(new PrivacyDialog.DialogListener() {
				@Override
				public void onShow() {
					DSPReportUtils.reportInitiative(adItem);
					VideoAdLayout.this.dialogShowing = true;
					uiHandler.sendEmptyMessage(MSG_PAUSE);
				}

				@Override
				public void dismiss() {
					VideoAdLayout.this.dialogShowing = false;
					uiHandler.sendEmptyMessage(MSG_RESUME);
				}
			});
			setMute(bottomMargin);
			widgetView.setAdWidgetClickListener(this);
			if (rewardExposureListener != null) {
				rewardExposureListener.onExposure(widgetView);
			}
			if (isActionViewAd()) {
				widgetView.setTipsViewVisibility(false);
			}
		}
	}

	/**
	 * Disables or re-enables the controls while a dialog covers the video.
	 */
	private void setIntermediate(boolean enabled) {
		if (cardBanner != null) {
			cardBanner.setEnabled(enabled);
		}
		if (countdownView != null) {
			countdownView.setEnabled(enabled);
		}
		if (soundButton != null) {
			soundButton.setEnabled(enabled);
		}
		if (closeTipView != null) {
			closeTipView.setEnabled(enabled);
		}
		if (feedbackView != null) {
			feedbackView.setEnabled(enabled);
		}
	}

	/**
	 * Runs once per page: when the played position reaches the page's show time, the shown flag is
	 * set even if the page is still loading, so a page that has not loaded by then is not shown
	 * later by this check. A loaded page comes to the front with the feedback view and countdown
	 * re-added above it; a failed page is reported as error 5 and closed.
	 */
	private void checkInteractiveExposure(long currentPlayedTime) {
		if (interactiveShown) {
			return;
		}
		if (videoWebView != null && adItem != null
				&& adItem.getInteractiveInfo() != null && currentPlayedTime >= adItem.getInteractiveInfo().getShowTime()) {
			interactiveShown = true;
			if (videoWebView.isLoading()) {
				return;
			}
			if (videoWebView.isLoaded()) {
				videoWebView.bringToFront();
				videoWebView.setVisibility(VISIBLE);
				setActionViewEnabled(true);
				if (feedbackView != null) {
					ViewParent parent = feedbackView.getParent();
					if (parent instanceof ViewGroup) {
						((ViewGroup) parent).removeView(feedbackView);
					}
					addView(feedbackView);
				} else {
					showFeedbackDefault();
				}
				if (countdownView != null) {
					ViewParent parent = countdownView.getParent();
					if (parent instanceof ViewGroup) {
						((ViewGroup) parent).removeView(countdownView);
					}
					addView(countdownView);
				}
			} else {
				AdReportUtil.reportInteractiveError(adItem, adPosId, 5, 2, -1);
				closeInteractiveView();
			}
		}
	}

	public void showFeedbackDefault() {
		showFeedback(false);
	}

	/**
	 * Releases the page and clears its pause, so the video resumes and the action views stop
	 * taking input.
	 */
	public void closeInteractiveView() {
		if (videoWebView != null) {
			videoWebView.release();
			videoWebView = null;
		}
		interactiveShown = false;
		webViewPaused = false;
		uiHandler.sendEmptyMessage(MSG_RESUME);
		setActionViewEnabled(false);
	}

	/**
	 * Enables the action view and allows touches on the float layer together.
	 */
	public void setActionViewEnabled(boolean enabled) {
		if (actionAdView != null) {
			actionAdView.setActionEnabled(enabled);
		}
		if (floatLayer != null) {
			floatLayer.setTouchDisabled(!enabled);
		}
	}

	@Override
	public void onVideoStart() {
		Logger.debug("MediaPlayer", "MediaPlayer onVideoStart: ");
		// The exposure poller starts with playback, and MSG_VIDEO_START notifies the listener on
		// the main looper.
		startProgressTask();
		uiHandler.sendEmptyMessage(MSG_VIDEO_START);
		if (videoEventReporter != null) {
			videoEventReporter.onVideoStart();
		}
	}

	public int getCurrentPosition() {
		if (videoView != null) {
			return videoView.getCurrentPosition();
		}
		return 0;
	}

	public int getDuration() {
		return duration;
	}

	@Override
	public void onVideoProgress(long currentPosition, long totalDuration) {
	}

	@Override
	public void onVideoPrepared() {
		Logger.debug("MediaPlayer", "MediaPlayer onVideoPrepared: ");
		Message msg = uiHandler.obtainMessage();
		msg.what = MSG_PREPARED;
		// The duration is stored before the message is handled, so the first progress tick already
		// sees it; the progress ticks start here.
		duration = videoView.getDuration();
		msg.arg1 = videoView.getCurrentPosition();
		uiHandler.sendMessage(msg);
		Handler handler = uiHandler;
		if (handler != null) {
			handler.post(progressRunnable);
		}
		if (videoEventReporter != null) {
			videoEventReporter.onVideoPrepared();
		}
	}

	@Override
	public void onVideoCompletion() {
		Logger.debug("MediaPlayer", "MediaPlayer onVideoCompletion: ");
		videoCompleted = true;
		// The countdown is brought to its end before completion is handled, even if the last tick
		// was a second earlier.
		updateCountdown(duration);
		uiHandler.removeCallbacks(progressRunnable);
		uiHandler.sendEmptyMessage(MSG_COMPLETION);
		hideFloatGif();
		if (videoEventReporter != null) {
			videoEventReporter.onVideoCompletion();
		}
	}

	@Override
	public void onVideoPause() {
		if (videoEventReporter != null) {
			videoEventReporter.onVideoPause();
		}
	}

	@Override
	public void onVideoResume() {
		// Restarts the ticks stopped by MSG_PAUSE; progressRunnable removes any pending copy
		// first.
		if (uiHandler != null) {
			uiHandler.post(progressRunnable);
		}
		if (videoEventReporter != null) {
			videoEventReporter.onVideoResume();
		}
	}

	@Override
	public void onVideoError(int what, int extra, String msg) {
		Logger.debug("MediaPlayer", "MediaPlayer onError: what=" + what + ", extra=" + extra + ", msg=" + msg);
		uiHandler.removeCallbacks(progressRunnable);
		Message message = uiHandler.obtainMessage();
		message.what = MSG_ERROR;
		message.obj = what + ":" + extra + ":" + msg;
		// Extra 99 saves the error position; what 10001 defers a restart to the next focus or
		// resumePlayback, and any other value marks a player error for the close path.
		if (extra == 99) {
			lastPosition = videoView.getErrorCurrentPosition();
			// 10001 is recoverable: playback resumes once the window is focused again
			if (what == 10001) {
				pendingPlayOnResume = true;
			} else {
				isPlayerError = true;
			}
		}
		uiHandler.sendMessage(message);
		if (videoEventReporter != null) {
			videoEventReporter.onVideoError(what, extra, msg);
		}
	}

	@Override
	public void onVideoBuffering(int percent) {
		// A non-zero buffer percent starts playback, or defers it until the window regains focus.
		if (videoView != null && percent != 0) {
			if (windowFocused) {
				videoView.start();
			} else {
				pendingPlayOnResume = true;
			}
		}
	}

	/**
	 * Stores the mute state before starting so MSG_PREPARED applies it. An empty URL or an
	 * exception while setting the path reports the error and shows the error close control, but
	 * only if a listener is set.
	 */
	public void setVideoSource(String videoUrl, String appName, String iconUrl, int duration, boolean isMuted) {
		try {
			if (!TextUtils.isEmpty(videoUrl)) {
				videoView.setAdItemData(adItem);
				videoView.setVideoPath(videoUrl, appName, iconUrl, duration);
				muted = isMuted;
				videoView.start();
			} else {
				if (playerListener != null) {
					playerListener.onVideoError("video url null");
					countdownView.setVisibility(View.VISIBLE);
					countdownView.showErrorClose();
				}
			}
		} catch (Exception e) {
			if (playerListener != null) {
				playerListener.onVideoError("setVideoPath,error:" + e.getMessage());
				countdownView.setVisibility(View.VISIBLE);
				countdownView.showErrorClose();
			}
		}
	}

	/**
	 * Places the sound button above a bottom offset: bottom margin is margin plus 30 dp and left
	 * margin is 15 dp, so the portrait widget's 214.33 dp gives about 244 dp.
	 */
	public void setMute(int margin) {
		int baseMargin = DisplayUtils.dpToPx(getContext(), 30.0f);
		int iconWidth = DisplayUtils.dpToPx(getContext(), 27.0f);
		RelativeLayout.LayoutParams soundBtnParams = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
		soundBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		soundBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		soundBtnParams.bottomMargin = margin + baseMargin;
		soundBtnParams.leftMargin = baseMargin / 2;
		soundButton.setLayoutParams(soundBtnParams);
	}

	private void updateCountdown(int playedMillis) {
		// Counts down to the shorter of the video and the reward second: a 20000 ms video with
		// rewardSecond 30 counts to 20; at 12000 ms, 8 seconds remain.
		int totalDuration = Math.min(duration / 1000, rewardSecond);
		int playedSeconds = playedMillis / 1000;
		if (playedSeconds >= totalDuration || rewardReached) {
			countdownFinished = true;
			if (rewardMode == 1) {
				if (rewardReached) {
					countdownView.setTipText(AdActionUtils.getAppIconUrl(adItem));
				} else {
					countdownView.setTipText(AdActionUtils.getPrivacyUrl(adItem));
				}
				countdownView.showSkipButton();
			} else {
				countdownView.showCloseButton();
			}
		} else {
			if (rewardMode == 1) {
				remainingSeconds = totalDuration - playedSeconds;
				if (!countdownFinished) {
					String tips = AdActionUtils.getTitle(adItem);
					countdownView.updateCountdown(totalDuration, playedSeconds, tips);
				} else if (rewardReached) {
					countdownView.setTipText(AdActionUtils.getAppIconUrl(adItem));
				} else {
					countdownView.setTipText(AdActionUtils.getPrivacyUrl(adItem));
				}
				countdownView.showSkipButton();
			} else {
				countdownView.updateCountdown(totalDuration, playedSeconds);
			}
		}
		countdownView.setVisibility(VISIBLE);
		// In mode 0, once playback passes exClickSecond (positive and below rewardSecond),
		// clickTriggered is set and the widget or highlighted video banner is shown; with 5 and 30
		// that starts at second 5, and the widget methods add the widget only once.
		if (rewardMode != 1) {
			if (adItem != null && adItem.getAdConfig() != null) {
				int exClickSecond = adItem.getAdConfig().getExClickSecond();
				if (exClickSecond < rewardSecond && exClickSecond > 0 && playedSeconds >= exClickSecond) {
					clickTriggered = true;
					int style = materialStyle;
					if (style != 2 && style != 3 && style != 103) {
						if (isLandscapeAd()) {
							addLandscapeWidget();
						} else {
							addPortraitWidget();
						}
					} else {
						showVideoBanner();
					}
				}
			}
		}
	}

	/**
	 * Closes at the current position, which the listener receives through onVideoClose.
	 */
	private void sendCloseMessage() {
		Message msg = uiHandler.obtainMessage();
		msg.what = MSG_CLOSE;
		msg.arg1 = videoView == null ? 0 : videoView.getCurrentPosition();
		uiHandler.sendMessage(msg);
	}

	/**
	 * The slide-in view is added once, when the position reaches slideInSecond (0 shows it on the
	 * first tick), one index below any float layer. Once slideOutSecond is positive and has
	 * passed, the slide-out animation starts again on each later tick.
	 */
	private void showFloatLayerIfNeeded(long currentSecond) {
		if (!slideInShown && slideInSecond <= currentSecond) {
			slideInShown = true;
			VideoAdInfoView infoView = createSlideInView(adItem, this);
			if (floatLayerShowing) {
				int indexOfChild = videoView.indexOfChild(floatLayer.getLayerView());
				if (indexOfChild > 0) {
					try {
						videoView.addView(infoView, indexOfChild - 1);
					} catch (Exception e) {
						Logger.error("VideoAdLayout", e.getMessage(), e);
					}
				}
			} else {
				videoView.addView(infoView);
			}
		} else if (slideInShown) {
			if (slideOutSecond > 0 && slideOutSecond < currentSecond) {
				animateFloatOut();
			}
		}
	}

	// Polls the player until playback has started, then reports the exposure once
	private void startProgressTask() {
		// Polls every 100 ms on the scheduler's own thread; onAdShow is called from that thread,
		// once, when the position first exceeds 0, and the poller also stops when playback ended
		// without progress.
		progressExecutor = Executors.newScheduledThreadPool(1);
		progressExecutor.scheduleAtFixedRate(new SafeRunnable() {
			@Override
			public void safelyRun() {
				int isPlaying;
				if (videoView == null) {
					isPlaying = 0;
				} else {
					isPlaying = videoView.getCurrentPosition();
				}
				Logger.debug("SafeRunnable", "checkExposureTask :isPlaying :::" + isPlaying);
				if (isPlaying > 0 || playbackEnded) {
					if (isPlaying > 0) {
						playerListener.onAdShow();
					}
					progressExecutor.shutdown();
				}
			}
		}, 0L, 100L, TimeUnit.MILLISECONDS);
	}

	/**
	 * Only stops the animated action view's animation; other action views are left as they are.
	 */
	private void showActionViewIfNeeded() {
		if (actionView instanceof AdAnimationView) {
			((AdAnimationView) actionView).cancelAnimation();
		}
	}

	/**
	 * Lays a dim layer over the ended video with one action button. A touch on the button reports
	 * onButtonClick, a touch anywhere else onOtherClick; either takes the layer away.
	 */
	public void showActionButton(String btnText, final com.vivo.mobilead.listener.PopWindowClickListener listener) {
		final FrameLayout layer = new FrameLayout(getContext());
		layer.setBackgroundColor(Color.parseColor("#99000000"));
		final TextView button = new TextView(getContext());
		button.setText(TextUtils.isEmpty(btnText) ? "\u67e5\u770b\u8be6\u60c5" : btnText);
		button.setTextColor(Color.WHITE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		button.setGravity(android.view.Gravity.CENTER);
		button.setBackgroundColor(Color.parseColor("#415FFF"));
		FrameLayout.LayoutParams buttonLP = new FrameLayout.LayoutParams(
				DisplayUtils.dpToPxByTypedValue(getContext(), 200), DisplayUtils.dpToPxByTypedValue(getContext(), 44));
		buttonLP.gravity = android.view.Gravity.CENTER;
		layer.addView(button, buttonLP);
		// One listener serves both the button and the dim layer: it keeps the down point and, on
		// up, removes the layer and reports which view was touched. Returning true consumes every
		// event so nothing below receives it.
		OnTouchListener touchListener = new OnTouchListener() {
			private int downX;
			private int downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = (int) event.getRawX();
					downY = (int) event.getRawY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					removeView(layer);
					if (listener != null) {
						if (v == button) {
							listener.onButtonClick(downX, downY, (int) event.getRawX(), (int) event.getRawY());
						} else {
							listener.onOtherClick(downX, downY, (int) event.getRawX(), (int) event.getRawY());
						}
					}
				}
				return true;
			}
		};
		button.setOnTouchListener(touchListener);
		layer.setOnTouchListener(touchListener);
		addView(layer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * While a float layer shows, the view is inserted one index below the layer so the layer stays
	 * on top; otherwise it is added last in the player.
	 */
	private void addViewAtFloatIndex(View view, RelativeLayout.LayoutParams params) {
		if (floatLayerShowing) {
			int indexOfChild = videoView.indexOfChild(floatLayer.getLayerView());
			if (indexOfChild > 0) {
				try {
					if (videoView != null) {
						RelativeLayout container = videoView;
						indexOfChild--;
						container.addView(view, indexOfChild, params);
					}
				} catch (Exception e) {
					Logger.error("VideoAdLayout", e.getMessage(), e);
				}
			}
		} else {
			videoView.addView(view, params);
		}
	}

	public int getLastCurrentPosition() {
		return mLastPlayedPosition;
	}

	public ShowAreaConfig getFloatLayerConfigInfo() {
		return floatLayerConfig;
	}

	/**
	 * App store callbacks for this ad grant the reward when the status matches the configured
	 * behavior: status 1 with 20, 2 with 30, 3 with 40.
	 */
	@Override
	public void onAppStoreNotifyData(AppStoreNotifyData payload) {
		if (adItem != null && payload != null && payload.getStatusCallbackId() != null && payload.getStatusCallbackId().equals(adItem.getAdId())) {
			if (adItem != null && adItem.getAdConfig() != null && adItem.getAdConfig().getStoreAwardConfigs() != null
					&& adItem.getAdConfig().getStoreAwardConfigs().size() > 0) {
				StoreAwardConfig storeAwardConfig = adItem.getAdConfig().getStoreAwardConfigs().get(0);
				if (storeAwardConfig != null) {
					int behavior = storeAwardConfig.getRewardBehavior();
					int action = payload.getStatus();
					if (action == 1) {
						if (behavior == 20) {
							showRewardReached();
						}
					} else if (action == 2) {
						if (behavior == 30) {
							showRewardReached();
						}
					} else if (action == 3 && behavior == 40) {
						showRewardReached();
					}
				}
			}
		}
	}

	/**
	 * Behavior 20, 30 or 40 waits for an app store callback and also grants after delaySecond when
	 * that is positive. Behavior 10 grants at once, but only for click area 2 or 101.
	 */
	private void handleStoreAward(int clickArea) {
		if (adItem.getAdConfig().getStoreAwardConfigs() != null && adItem.getAdConfig().getStoreAwardConfigs().size() > 0) {
			StoreAwardConfig storeAwardConfig = adItem.getAdConfig().getStoreAwardConfigs().get(0);
			if (storeAwardConfig != null) {
				int behavior = storeAwardConfig.getRewardBehavior();
				if (behavior != 10) {
					// the reward is granted when the app store reports back, or after the delay
					if (behavior == 20 || behavior == 30 || behavior == 40) {
						DeepLinkManager.getInstance().addListener(adItem.getAdId(), this);
						if (storeAwardConfig.getDelaySecond() > 0) {
							postDelayed(new SafeRunnable() {
								@Override
								public void safelyRun() {
									showRewardReached();
								}
							}, storeAwardConfig.getDelaySecond() * 1000);
						}
					}
				} else if (clickArea == 101 || clickArea == 2) {
					showRewardReached();
				}
			}
		}
	}

	/**
	 * Mode 1 only: shows the reward text once granted, the completion text after the video ends,
	 * or hides the tip.
	 */
	private void updateRewardText(int mode) {
		if (mode == 1 && rewardView != null) {
			if (rewardReached) {
				rewardView.showRewardTip();
				rewardView.setRewardText(AdActionUtils.getAppIconUrl(adItem));
			} else if (videoCompleted) {
				rewardView.showRewardTip();
				rewardView.setRewardText(AdActionUtils.getPrivacyUrl(adItem));
			} else {
				rewardView.hideRewardTip();
				rewardView.setRewardText("");
			}
		}
	}

	public VideoPlayer getVideoView() {
		return videoView;
	}

	private void hideCloseBar() {
		// The countdown is hidden only while the reward card is visible.
		if (rewardView != null && rewardView.getView().getVisibility() == VISIBLE) {
			if (countdownView != null) {
				countdownView.setVisibility(GONE);
			}
		}
	}

	@Override
	public void onWidgetAction(int clickArea, double mDownDuration, View v, int touchRawX, int touchRawY, int touchX, int touchY) {
		reportSlide(AdClickComplianceUtil.checkBit7(adItem), AdTypeChecker.isAdType7(adItem), 3);
	}

	@Override
	public void onShake(double mDownDuration, double mElasticDuration) {
	}

	/**
	 * Host callbacks. Click area 1 is a background tap, 2 a button, 3 the player or an action
	 * view; the scene string is 1 during the video and 3 on the reward card.
	 */
	public interface VideoPlayerListener {
		void onClose();

		void onVideoStart(int position);

		void onPositionClick(int rawX, int rawY, int x, int y, String scene, int sceneType, int clickArea, boolean clickFlag, String extra,
				double shakeX, double shakeY, AdEventModel.ClickType clickType);

		void onViewClick(View view, int rawX, int rawY, int x, int y, String scene, int sceneType, int clickArea, boolean clickFlag,
				boolean fiveElementClick, String extra, AdEventModel.ClickType clickType);

		void onVideoError(String message);

		void onAdShow();

		void onVideoClose(int position);

		void onErrorClose();

		void onVideoCompletion(int duration);

		void onRewardVerify();
	}
}
