/*
 * Exit dialog that lists up to six box-exit-float ad items taken from BoxExitFloatManager, with
 * close, confirm and cancel buttons and a back-key handler. The window layout depends on
 * orientation and on isVivoPad. On each window focus change the list's screen bounds are measured.
 * dispatchTouchEvent then keeps a copy of the last touch-up inside those bounds, and the item
 * click handler passes that event to the manager. show registers the dialog and reports exposure
 * of the list; dismiss unregisters it and asks the manager to fetch ads again. Each exit path
 * reports its own close or back code.
 */
package com.vivo.hybrid.game.main.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.torviria.core.shape.PressEffectUtils;
import com.vivo.hybrid.common.base2.PresenterAdapter;
import com.vivo.hybrid.common.base2.PrimaryRecyclerView;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.exit.boxfloat.BoxExitFloatManager;
import com.vivo.hybrid.game.main.exit.boxfloat.BoxExitFloatPresenter;
import com.vivo.hybrid.game.main.exit.boxfloat.BoxExitFloatReporter;
import com.vivo.hybrid.game.main.titlebar.QuickGamePagePresenter;
import com.vivo.hybrid.game.runtime.dialog.adapter.OnBackPressedListener;
import com.vivo.hybrid.game.runtime.dialog.manager.GameDialogRegisterManager;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameCommonDialog;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.logging.LogUtils;
import com.vivo.mobilead.unified.boxexitfloat.UnifiedVivoBoxExitFloatResponse;

import java.util.List;

@Deprecated
public class BoxExitFloatDialog extends AbstractGameCommonDialog {
    /**
     * Copy of a touch-up event handed to the manager on item click; null until a qualifying
     * touch-up is seen.
     */
    private MotionEvent lastTouchEvent;
    private PrimaryRecyclerView recyclerView;
    /**
     * Screen rectangle of the list in pixels, set in onWindowFocusChanged; a left or top of 0 is
     * treated as not yet measured.
     */
    private int recyclerLeft;
    private int recyclerTop;
    private int recyclerRight;
    private int recyclerBottom;
    private QuickGamePagePresenter titleBar;
    /**
     * Handed back to titleBar.onRiskState when the user leaves through cancel or back.
     */
    private boolean titleBarFlag;

    /**
     * Ads shown in the list, trimmed to six in initView and reported as exposed in show.
     */
    private List<UnifiedVivoBoxExitFloatResponse> responses;
    /**
     * Limits exposeFloatAds to the first focus change.
     */
    private boolean locationReported;
    /**
     * Item layout matching the dialog layout picked in onInflate; initView passes it to the
     * presenter.
     */
    private int itemLayout;
    /**
     * Read once at construction; it decides the confirm label and whether confirm opens a game
     * center.
     */
    private boolean gameBoxEnabled;

    public BoxExitFloatDialog(Activity activity, String title, String packageName, boolean titleBarFlag, QuickGamePagePresenter titleBar) {
        super(activity, packageName, R.style.GameBottomDialogStyle);
        this.titleBar = titleBar;
        this.titleBarFlag = titleBarFlag;
        gameBoxEnabled = BoxExitFloatManager.getInstance().isNested();
    }

