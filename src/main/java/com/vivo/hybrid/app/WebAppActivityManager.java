/*
 * Connects a host Activity's lifecycle to a WebHybridManager and a WebRootView, and keeps focused
 * text fields visible above the soft keyboard. The constructor creates the manager, sets
 * resize-on-keyboard mode, binds the custom keyboard singleton and registers a global-layout
 * listener. onStop detaches that listener and onStart attaches it again. onPackageReady builds the
 * root view and bridge that the other methods use, and onDestroy tears them down and nulls them so
 * later calls only log. The layout listener, the custom keyboard callbacks and handleTouchEvent
 * share several keyboard flags and move content through scrollWebViewTo on the top page view.
 */
package com.vivo.hybrid.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vivo.hybrid.log.Logger;

import org.brivirel.bridge.RouteRequest;
import org.brivirel.bridge.SimpleHostLifecycleListener;
import org.brivirel.webviewapp.util.DebugPrefs;
import org.brivirel.webviewapp.R;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.component.edit.WebEditText;
import org.brivirel.webviewapp.component.edit.customkeyboard.WebAppCustomKeyboard;
import org.brivirel.webviewapp.component.input.Input;
import org.brivirel.webviewapp.component.textarea.TextArea;
import org.brivirel.webviewapp.view.PageView;
import org.brivirel.webviewapp.view.WebRootView;
import org.json.JSONObject;

public class WebAppActivityManager {
    private Activity activity;
    /**
     * Created in onPackageReady from the root view and the manager. It is null before that call
     * and after onDestroy.
     */
    private org.brivirel.webviewapp.bridge.a.WebAppHybridView hybridBridge;
    /**
     * Created in the constructor and set to null by onDestroy, which is why every use checks for
     * null.
     */
    protected WebHybridManager hybridManager;
    /**
     * Null until onPackageReady, replaced on each later call, and cleared by onDestroy. The
     * keyboard code skips its work while this is null.
     */
    private WebRootView rootView;
    /**
     * Created with no Looper argument, so the delayed keyboard runnables run on the thread that
     * constructed this manager.
     */
    private Handler handler;
    private TextView doneTextView;
    /**
     * Non-null only after the confirm bar has been shown. dismissKeyboardTopView clears it
     * together with doneTextView.
     */
    private PopupWindow popupWindow;
    /**
     * Set true whenever the layout listener sees the keyboard. Set false when handleTouchEvent has
     * already cleared focus, so the keyboard-closed branch does not clear it again.
     */
    private boolean restoreFocus = true;
    /**
     * True from the layout pass that first sees the keyboard until the pass that sees it gone, so
     * the closing branch runs once per close.
     */
    private boolean keyboardVisible = false;
    /**
     * Holds the last isAdjustPosition() read from a focused Input or TextArea; any other kind of
     * field reuses the previous value. Scrolling happens only while this is true.
     */
    private boolean adjustPosition = true;
    private KeyboardLayoutListener layoutListener;
    /**
     * Keeps onStart from adding the listener a second time, since the constructor already attached
     * it.
     */
    private boolean listenerAttached = false;
    /**
     * Set by the delayed work in the custom keyboard's onShown. onHidden scrolls back and clears
     * focus only when this is set.
     */
    private boolean selfKeyboardShown = false;

