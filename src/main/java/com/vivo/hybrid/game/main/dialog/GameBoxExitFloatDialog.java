/*
 * Shows an exit dialog that lists box ads from the BoxExitFloatManager singleton in a grid, and
 * routes each way out of the dialog to the title bar presenter, the manager and
 * BoxExitFloatReporter. onInflate picks the dialog and item layouts from the manager's style value
 * and the orientation, setWindow sizes the window, and initView binds the ads and wires the close,
 * confirm, cancel, back and cancel-listener paths, so itemLayoutId must be set before initView
 * reads it. show registers the dialog and reports the listed ads; dismiss unregisters it and asks
 * the manager to fetch the next ad. dispatchTouchEvent stores touch positions and
 * onWindowFocusChanged stores the grid bounds in shared fields, so an item click can pass the last
 * lift-off event to the manager.
 */
package com.vivo.hybrid.game.main.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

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
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.view.os.GameOsButton;
import com.vivo.logging.LogUtils;
import com.vivo.mobilead.unified.boxexitfloat.UnifiedVivoBoxExitFloatResponse;

import java.util.List;

public class GameBoxExitFloatDialog extends AbstractGameCommonDialog {

    private static final String TAG = "GameBoxExitFloatDialog";

    private PrimaryRecyclerView recyclerView;
    private List<UnifiedVivoBoxExitFloatResponse> boxList;
    /**
     * Item layout chosen in onInflate and handed to the presenter in initView; it is zero until
     * onInflate has run.
     */
    private int itemLayoutId;
    private QuickGamePagePresenter titleBarView;
    /**
     * Passed unchanged to titleBarView.onRiskState when the user leaves through the cancel button
     * or the back key.
     */
    private boolean titleBarFlag;
    /**
     * When true, inverts the skin choice that onInflate derives from the manager's style value.
     */
    private boolean reverseStyle;
    private boolean nestedStyle;

    /**
     * Approximate on-screen bounds of the grid in pixels, set in onWindowFocusChanged;
     * dispatchTouchEvent treats a left or top of zero as not yet measured.
     */
    private int recyclerLeft, recyclerTop, recyclerRight, recyclerBottom;
    /**
     * Copy of the most recent qualifying ACTION_UP event, handed to the manager on item clicks;
     * null until a lift-off has been seen.
     */
    private MotionEvent lastTouchEvent;
    /**
     * Limits exposeFloatAds to the first focus change, although the bounds are recomputed on every
     * focus change.
     */
    private boolean locationReported;

    public GameBoxExitFloatDialog(Activity activity, boolean reverseStyle, String pkgName, boolean titleBarFlag, QuickGamePagePresenter titleBarView) {
        super(activity, pkgName, R.style.GameCenterDialogAlphaStyle);
        this.titleBarView = titleBarView;
        this.titleBarFlag = titleBarFlag;
        this.nestedStyle = BoxExitFloatManager.getInstance().isNested();
        this.reverseStyle = reverseStyle;
    }

    @Override
    protected void onInflate() {
        int type = BoxExitFloatManager.getInstance().getBoxExitStyle();
        boolean skinEnabled = type == 1;
        // Style 1 means skinned layouts and reverseStyle flips that choice: style 1 with
        // reverseStyle true gives the noskin layouts, and style 0 with reverseStyle true gives the
        // skinned ones.
        skinEnabled = (reverseStyle) ? !skinEnabled : skinEnabled;
        boolean landscape = mIsLand;
        // Landscape uses the _landscape_8 pair and portrait the _9 pair, and both the frame and
        // the item layout come from the same skin flag.
        if (landscape) {
            mView = getLayoutInflater().inflate(
                    skinEnabled ? R.layout.game_box_exit_float_dialog_landscape_8 : R.layout.game_box_exit_float_dialog_landscape_8_noskin, null);
            itemLayoutId = skinEnabled ? R.layout.game_box_exit_float_item_landscape_8 : R.layout.game_box_exit_float_item_landscape_8_noskin;
        } else {
            mView = getLayoutInflater().inflate(
                    skinEnabled ? R.layout.game_box_exit_float_dialog_9 : R.layout.game_box_exit_float_dialog_9_noskin, null);
            itemLayoutId = skinEnabled ? R.layout.game_box_exit_float_item_9 : R.layout.game_box_exit_float_item_9_noskin;
        }
    }