    @Override
    protected void onInflate() {
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_box_exit_float_dialog_landscape, null);
            itemLayout = R.layout.game_box_exit_float_item_landscape;
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_box_exit_float_dialog, null);
            itemLayout = R.layout.game_box_exit_float_item;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window settings are applied after the base onCreate has run.
        super.onCreate(savedInstanceState);
        setWindow();
    }

    @Override
    protected void setWindow() {

        if (mIsLand && !GameScreenUtils.isVivoPad()) {
            setCanceledOnTouchOutside(true);
            Window window = getWindow();
            if (null != window) {
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.gravity = Gravity.CENTER;
                // The cutout mode field exists only from API 28, hence the version check;
                // short-edges lets the window extend into the cutout area.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                getWindow().setAttributes(layoutParams);
                AbstractHybridFeature.setWindowAsSystemLevel(window);
            }
        } else {
            Window window = getWindow();
            AbstractHybridFeature.setWindowAsSystemLevel(getWindow());
            if (null != window) {
                // On pads the setAttributes call below replaces this width and height with its own
                // values.
                if (GameScreenUtils.isVivoPad() && !mIsLand) {
                    getWindow().setLayout(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                } else {
                    getWindow().setLayout(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT);
                }
                getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Pan mode keeps the soft keyboard from resizing the window when the real-name
                // state is active.
                if (mIsRealName) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
                if (GameScreenUtils.isVivoPad()) {
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    if (GameScreenUtils.isVivoPad() && !mIsLand) {
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    } else {
                        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    }
                    layoutParams.gravity = Gravity.CENTER;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    }
                    getWindow().setAttributes(layoutParams);
                    getWindow().setWindowAnimations(com.vivo.hybrid.game.runtime.R.style.GamePadDialogStyle);
                } else {
                    // Bottom padding lifts the bottom-anchored window 28 dp off the screen edge.
                    getWindow().getDecorView().setPadding(0, 0, 0, DisplayUtil.dp2px(mActivity, 28));
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    if (mIsLand) {
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        }
                        getWindow().setAttributes(layoutParams);
                        getWindow().setWindowAnimations(com.vivo.hybrid.game.runtime.R.style.ShortcutDialogLandscapeAnimationStyle);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        }
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutParams.gravity = Gravity.BOTTOM;
                        getWindow().setAttributes(layoutParams);
                        getWindow().setWindowAnimations(com.vivo.hybrid.game.runtime.R.style.GameDialogAnimationStyle);
                    }
                }
            }
        }
    }

    @Override
    protected void initView() {
        Button confirm = (Button) mView.findViewById(R.id.box_float_confirm);
        Button cancel = (Button) mView.findViewById(R.id.box_float_cancel);
        ImageView close = (ImageView) mView.findViewById(R.id.box_float_close);
        // Close, confirm and cancel are null-checked below before wiring, since a layout may omit
        // them.
        recyclerView = (PrimaryRecyclerView) mView.findViewById(R.id.box_float_recyclerView);

        PressEffectUtils.setPressEffect(confirm, 2);
        PressEffectUtils.setPressEffect(cancel, 2);
        FontSizeUtils.limitFontSize(mActivity, confirm, 3);
        FontSizeUtils.limitFontSize(mActivity, cancel, 3);

        responses = BoxExitFloatManager.getInstance().getResponses();
        if (null != responses && responses.size() > 0) {
            // Longer lists are cut to the first six; for example, nine responses show items 0 to
            // 5. A null or empty list creates no presenter.
            if (responses.size() > 6) {
                responses = responses.subList(0, 6);
            }
            new BoxExitFloatPresenter(mView, mActivity, mPkgName, 3, itemLayout, new PresenterAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, Object data, int position) {
                    handleItemClick(view, (UnifiedVivoBoxExitFloatResponse) data, position);
                }

                public void handleItemClick(View view, UnifiedVivoBoxExitFloatResponse item, int position) {
                    // Every handler returns early once the activity is null, finishing or
                    // destroyed, so no navigation or reporting runs against a dead activity.
                    if (isActivityGone()) return;
                    // lastTouchEvent may be null or an earlier event if this tap fell outside the
                    // measured rectangle.
                    BoxExitFloatManager.getInstance().onItemClick(mActivity, mPkgName, lastTouchEvent, item, position);
                    BoxExitFloatReporter.reportExpose(mActivity, mPkgName, GameRuntime.getInstance().getStartSource(), item.getPkgName(), position);
                }
            }).bindResponses(responses);
        }

        if (null != close) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isActivityGone()) return;
                    dismiss();
                    if (titleBar != null) {
                        titleBar.onFinish();
                    }
                    // Close button path: dismiss, finish the title bar, report close code "0".
                    BoxExitFloatReporter.reportClose(mActivity, mPkgName, GameRuntime.getInstance().getStartSource(), "0");
                }
            });
        }
        if (confirm != null) {
            confirm.setText(getContext().getResources().getString(gameBoxEnabled ? R.string.game_box_exit_dialog_msg_2 : R.string.game_box_exit_dialog_msg_1));
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isActivityGone()) return;
                    dismiss();
                    if (titleBar != null) {
                        titleBar.onFinish();
                    }
                    // With the game box enabled, confirm opens a game center and reports a show
                    // event; otherwise it only reports close code "1".
                    if (gameBoxEnabled) {
                        // A false result from the mini game center jump falls back to the quick
                        // game center.
                        if (!GameStartHelper.gotoMiniGameCenterUri(mActivity, "main", "com.vivo.hybrid", "game_box")) {
                            GameStartHelper.gotoQuickGameCenter(mActivity, "index", "com.vivo.hybrid", "game_box");
                        }
                        BoxExitFloatReporter.reportShow(mActivity, mPkgName, GameRuntime.getInstance().getStartSource());
                    } else {
                        BoxExitFloatReporter.reportClose(mActivity, mPkgName, GameRuntime.getInstance().getStartSource(), "1");
                    }
                }
            });
        }
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isActivityGone()) return;
                    dismiss();
                    // Only when a title bar exists does cancel finish it, restore its risk state,
                    // kill other games and report back code "1"; without one, cancel only
                    // dismisses.
                    if (titleBar != null) {
                        titleBar.onFinish();
                        titleBar.onRiskState(titleBarFlag);
                        BoxExitFloatManager.getInstance().killOtherGames(mActivity, mPkgName);
                        BoxExitFloatReporter.reportBack(mActivity, mPkgName, GameRuntime.getInstance().getStartSource(), "1");
                    }

                }
            });
        }
        setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                // Same steps as the cancel button, but it reports back code "0".
                if (isActivityGone()) return;
                dismiss();
                if (titleBar != null) {
                    titleBar.onFinish();
                    titleBar.onRiskState(titleBarFlag);
                    BoxExitFloatManager.getInstance().killOtherGames(mActivity, mPkgName);
                    BoxExitFloatReporter.reportBack(mActivity, mPkgName, GameRuntime.getInstance().getStartSource(), "0");
                }
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Fires only when the dialog is canceled, such as by an outside touch in landscape
                // non-pad mode; the buttons call dismiss, which does not reach this listener.
                if (isActivityGone()) return;
                BoxExitFloatReporter.reportClose(mActivity, mPkgName, GameRuntime.getInstance().getStartSource(), "2");
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only touch-up events are recorded. MotionEvent.obtain makes a copy because the
        // dispatched event is recycled after dispatch.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Before the list has been measured, every touch-up is stored.
            if (recyclerLeft == 0 || recyclerTop == 0) {
                lastTouchEvent = MotionEvent.obtain(event);
            }
            // Raw coordinates are used because the bounds come from getLocationOnScreen. For
            // example, with left=100 and top=400, a touch-up at raw (150, 500) lies inside,
            // provided the right and bottom edges reach past it.
            if (0 != recyclerLeft && 0 != recyclerTop && event.getRawX() >= recyclerLeft && event.getRawX() <= recyclerRight && event.getRawY() >= recyclerTop && event.getRawY() <= recyclerBottom) {
                LogUtils.logInfo("GameBoxExitFloatDialog", "dispatchTouchEvent getRawX:" + event.getRawX() + " getRawY:" + event.getRawY());
                lastTouchEvent = MotionEvent.obtain(event);
            }
        }
        return super.dispatchTouchEvent(event);
    }


    @Override
    public void show() {
        // The base show runs first; registration and the list exposure report happen only while
        // the activity is alive.
        super.show();
        if (isActivityGone()) return;
        GameDialogRegisterManager.getInstance().registerDialog(this);
        BoxExitFloatReporter.reportExposeList(mActivity, mPkgName, GameRuntime.getInstance().getStartSource(), responses);
    }

    @Override
    public void dismiss() {
        // After the base dismiss, the dialog is unregistered and the manager is asked to fetch ads
        // for this package again.
        super.dismiss();
        if (isActivityGone()) return;
        GameDialogRegisterManager.getInstance().unRegisterDialog(this);
        BoxExitFloatManager.getInstance().fetchBoxExitFloatAd(mActivity, mPkgName);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isActivityGone()) return;
        if (null != recyclerView) {
            int[] location = new int[2];
            recyclerView.getLocationOnScreen(location);
            recyclerLeft = location[0];
            recyclerTop = location[1];
            recyclerRight = recyclerLeft + DisplayUtil.dp2px(mActivity, 87 * 3);
            recyclerBottom = recyclerTop + DisplayUtil.dp2px(mActivity, 300);
            LogUtils.logInfo("GameBoxExitFloatDialog", "mRecyclerView mLTX:" + recyclerLeft + " mLTY:" + recyclerTop
                    + " mRBX:" + recyclerRight + " mRBY:" + recyclerBottom);
        }
        // Ad exposure uses the first measured origin. If recyclerView is missing, it is reported
        // at 0,0, and the landscape flag comes from mOrientation.
        if (!locationReported) {
            BoxExitFloatManager.getInstance().exposeFloatAds(mActivity, recyclerLeft, recyclerTop, "landscape".equals(mOrientation));
            locationReported = true;
        }
    }

    /**
     * Treats a null, finishing or destroyed activity as gone.
     */
    private boolean isActivityGone() {
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }
}