    /**
     * The last orientation seen. onConfigurationChanged compares against it so that onResize fires
     * only on an actual change.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    public WebAppActivityManager(Activity activity, String packageName) {
        this.activity = activity;
        handler = new Handler();

        hybridManager = new WebHybridManager(this.activity, packageName);
        // ADJUST_RESIZE shrinks the window's visible frame when the system keyboard opens, and
        // that shrinkage is the gap KeyboardLayoutListener measures.
        this.activity
                .getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
                );
        // Binds the singleton custom keyboard to this activity before any field can request it.
        setupCustomKeyboard(activity);
        layoutListener = new KeyboardLayoutListener();
        // Marked as attached here so the first onStart does not register the listener again.
        listenerAttached = true;
        activity.getWindow()
                .getDecorView()
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutListener);
    }

    public org.brivirel.webviewapp.bridge.a.WebAppHybridView getBridge() {
        return hybridBridge;
    }

    public void onCreate(Bundle savedInstanceState) {
        // Records the starting orientation, so the first configuration change compares against the
        // real value rather than the portrait default.
        orientation = activity.getResources().getConfiguration().orientation;
        if (hybridManager != null) {
            hybridManager.handleCreate();
        } else {
            Logger.error("WebAppActivityManager", "onCreate mwhm is null!");
        }
    }
    public void onStart() {
        if (hybridManager != null) {
            hybridManager.onStart();
        } else {
            Logger.error("WebAppActivityManager", "onStart mwhm is null!");
        }
        // Registers again the listener that onStop removed. The flag stops the first start after
        // construction from adding it twice.
        if (!listenerAttached) {
            activity.getWindow()
                    .getDecorView()
                    .getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            layoutListener
                    );
            listenerAttached = true;
        }
    }

    public void onResume() {
        if (hybridManager != null) {
            hybridManager.onResume();
        } else {
            Logger.error("WebAppActivityManager", "onResume mwhm is null!");
        }
        if (rootView != null) {
            rootView.onResume();
        } else {
            Logger.info("WebAppActivityManager", "onResume no WebRootView");
        }
    }

    /**
     * hybridManager.onPause() runs only when a root view exists.
     */
    public void onPause() {
        if (rootView != null) {
            if (hybridManager != null) {
                hybridManager.onPause();
            } else {
                Logger.error("WebAppActivityManager", "onPause mwhm is null!");
            }
            rootView.onPause();
        } else {
            Logger.info("WebAppActivityManager", "onPause no WebRootView");
        }
    }

    public void onStop() {
        // Removing the listener stops keyboard measurement while the activity is stopped. Clearing
        // the flag lets onStart add it back.
        activity.getWindow()
                .getDecorView()
                .getViewTreeObserver()
                .removeOnGlobalLayoutListener(layoutListener);
        listenerAttached = false;
        if (hybridManager != null) {
            hybridManager.onStop();
        } else {
            Logger.error("WebAppActivityManager", "onStop mwhm is null!");
        }
    }

    public void onNewIntent(Intent intent) {
        if (hybridManager != null) {
            hybridManager.onNewIntent(intent);
        } else {
            Logger.error("WebAppActivityManager", "onNewIntent mwhm is null!");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (hybridManager != null) {
            hybridManager.onActivityResult(requestCode, resultCode, intent);
        } else {
            Logger.error("WebAppActivityManager", "onActivityResult mwhm is null!");
        }
    }

    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (hybridManager != null) {
            hybridManager.handleRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            Logger.error("WebAppActivityManager", "onRequestPermissionsResult mwhm is null!");
        }
    }

    public void onDestroy() {
        // The confirm bar is anchored to rootView, so it is dismissed before the root view is
        // detached and destroyed.
        dismissKeyboardTopView();
        if (rootView != null) {
            ViewGroup parent = ((ViewGroup) rootView.getParent());
            if (parent != null) {
                parent.removeView(rootView);
            }
            rootView.destroy();
        }
        if (hybridManager != null) {
            hybridManager.onDestroy();
        } else {
            Logger.error("WebAppActivityManager", "onDestroy mwhm is null!");
        }
        // The custom keyboard singleton is released after the manager. The fields are then nulled,
        // so later lifecycle calls take the null branches and only log.
        WebAppCustomKeyboard.getInstance().release();
        hybridBridge = null;
        hybridManager = null;
        rootView = null;
    }