    @Override
    protected void setWindow() {
        // A touch outside cancels the dialog, which reaches the OnCancelListener set in initView
        // and reports close value "2".
        setCanceledOnTouchOutside(true);
        final Window window = getWindow();
        // Without a window, none of the sizing, animation or system-level settings below can be
        // applied, so they are all skipped.
        if (window == null) {
            return;
        }
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Once setAttributes runs, these width and height values replace the MATCH_PARENT layout
        // set above: landscape fills the height and wraps the width, and portrait fills the width
        // and wraps the height.
        final LayoutParams params = getWindow().getAttributes();
        if (mIsLand) {
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.MATCH_PARENT;
        } else {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
        }
        params.gravity = Gravity.CENTER;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // extend into the short-edge display cutout
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.GameCenterDialogAlphaStyle);
        AbstractHybridFeature.setWindowAsSystemLevel(window);
    }

    @Override
    protected void initView() {
        GameOsButton confirmBtn = mView.findViewById(R.id.box_float_confirm);
        GameOsButton cancelBtn = mView.findViewById(R.id.box_float_cancel);
        View closeBtn = mView.findViewById(R.id.box_float_close);
        recyclerView = mView.findViewById(R.id.box_float_recyclerView);

        if (mView != null) {
            // The title view is optional in these layouts, so its font is limited only when it is
            // present.
            TextView btnText = mView.findViewById(R.id.font_75s_title);
            if (btnText != null) {
                FontSizeUtils.limitFontSize(mActivity, btnText, 3);
            }
        }
        FontSizeUtils.limitFontSize(mActivity, confirmBtn.getButtonTextView(), 3);
        FontSizeUtils.limitFontSize(mActivity, cancelBtn.getButtonTextView(), 3);
        // A null or empty list leaves the grid unbound, but the button handlers below are still
        // wired.
        boxList = BoxExitFloatManager.getInstance().getResponses();
        if (boxList != null && boxList.size() > 0) {
            if (mIsLand) {
                // Landscape shows at most eight ads; subList returns a view of the manager's list,
                // and this trimmed list is what show later reports as exposed.
                boxList = boxList.subList(0, Math.min(8, boxList.size()));
            }
            int type = BoxExitFloatManager.getInstance().getBoxExitStyle();
            // Grid columns are 3 when the style is 0 or the screen is portrait, and 4 otherwise;
            // for example, style 1 in landscape gives 4 columns for up to 8 ads, which makes two
            // rows.
            int spanCount = (type == 0 || !mIsLand) ? 3 : 4;
            BoxExitFloatPresenter recommendListPresenter = new BoxExitFloatPresenter(mView,
                    mActivity, mPkgName, spanCount, itemLayoutId, new PresenterAdapter.OnItemClickListener<UnifiedVivoBoxExitFloatResponse>() {
                @Override
                public void onItemClick(View view, UnifiedVivoBoxExitFloatResponse item, int position) {
                    handleItemClick(view, item, position);
                }

                // Clicks are ignored once the activity is finishing or destroyed; otherwise the
                // manager receives the stored touch copy with the item and its position, and the
                // reporter gets the item's package name and the position.
                public void handleItemClick(View view, UnifiedVivoBoxExitFloatResponse item, int position) {
                    if (isActivityFinished()) {
                        return;
                    }
                    BoxExitFloatManager.getInstance().onItemClick(mActivity, mPkgName, lastTouchEvent, item, position);
                    BoxExitFloatReporter.reportExpose(mActivity, mPkgName, GameRuntime.getInstance().getStartSource(), item.getPkgName(), position);
                }
            });
            recommendListPresenter.bindResponses(boxList);
        }
        if (closeBtn != null) {
            // Close dismisses the dialog, which also unregisters it and prefetches the next ad,
            // then finishes the title bar and reports close value "0".
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isActivityFinished()) {
                        return;
                    }
                    dismiss();
                    if (titleBarView != null) {
                        titleBarView.onFinish();
                    }
                    BoxExitFloatReporter.reportClose(mActivity, mPkgName, GameRuntime.getInstance().getStartSource(), "0");
                }
            });
        }
        if (confirmBtn != null) {
            confirmBtn.setText(getContext().getResources().getString(R.string.dlg_box_ad_find_more));
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isActivityFinished()) {
                        return;
                    }
                    dismiss();
                    if (titleBarView != null) {
                        titleBarView.onFinish();
                    }

                    String type = "game_box_" + BoxExitFloatManager.getInstance().getPopType();
                    // The tag is "game_box_" plus the manager's pop type; if gotoMiniGameCenterUri
                    // returns false, gotoQuickGameCenter is tried with the same tag.
                    if (!GameStartHelper.gotoMiniGameCenterUri(mActivity, "main", "com.vivo.hybrid", type)) {
                        GameStartHelper.gotoQuickGameCenter(mActivity, "index", "com.vivo.hybrid", type);
                    }
                    BoxExitFloatReporter.reportShow(mActivity, mPkgName, GameRuntime.getInstance().getStartSource());
                }
            });
        }

        if (cancelBtn != null) {
            // Cancel and back share one exit path: after dismissing, the title bar is finished and
            // given the risk state, other games are killed and the back report is sent with "1"
            // here and "0" for the back key; every step after dismiss depends on titleBarView
            // being non-null.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isActivityFinished()) {
                        return;
                    }
                    dismiss();
                    if (titleBarView != null) {
                        titleBarView.onFinish();
                        titleBarView.onRiskState(titleBarFlag);
                        BoxExitFloatManager.getInstance().killOtherGames(mActivity, mPkgName);
                        BoxExitFloatReporter.reportBack(mActivity, mPkgName, GameRuntime.getInstance().getStartSource(), "1");
                    }
                }
            });
        }
        // Runs the same steps as the cancel button, differing only in the report value "0".
        setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                if (isActivityFinished()) {
                    return;
                }
                dismiss();
                if (titleBarView != null) {
                    titleBarView.onFinish();
                    titleBarView.onRiskState(titleBarFlag);
                    BoxExitFloatManager.getInstance().killOtherGames(mActivity, mPkgName);
                    BoxExitFloatReporter.reportBack(mActivity, mPkgName, GameRuntime.getInstance().getStartSource(), "0");
                }
            }
        });
        // On a cancel, such as an outside touch, only the close report with value "2" is sent
        // here.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isActivityFinished()) {
                    return;
                }
                BoxExitFloatReporter.reportClose(mActivity, mPkgName,
                        GameRuntime.getInstance().getStartSource(), "2");
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Until the grid bounds are measured (left or top still zero), every lift-off is
            // recorded; after that, only lift-offs whose raw screen position falls inside the
            // bounds replace the stored event, so taps on buttons outside the grid do not
            // overwrite it. A grid that really sits at x 0 or y 0 is therefore treated as
            // unmeasured.
            if (recyclerLeft == 0 || recyclerTop == 0) {
                // obtain makes a copy that stays usable after dispatch, because the framework may
                // reuse the event it passed in.
                this.lastTouchEvent = MotionEvent.obtain(ev);
            }
            if (recyclerLeft != 0 && recyclerTop != 0
                    && ev.getRawX() >= (float)recyclerLeft && ev.getRawX() <= (float)recyclerRight
                    && ev.getRawY() >= (float)recyclerTop && ev.getRawY() <= (float)recyclerBottom) {
                LogUtils.logInfo(TAG, "dispatchTouchEvent getRawX:" + ev.getRawX() + " getRawY:" + ev.getRawY());
                this.lastTouchEvent = MotionEvent.obtain(ev);
            }
        }
        // The event is always passed on, so recording it never consumes a touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void show() {
        // super.show runs before the activity check, so the dialog still appears, but registration
        // and the exposure report are skipped when the activity is gone.
        super.show();
        if (isActivityFinished()) {
            return;
        }
        GameDialogRegisterManager.getInstance().registerDialog(this);
        BoxExitFloatReporter.reportExposeList(mActivity, mPkgName, GameRuntime.getInstance().getStartSource(), boxList);
    }

    @Override
    public void dismiss() {
        // The dismissal always happens; unregistering and fetching the next ad for this package
        // follow only while the activity is alive, so each live dismissal preloads the next box
        // ad.
        super.dismiss();
        if (isActivityFinished()) {
            return;
        }
        GameDialogRegisterManager.getInstance().unRegisterDialog(this);
        BoxExitFloatManager.getInstance().fetchBoxExitFloatAd(mActivity, mPkgName);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isActivityFinished()) {
            return;
        }
        // The bounds are the grid's screen location plus a fixed box of 261 dp by 300 dp, not its
        // measured size; for example, at location (100, 400) with 3 px per dp, right is 100 + 783
        // = 883 and bottom is 400 + 900 = 1300.
        if (recyclerView != null) {
            int[] location = new int[2];
            recyclerView.getLocationOnScreen(location);
            recyclerLeft = location[0];
            recyclerTop = location[1];
            recyclerRight = recyclerLeft + DisplayUtil.dp2px(mActivity, 261);
            recyclerBottom = recyclerTop + DisplayUtil.dp2px(mActivity, 300);
            LogUtils.logInfo(TAG, "mRecyclerView mLTX:" + recyclerLeft + " mLTY:" + recyclerTop + " mRBX:" + recyclerRight + " mRBY:" + recyclerBottom);
        }
        // Runs once per dialog, using whatever left and top are known at the first focus change;
        // both stay zero if recyclerView is null.
        if (!locationReported) {
            BoxExitFloatManager.getInstance().exposeFloatAds(mActivity, recyclerLeft, recyclerTop, "landscape".equals(mOrientation));
            locationReported = true;
        }
    }

    /**
     * True when there is no activity or it is finishing or destroyed; each handler checks this
     * first so that none of them acts on a dead activity.
     */
    private boolean isActivityFinished() {
        if (mActivity == null
                || mActivity.isFinishing()
                || mActivity.isDestroyed()) {
            return true;
        }
        return false;
    }
}