    public void onConfigurationChanged(Configuration configuration) {
        // Only a switch to landscape or portrait that differs from the recorded value counts.
        // Portrait to landscape posts one onResize, a repeated landscape posts none, and an
        // undefined orientation neither posts nor updates the record.
        if ((configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                ||
                configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                && orientation != configuration.orientation) {
            notifyOnResize();
            orientation = configuration.orientation;
        }
    }

    public String getCurrentPackage() {
        // Null before onPackageReady has built a root view, and after onDestroy.
        if (rootView == null) {
            return null;
        }
        return rootView.getPackage();
    }

    private void setupCustomKeyboard(Activity activity) {
        WebAppCustomKeyboard.getInstance().bindActivity(activity);
        WebAppCustomKeyboard.getInstance()
                .setStateListener(
                        new WebAppCustomKeyboard.StateListener() {
                            @Override
                            public void onShown(EditText focusView, int keyboardHeight) {
                                // The 100 ms delay lets the focused field settle before its
                                // position is read. heightSelf is how far the field's bottom lies
                                // below the keyboard's top edge. With a screen height of 2000 and
                                // an 800-px keyboard that edge is at 1200, so a field at y 1150
                                // with height 100 gives 50.
                                handler.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (rootView != null) {
                                                    selfKeyboardShown = true;
                                                    View focusedView = activity.getCurrentFocus();
                                                    if (focusedView instanceof WebEditText) {
                                                        int[] focusedlocation = new int[2];
                                                        focusedView.getLocationOnScreen(focusedlocation);
                                                        int heightSelf = focusedlocation[1]
                                                                +
                                                                focusedView.getHeight()
                                                                - (getScreenHeight(activity)
                                                                - keyboardHeight);
                                                        // Only an Input updates adjustPosition and adds its
                                                        // cursor spacing, so 50 with a spacing of 20 scrolls
                                                        // to 70. A TextArea keeps the previous
                                                        // adjustPosition and gets no spacing.
                                                        if (((WebEditText) focusedView).getmComponent()
                                                                instanceof Input) {
                                                            adjustPosition = ((Input) ((WebEditText) focusedView).getmComponent())
                                                                    .isAdjustPosition();
                                                            int cursorSpacing =
                                                                    ((Input) ((WebEditText) focusedView)
                                                                            .getmComponent())
                                                                    .getCursorSpacing();
                                                            heightSelf = heightSelf + cursorSpacing;
                                                        }
                                                        // Zero or a negative value means the field is
                                                        // already above the keyboard, so the page is not
                                                        // scrolled.
                                                        if (heightSelf > 0 && adjustPosition) {
                                                            scrollWebViewTo(0, heightSelf);
                                                        } else {
                                                            Logger.debug(
                                                                    "WebAppActivityManager",
                                                                    "selfKeyBoard webRootView is not scroll\u30024 " +
                                                                            "heightSelf" +
                                                                            ":"
                                                                            +
                                                                            heightSelf
                                                                            + " mIsAdjustPosition:"
                                                                            +
                                                                            adjustPosition);
                                                        }
                                                    }
                                                } else {
                                                    Logger.debug(
                                                            "WebAppActivityManager",
                                                            "selfKeyBoard webRootView is null, it's " +
                                                                    "impossible " +
                                                                    "to " +
                                                                    "scroll view\u3002");
                                                }
                                            }
                                        }, 100);
                            }

                            @Override
                            public void onHidden() {
                                // Focus is cleared and the page scrolled back to 0 only if
                                // onShown's delayed work ran. While a root view exists, the flag
                                // is reset either way.
                                if (rootView != null) {
                                    if (selfKeyboardShown) {
                                        View focusedView = activity.getCurrentFocus();
                                        if (focusedView instanceof WebEditText) {
                                            focusedView.clearFocus();
                                        }
                                        scrollWebViewTo(0, 0);
                                    }
                                    selfKeyboardShown = false;
                                } else {
                                    Logger.debug("WebAppActivityManager",
                                            "selfKeyBoard webRootView is null," +
                                                    " it's impossible to scroll view\u3002");
                                }
                            }
                        });
    }

    /**
     * Posts a JSON message with type "page-eventhandle", action "onResize" and the top page id to
     * the JS side through postToJs. Nothing is sent when getWebAppPages() returns null, and any
     * exception while building or posting is logged.
     */
    private void notifyOnResize() {
        if (hybridManager != null) {
            org.brivirel.webviewapp.d.WebAppPages pageManager = hybridManager.getWebAppPages();
            if (pageManager != null) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("type", "page-eventhandle");
                    data.put("action", "onResize");
                    data.put("pageId", pageManager.getTopPageId());
                    String message = data.toString();

                    hybridManager.postToJs(message);
                } catch (Exception e) {
                    Logger.error("WebAppActivityManager", "Error:" + e);
                }
            }
        } else {
            Logger.error("WebAppActivityManager", "notifyOnResize mwhm is null!");
        }
    }

    private void showKeyboardTopView(int x, int y) {
        View currentFocus = activity.getCurrentFocus();
        if (!(currentFocus instanceof WebEditText)) {
            return;
        }

        // The bar appears only for a focused TextArea whose isShowConfirmBar() is true. Other
        // fields never get one.
        if (!(((WebEditText) currentFocus).getmComponent() instanceof TextArea)) {
            return;
        }
        if (!((TextArea) (((WebEditText) currentFocus).getmComponent())).isShowConfirmBar()) {
            return;
        }
        // While the bar is already showing it is only moved to the new offsets, so repeated layout
        // passes do not stack popups.
        if (popupWindow != null && popupWindow.isShowing()) {
            updateKeyboardTopView(x, y);
            return;
        }
        View topView =
                activity.getLayoutInflater().inflate(R.layout.soft_keyboard_top_view, null);
        doneTextView = (TextView) topView.findViewById(R.id.keyboard_done_tv);
        doneTextView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Calls the focused TextArea's dispatchConfirm() before closing the bar and
                        // the keyboard.
                        View currentFocus = activity.getCurrentFocus();
                        if (currentFocus instanceof WebEditText) {
                            if (((WebEditText) currentFocus).getmComponent()
                                    instanceof TextArea) {
                                ((TextArea) (((WebEditText) currentFocus)
                                        .getmComponent())).dispatchConfirm();
                            }
                        }
                        dismissKeyboardTopView();
                        hideSoftKeyboard();
                    }
                });
        // The bar spans the full width and wraps its height. setFocusable(false) overrides the
        // constructor's focusable true, so focus stays in the edit field and its keyboard stays
        // open. INPUT_METHOD_NEEDED keeps the popup usable while the input method is shown.
        popupWindow = new PopupWindow(topView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // With Gravity.BOTTOM the y offset is measured up from the bottom of the window. The
        // caller passes the keyboard gap as y, so the bar sits on top of the keyboard. rootView
        // must be non-null here, and the only caller checks that it is.
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, x, y);
    }

    private void updateKeyboardTopView(int x, int y) {
        if (popupWindow != null && popupWindow.isShowing()) {
            // Keeps the current width and height and changes only the position.
            popupWindow.update(x, y, popupWindow.getWidth(), popupWindow.getHeight());
        }
    }

    private void dismissKeyboardTopView() {
        // Clearing both fields makes the next show inflate a fresh bar.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            doneTextView = null;
        }
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (imm != null && view != null && view instanceof EditText) {
            // HIDE_NOT_ALWAYS hides the keyboard unless it was opened with a forced show. Nothing
            // happens when focus is not on an EditText.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Runs on every layout pass of the decor view. heightDiff is the root view's height minus the
     * bottom of the visible display frame, so an open keyboard shows up as a large gap.
     */
    private class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            if (rootView != null) {
                rootView.getWindowVisibleDisplayFrame(r);
                int heightDiff = rootView.getRootView().getHeight() - r.bottom;
                // A gap larger than one fifth of getScreenHeight(activity) counts as a keyboard. If
                // that value were 2000, the threshold is 400: an 800-px keyboard counts, a 100-px
                // bar does not.
                if (Math.abs(heightDiff) > org.brivirel.webviewapp.h.DisplaySizes.getScreenHeight(activity) / 5) {
                    // While the keyboard stays open, every layout pass takes this branch again,
                    // moving the bar and recomputing the scroll.
                    keyboardVisible = true;
                    restoreFocus = true;
                    // x is half the screen width and y is the measured gap, which places the bar
                    // just above the keyboard.
                    showKeyboardTopView(
                            org.brivirel.webviewapp.h.DisplaySizes.getScreenWidth(activity) / 2, heightDiff
                    );
                    View focusedView = activity.getCurrentFocus();
                    if (focusedView instanceof WebEditText) {
                        int[] focusedlocation = new int[2];
                        focusedView.getLocationOnScreen(focusedlocation);

                        // When the field's bottom lies beyond getScreenHeight(activity), measuring
                        // waits 300 ms for layout to settle. The wait re-reads the field position but
                        // reuses r from this pass.
                        if (focusedlocation[1] +
                                focusedView.getHeight() >
                                org.brivirel.webviewapp.h.DisplaySizes.getScreenHeight(activity)) {
                            handler.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            View focusedView = activity.getCurrentFocus();
                                            if (focusedView instanceof WebEditText) {
                                                int[] focusedlocation = new int[2];
                                                focusedView.getLocationOnScreen(focusedlocation);
                                                // A field bottom of 1300 against an r.bottom of 1200
                                                // gives 100. A TextArea showing the confirm bar adds
                                                // the keyboard_top_tool_done height so the field
                                                // also clears the bar, and then adds its cursor
                                                // spacing.
                                                int heightSelf = focusedlocation[1]
                                                        + focusedView.getHeight() - r.bottom;
                                                if (((WebEditText) focusedView)
                                                        .getmComponent() instanceof TextArea) {
                                                    if (((TextArea)
                                                            ((WebEditText) focusedView)
                                                            .getmComponent())
                                                            .isShowConfirmBar()) {
                                                        heightSelf =
                                                                heightSelf + activity.getResources()
                                                                        .getDimensionPixelSize(
                                                                                R.dimen.keyboard_top_tool_done);
                                                    }
                                                    int cursorSpacing =
                                                            ((TextArea) ((WebEditText) focusedView)
                                                            .getmComponent())
                                                            .getCursorSpacing();
                                                    heightSelf = heightSelf + cursorSpacing;
                                                    // For a TextArea, adjustPosition is read after the
                                                    // spacing is added. A field that is neither TextArea
                                                    // nor Input uses the raw gap with the previous
                                                    // adjustPosition.
                                                    adjustPosition = ((TextArea) ((WebEditText) focusedView)
                                                            .getmComponent())
                                                            .isAdjustPosition();
                                                } else if (((WebEditText) focusedView).getmComponent()
                                                        instanceof Input) {
                                                    adjustPosition = ((Input) ((WebEditText) focusedView)
                                                            .getmComponent())
                                                            .isAdjustPosition();
                                                    int cursorSpacing =
                                                            ((Input) ((WebEditText) focusedView)
                                                                    .getmComponent())
                                                                    .getCursorSpacing();
                                                    heightSelf = heightSelf + cursorSpacing;
                                                }
                                                if (heightSelf > 0 && adjustPosition) {
                                                    scrollWebViewTo(0, heightSelf);
                                                }
                                            }
                                        }
                                    }, 300);
                        } else {
                            // The same calculation as the delayed path, done at once because the
                            // field lies within the screen height. Example: field top 1150, height
                            // 100 and r.bottom 1200 give 50, and an Input with a cursor spacing of
                            // 20 makes it 70.
                            int heightSelf =
                                    focusedlocation[1] + focusedView.getHeight() - r.bottom;
                            if (((WebEditText) focusedView).getmComponent() instanceof TextArea) {
                                if (((TextArea) ((WebEditText) focusedView).getmComponent())
                                        .isShowConfirmBar()) {
                                    heightSelf =
                                            heightSelf
                                                    +
                                                    activity.getResources()
                                                            .getDimensionPixelSize(R.dimen.keyboard_top_tool_done);
                                }
                                int cursorSpacing =
                                        ((TextArea) ((WebEditText) focusedView).getmComponent())
                                                .getCursorSpacing();
                                heightSelf = heightSelf + cursorSpacing;
                                adjustPosition = ((TextArea) ((WebEditText) focusedView).getmComponent())
                                        .isAdjustPosition();
                            } else if (((WebEditText) focusedView).getmComponent() instanceof Input) {
                                adjustPosition = ((Input) ((WebEditText) focusedView).getmComponent())
                                        .isAdjustPosition();
                                int cursorSpacing =
                                        ((Input) ((WebEditText) focusedView).getmComponent())
                                                .getCursorSpacing();
                                heightSelf = heightSelf + cursorSpacing;
                            }
                            // Only a positive overlap with adjustPosition true scrolls. A field
                            // already above the keyboard leaves the page where it is.
                            if (heightSelf > 0 && adjustPosition) {
                                scrollWebViewTo(0, heightSelf);
                            }
                        }
                    }
                } else if (keyboardVisible) {
                    // The keyboard has just closed: the bar is removed, focus is cleared unless
                    // handleTouchEvent already did so, and the page scrolls back to 0. Resetting
                    // keyboardVisible keeps later small-gap passes from repeating this.
                    dismissKeyboardTopView();

                    View focusedView = activity.getCurrentFocus();
                    if (focusedView instanceof WebEditText && restoreFocus) {
                        focusedView.clearFocus();
                    }
                    scrollWebViewTo(0, 0);

                    keyboardVisible = false;
                }
            } else {
                Logger.debug("WebAppActivityManager", "webRootView is null," +
                        "it's impossible to scroll view\u3002");
            }
        }
    }

    /**
     * Callers pass the overlap as y to lift the focused field, or 0 to undo that once a keyboard
     * closes. A null manager, page manager or page view drops the scroll with a log entry.
     */
    private void scrollWebViewTo(int x, int y) {
        if (hybridManager != null) {
            org.brivirel.webviewapp.d.WebAppPages pageManager = hybridManager.getWebAppPages();
            if (pageManager != null) {
                PageView pageView;
                // The page view is taken from getTopPageView() only when getTopPage() is non-null.
                // Otherwise the scroll is dropped and logged.
                if (pageManager.getTopPage() != null) {
                    pageView = pageManager.getTopPageView();
                } else {
                    pageView = null;
                    Logger.error("WebAppActivityManager",
                            "webViewScrollTo topPage null curOpenPagePath : "
                                    + pageManager.getOpenPagePath()
                                    +
                                    " curPage path : "
                                    + ((pageManager.getCurrentPage() == null) ? " null " +
                                    "current page" : pageManager.getCurrentPage().getPath()));
                }
                if (pageView != null) {
                    pageView.pageScroll(x, y);
                } else {
                    Logger.warn("WebAppActivityManager", "pageView is null!");
                }
            } else {
                Logger.warn("WebAppActivityManager", "pageManager is null!");
            }
        } else {
            Logger.warn("WebAppActivityManager", "HybridManager is null!");
        }
    }

    public static int getScreenHeight(Context context) {
        // "window" is the value of Context.WINDOW_SERVICE. Without a WindowManager the metrics are
        // never filled, and their unset height is returned. The custom keyboard path uses this
        // value, while the layout listener uses DisplaySizes.getScreenHeight.
        WindowManager wm = (WindowManager) context.getSystemService("window");
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.heightPixels;
    }

    public boolean isOutsideEditText(View v, MotionEvent event) {
        // Bounds come from getLocationInWindow and the view's size, and every comparison is
        // strict, so a touch on an edge counts as outside. Example: a field at (100, 500) sized
        // 300 by 80 gives false for (150, 540) and true for (150, 600) or (100, 540). A null or
        // non-EditText view gives false.
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            boolean insideEditText = (event.getX() > left) && (event.getX() < right) && (event.getY() > top) && (event.getY() < bottom);
            if (!insideEditText) {
                return true;
            }
        }
        return false;
    }

    public void onPackageReady(RouteRequest.PageRoute appRouteUri) {
        Logger.info("WebAppActivityManager", "onPackageReady");
        // An existing root view is removed and destroyed only while it still has a parent. A new
        // one is then created even when the manager is null and the method returns early.
        if (rootView != null) {
            ViewGroup parent = ((ViewGroup) rootView.getParent());
            if (parent != null) {
                Logger.info("WebAppActivityManager", "destroy old mWebRootView");
                parent.removeView(rootView);
                rootView.destroy();
            }
        }
        rootView = new WebRootView(activity);
        rootView.setFocusableInTouchMode(true);
        if (hybridManager == null) {
            Logger.error("WebAppActivityManager", "mwhm is null, return!");
            return;
        }
        // A manager that has already launched an app is reset before it is bound to the new root
        // view.
        if (hybridManager.isAppLaunched()) {
            Logger.info("WebAppActivityManager", "destroy mWebHybridManager");
            hybridManager.resetState();
        }
        // The bridge must exist before initHapContext receives it, and the debug flag is looked up
        // by the route's package name.
        hybridBridge = new org.brivirel.webviewapp.bridge.a.WebAppHybridView(rootView, hybridManager);
        hybridManager.initHapContext(
                hybridBridge,
                appRouteUri.packageName()
        );
        hybridManager.setDebugMode(
                DebugPrefs.isDebugMode(
                        appRouteUri.packageName()
                )
        );
        // The root view is added to the activity's content at full size before launchApp runs on
        // it.
        activity.addContentView(
                rootView,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );

        Uri uri = org.brivirel.debug.DebugUtils.getDebugServer(
                appRouteUri.uri()
        );
        // A debug session starts only when a debug Uri is found in the route. The listener passes
        // itself to hybridManager.unregister inside its own callback.
        if (uri != null) {
            org.brivirel.debug.DebugUtils.startDebugSession(activity, uri);
            hybridManager.register(
                    new SimpleHostLifecycleListener() {
                        @Override
                        public void onHostDestroy() {
                            org.brivirel.debug.DebugUtils.endDebugSession();
                            hybridManager.unregister(this);
                        }
                    }
            );
        } else {
            Logger.debug("WebAppActivityManager", "not in debug mode");
        }

        // The route is cast to AppRouteUri, so a PageRoute of any other type fails here with a
        // ClassCastException.
        rootView.launchApp((org.brivirel.bridge.RouteUri.AppRouteUri) appRouteUri);
    }

    public void handleTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected. A touch inside the focused EditText, or one made with no
        // EditText focused, changes nothing.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = activity.getCurrentFocus();
            if (isOutsideEditText(v, ev)) {
                // When WebAppCustomKeyboard.getInstance().isShowing() is true, focus is cleared
                // only if WebAppCustomKeyboard.getInstance().dismissOnTouchOutside(ev) also returns
                // true. Otherwise the system keyboard is hidden.
                if (WebAppCustomKeyboard.getInstance().isShowing()) {
                    if (WebAppCustomKeyboard.getInstance().dismissOnTouchOutside(ev)) {
                        if (v != null) {
                            v.clearFocus();
                        }
                    }
                } else {
                    InputMethodManager imm = (InputMethodManager)
                            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && v != null) {
                        v.clearFocus();
                        // Setting restoreFocus to false tells the layout listener's
                        // keyboard-closed branch that focus is already cleared.
                        restoreFocus = false;
                        imm.hideSoftInputFromWindow(
                                v.getWindowToken(),
                                0
                        );
                    }
                }
            }
        }
    }

    public void onLowMemory() {
        if (rootView != null) {
            rootView.onLowMemory();
        }
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Acts only on a tracked, uncanceled back key event. An open custom keyboard is hidden and
        // consumes the press; otherwise the root view decides. False is returned when neither
        // applies or no root view exists.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.isTracking()
                && !event.isCanceled()) {
            Logger.info("WebAppActivityManager", "key back");
            if (WebAppCustomKeyboard.getInstance().isShowing()) {
                WebAppCustomKeyboard.getInstance().hide();
                return true;
            }

            if (rootView != null) {
                return rootView.onBackPressed();
            }
        }

        return false;
    }
}
