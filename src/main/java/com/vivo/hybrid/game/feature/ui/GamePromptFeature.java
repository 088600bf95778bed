/*
 * Connects the game script's prompt calls (show or hide a toast, show or hide a loading indicator,
 * show a modal dialog) to Android UI. invokeInner resolves the current activity, posts the work
 * for the matching action to the UI thread and returns SUCCESS at once; the private show and hide
 * methods then build or remove the widget and report the real outcome through the request's
 * callback. The loading widget and the latest toasts are kept in fields so that a later hide
 * request can reach what an earlier show request created. When the host context is the application
 * or offscreen rendering is active, dialogs use system-level windows that follow the activity's
 * pause and resume through a lifecycle listener; otherwise the loading indicator is a popup over
 * the activity's decor view. Every lifecycle listener is registered with the runtime and removed
 * again when its window is dismissed.
 */
package com.vivo.hybrid.game.feature.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.minigame.BaseDialog;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Callback;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ColorUtil;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.diskcache.DiskCacheManager;
import com.vivo.logging.LogUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePromptFeature extends AbstractHybridFeature {

    protected static final String ACTION_SHOW_TOAST = "showToast";
    protected static final String ACTION_SHOW_LOADING = "showLoading";
    protected static final String ACTION_HIDE_LOADING = "hideLoading";
    protected static final String ACTION_SHOW_DIALOG = "showDialog";
    protected static final String ACTION_HIDE_TOAST = "hideToast";
    protected static final String FEATURE_NAME = "game.prompt";
    protected static final String PARAM_LOADING = "loading";
    protected static final String PARAM_SUCCESS = "success";
    protected static final String PARAM_NONE = "none";
    protected static final String PARAM_KEY_MESSAGE = "message";
    protected static final String PARAM_KEY_ICON = "icon";
    protected static final String PARAM_KEY_IMAGE = "image";
    protected static final String PARAM_KEY_TITLE = "title";
    protected static final String PARAM_KEY_BUTTONS = "buttons";
    protected static final String PARAM_KEY_DURATION = "duration";
    protected static final String PARAM_KEY_TEXT = "text";
    protected static final String PARAM_KEY_COLOR = "color";
    protected static final String PARAM_KEY_INDEX = "index";
    protected static final String CANCEL = "cancel";

    /**
     * Loading indicator used when the host context is the application or offscreen rendering is
     * on. showLoading dismisses and replaces it, and hideLoading dismisses it.
     */
    private Dialog mLoadingDialog;
    /**
     * Loading indicator used in the ordinary activity case. It is replaced by each showLoading and
     * may stay null when the popup could not be shown.
     */
    private PopupWindow mLoadingPopWindow;
    /**
     * Refreshed from the runtime on every invokeInner call, before any action is dispatched.
     */
    private Activity mActivity;
    /**
     * Last toast built with the custom layout (image, success or loading icon). hideToast cancels
     * it. The field is never cleared, so it keeps pointing at an expired toast.
     */
    private Toast mToast;
    /**
     * Last plain-text toast created through ToastUtils. hideToast cancels it together with mToast.
     */
    private ToastUtils.ToastWrapper mToastWrap;
    private static final String TAG = "GamePromptFeature";


    /**
     * Always returns SUCCESS synchronously, and the result the script sees arrives later through
     * the callback from the UI-thread runnable. If the activity is missing, finishing or
     * destroyed, or the action is unknown, nothing is posted and the callback is never invoked.
     * The three show actions catch and log exceptions, for example a JSONException from malformed
     * parameters, and then also leave the callback uninvoked. The hide actions have no such guard.
     */
    @Override
    protected Response invokeInner(final Request request) throws Exception {
        mActivity = GameRuntime.getInstance().getActivity();
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return Response.SUCCESS;
        }
        final String action = request.getAction();
        if (ACTION_SHOW_TOAST.equals(action)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showToast(request);
                    } catch (Exception e) {
                        LogUtils.logWtf(TAG, "Exception " + e.getMessage());
                    }
                }

            });
        } else if (ACTION_SHOW_DIALOG.equals(action)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showDialog(request);
                    } catch (Exception e) {
                        LogUtils.logWtf(TAG, "Exception " + e.getMessage());
                    }
                }

            });
        } else if (ACTION_SHOW_LOADING.equals(action)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showLoading(request);
                    } catch (Exception e) {
                        LogUtils.logWtf(TAG, "Exception " + e.getMessage());
                    }
                }
            });
        } else if (ACTION_HIDE_LOADING.equals(action)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading(request);
                }
            });
        } else if (ACTION_HIDE_TOAST.equals(action)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideToast(request);
                }
            });
        }
        return Response.SUCCESS;
    }

    /**
     * Chooses which widget to dismiss with the same mode test that showLoading used. If the mode
     * changed between the two calls, the other widget is checked and the visible one stays up.
     * Reports SUCCESS even when nothing was showing.
     */
    private void hideLoading(Request request) {
        if (isHostContextApplication() || GameRuntime.getInstance().isOffscreenRenderMode()) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
        } else {
            if (mLoadingPopWindow != null && mLoadingPopWindow.isShowing()) {
                mLoadingPopWindow.dismiss();
            }
        }
        request.getCallback().callback(Response.SUCCESS);
    }

    /**
     * Requires a "message" string: getString throws when it is absent, which invokeInner's
     * runnable logs. Any indicator still showing in the same mode is dismissed first, so at most
     * one exists per mode. On success the callback receives {"cancel": false}.
     */
    private void showLoading(Request request) throws JSONException {
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            request.getCallback().callback(Response.ERROR);
            return;
        }
        String msg = (new JSONObject(request.getRawParams())).getString(PARAM_KEY_MESSAGE);
        if (isHostContextApplication() || GameRuntime.getInstance().isOffscreenRenderMode()) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = showLoadingDialog(activity, false, msg);
            // Keeps the system-level dialog in step with the activity: hidden on pause, shown
            // again on resume, dismissed on destroy. Without this the dialog window would not
            // follow the activity when it leaves the foreground.
            final LifecycleListener lifecycleListener = new LifecycleListener() {

                @Override
                public void onResume() {
                    mLoadingDialog.show();
                }

                @Override
                public void onPause() {
                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.hide();
                    }
                }

                @Override
                public void onDestroy() {
                    mLoadingDialog.dismiss();
                }
            };
            GameRuntime.getInstance().addLifecycleListener(lifecycleListener);
            // Unregisters the listener on dismissal. This is why a dialog closed by hideLoading is
            // not brought back by a later onResume.
            mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    GameRuntime.getInstance().removeLifecycleListener(lifecycleListener);
                }
            });
        } else {
            if (mLoadingPopWindow != null && mLoadingPopWindow.isShowing()) {
                mLoadingPopWindow.dismiss();
            }
            mLoadingPopWindow = showLoadingPopWindow(activity, false, msg);
            // Null means the activity was gone or paused when the popup was about to show. The
            // method then returns without invoking the callback.
            if (mLoadingPopWindow == null) {
                return;
            }
            // A popup attached to the activity's decor view needs only destroy handling; pause and
            // resume are not tracked here.
            final LifecycleListener lifecycleListener = new LifecycleListener() {
                @Override
                public void onDestroy() {
                    if (mLoadingPopWindow.isShowing()) {
                        mLoadingPopWindow.dismiss();
                    }
                }
            };

            GameRuntime.getInstance().addLifecycleListener(lifecycleListener);
            mLoadingPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    GameRuntime.getInstance().removeLifecycleListener(lifecycleListener);
                }
            });
        }
        JSONObject json = new JSONObject();
        try {
            json.put("cancel", false);
        } catch (JSONException e) {
            LogUtils.logError(TAG, " JSONException ", e);
        }
        request.getCallback().callback(new Response(json));
    }

    /**
     * Reads "message" (required and non-empty, otherwise ERROR), "icon" (defaults to "none"),
     * "image" (a path in the game's files) and "duration" (1 means LENGTH_LONG, any other value
     * means LENGTH_SHORT). For example, {"message":"Hi","duration":1} gives a plain long toast,
     * and {"message":"Hi","icon":"loading"} gives the custom layout with a spinner.
     */
    private void showToast(Request request) throws JSONException {
        JSONObject data = new JSONObject(request.getRawParams());
        String msg = data.optString(PARAM_KEY_MESSAGE);
        String icon = data.optString(PARAM_KEY_ICON, PARAM_NONE);
        String image = data.optString(PARAM_KEY_IMAGE);
        int duration = data.optInt(PARAM_KEY_DURATION, 0);
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            request.getCallback().callback(Response.ERROR);
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            request.getCallback().callback(Response.ERROR);
            return;
        }
        // The image path is resolved through the application context. A missing file, a directory
        // or a null result drops the image, so the toast falls back to the icon or plain-text path
        // instead of failing.
        if (!TextUtils.isEmpty(image)) {
            File file = GameRuntime.getInstance().getApplicationContext().getUnderlyingFile(image);
            if (file == null || file.isDirectory() || !file.exists()) {
                image = "";
            } else {
                // Records the file's length under its script path in the memory LRU cache. The
                // path is then replaced by the absolute path that setImageURI below parses.
                DiskCacheManager.getInstance().getMemoryLruCache().put(image, file.length(), false);
                image = file.getAbsolutePath();
            }
        }
        // The plain system-style toast is used only when there is no usable image and the icon is
        // neither "success" nor "loading". Any other icon value, including "none", takes this
        // branch.
        if (TextUtils.isEmpty(image) && !PARAM_SUCCESS.equals(icon) && !PARAM_LOADING.equals(icon)) {
            mToastWrap = ToastUtils.makeToast(activity, msg, Toast.LENGTH_SHORT);
            mToastWrap.setText(msg);
            if (duration == 1) {
                mToastWrap.setDuration(Toast.LENGTH_LONG);
            } else {
                mToastWrap.setDuration(Toast.LENGTH_SHORT);
            }
            mToastWrap.show();
        } else {
            // Custom centered toast. An image takes priority over the icon. "loading" swaps the
            // image view for the progress bar. With "success" and no image, the image view keeps
            // whatever the layout defines.
            mToast = new Toast(activity);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.game_toast_feature, null);
            ImageView imgIcon = (ImageView) view.findViewById(R.id.game_toast_image);
            if (!TextUtils.isEmpty(image)) {
                imgIcon.setImageURI(Uri.parse(image));
            } else if (PARAM_LOADING.equals(icon)) {
                imgIcon.setVisibility(View.GONE);
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.game_toast_progress);
                progressBar.setVisibility(View.VISIBLE);
            }
            TextView textView = (TextView) view.findViewById(R.id.game_toast_text);
            textView.setText(msg);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            if (duration == 1) {
                mToast.setDuration(Toast.LENGTH_LONG);
            } else {
                mToast.setDuration(Toast.LENGTH_SHORT);
            }
            mToast.setView(view);
            mToast.show();
        }
        request.getCallback().callback(Response.SUCCESS);
    }

    /**
     * Cancels whichever toasts are recorded and reports SUCCESS. ERROR is returned only if neither
     * field has ever been set. Because the fields are not cleared, later calls keep reporting
     * SUCCESS.
     */
    private void hideToast(Request request) {
        if (mToast != null) {
            mToast.cancel();
            if (mToastWrap != null) {
                mToastWrap.cancel();
            }
            request.getCallback().callback(Response.SUCCESS);
        } else if (mToastWrap != null) {
            mToastWrap.cancel();
            request.getCallback().callback(Response.SUCCESS);
        } else {
            request.getCallback().callback(Response.ERROR);
        }
    }

    /**
     * Reports CANCEL when there is no live activity. Each entry in "buttons" must have "text"
     * (getString throws otherwise) and may have "color". Only the first three entries get buttons,
     * as positive, negative and neutral, so a fourth is parsed but never shown. Clicks report
     * {"index": n} in array order, and a back press or outside tap reports CANCEL.
     */
    private void showDialog(Request request) throws JSONException {
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            request.getCallback().callback(Response.CANCEL);
            return;
        }
        JSONObject data = new JSONObject(request.getRawParams());
        String title = data.optString(PARAM_KEY_TITLE);
        String message = data.optString(PARAM_KEY_MESSAGE);
        ButtonItem[] buttonItems = null;
        JSONArray buttons = data.optJSONArray(PARAM_KEY_BUTTONS);
        if (buttons != null) {
            buttonItems = new ButtonItem[buttons.length()];
            for (int i = 0; i < buttonItems.length; i++) {
                JSONObject button = buttons.getJSONObject(i);
                String text = button.getString(PARAM_KEY_TEXT);
                String color = button.optString(PARAM_KEY_COLOR);
                buttonItems[i] = new ButtonItem(text, color);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // In application-context or offscreen mode the dialog is built on the application context.
        // Its window is raised to system level below, before it is shown.
        if (isHostContextApplication() || GameRuntime.getInstance().isOffscreenRenderMode()) {
            builder = new AlertDialog.Builder(activity.getApplicationContext());
        }
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (buttonItems != null && buttonItems.length > 0) {
            DialogOnClickListener listener = new DialogOnClickListener(request.getCallback());
            builder.setPositiveButton(buttonItems[0].text, listener);
            if (buttonItems.length > 1) {
                builder.setNegativeButton(buttonItems[1].text, listener);
                if (buttonItems.length > 2) {
                    builder.setNeutralButton(buttonItems[2].text, listener);
                }
            }
        }
        builder.setOnCancelListener(new DialogOnCancelListener(request.getCallback()));
        final AlertDialog dialog = builder.create();
        final LifecycleListener lifecycleListener;
        if (isHostContextApplication() || GameRuntime.getInstance().isOffscreenRenderMode()) {
            setWindowAsSystemLevel(dialog.getWindow());
            // Same pause, resume and destroy mirroring as the loading dialog, because this window
            // is not tied to the activity.
            lifecycleListener = new LifecycleListener() {

                @Override
                public void onResume() {
                    dialog.show();
                }

                @Override
                public void onPause() {
                    if (dialog.isShowing()) {
                        dialog.hide();
                    }
                }

                @Override
                public void onDestroy() {
                    dialog.dismiss();
                }
            };
            GameRuntime.getInstance().addLifecycleListener(lifecycleListener);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    GameRuntime.getInstance().removeLifecycleListener(lifecycleListener);
                }
            });
        } else {
            // In the activity case only destruction has to close the dialog.
            lifecycleListener = new LifecycleListener() {
                @Override
                public void onDestroy() {
                    dialog.dismiss();
                }
            };
            GameRuntime.getInstance().addLifecycleListener(lifecycleListener);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    GameRuntime.getInstance().removeLifecycleListener(lifecycleListener);
                }
            });

        }
        // Colors are applied in onShow because AlertDialog creates its buttons only when the
        // dialog is built. At this point getButton would not yet return them.
        if (buttonItems != null && buttonItems.length > 0) {
            final ButtonItem[] finalButtonItems = buttonItems;
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (finalButtonItems.length > 0) {
                        setTextColor(dialog.getButton(DialogInterface.BUTTON_POSITIVE),
                                finalButtonItems[0].color);
                    }
                    if (finalButtonItems.length > 1) {
                        setTextColor(dialog.getButton(DialogInterface.BUTTON_NEGATIVE),
                                finalButtonItems[1].color);
                    }
                    if (finalButtonItems.length > 2) {
                        setTextColor(dialog.getButton(DialogInterface.BUTTON_NEUTRAL),
                                finalButtonItems[2].color);
                    }
                }
            });
        }
        try {
            // A failed show is logged, its lifecycle listener is removed and ERROR is reported.
            dialog.show();
        } catch (Exception e) {
            LogUtils.logError(TAG, "showDialog failed", e);
            GameRuntime.getInstance().removeLifecycleListener(lifecycleListener);
            request.getCallback().callback(Response.ERROR);
        }
    }

    /**
     * An empty color leaves the theme's default. Otherwise the string is converted by ColorUtil
     * before being applied.
     */
    private void setTextColor(Button button, String color) {
        if (!TextUtils.isEmpty(color)) {
            int c = ColorUtil.getColor(color);
            button.setTextColor(c);
        }
    }

    /**
     * One instance serves all three buttons. Android passes BUTTON_POSITIVE, BUTTON_NEGATIVE or
     * BUTTON_NEUTRAL, and these are mapped to 0, 1 and 2 to match the order of the script's
     * "buttons" array. For example, tapping the second button reports {"index":1}. Any other value
     * is passed through unchanged.
     */
    private static class DialogOnClickListener implements DialogInterface.OnClickListener {
        private Callback iCallback;

        public DialogOnClickListener(Callback callback) {
            iCallback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    which = 0;
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    which = 1;
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    which = 2;
                    break;
                default:
                    break;
            }
            JSONObject data = new JSONObject();
            try {
                data.put(PARAM_KEY_INDEX, which);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            iCallback.callback(new Response(data));
        }
    }

    /**
     * Reports CANCEL for a back press or an outside touch. This is separate from a button click,
     * so the script can tell the two apart.
     */
    private static class DialogOnCancelListener implements DialogInterface.OnCancelListener {
        private Callback iCallback;

        public DialogOnCancelListener(Callback callback) {
            iCallback = callback;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            iCallback.callback(Response.CANCEL);
        }
    }

    /**
     * Builds the loading view: a linearly rotating image above the message text. The view is
     * placed in a BaseDialog on the application context with a wrap-content, transparent,
     * undimmed, system-level window. The dialog is shown before it is returned. The caller passes
     * cancelable false, so touches outside do not close it.
     */
    private static Dialog showLoadingDialog(final Activity activity, boolean cancelable,
                                            String msg) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.loading_dialog, null);
        ImageView progressImageView = (ImageView) view.findViewById(R.id.progress_image);
        TextView progressTv = (TextView) view.findViewById(R.id.progress_tv);
        progressTv.setText(msg);
        Animation operatingAnim = AnimationUtils.loadAnimation(activity,
                R.anim.rotate_progress_anim);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        progressImageView.setImageDrawable(
                activity.getResources().getDrawable(R.drawable.loading_dialog_image));
        progressImageView.startAnimation(operatingAnim);
        Dialog dialog = new BaseDialog(activity.getApplicationContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(cancelable);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setBackgroundDrawable(
                    activity.getResources().getDrawable(android.R.color.transparent));
            window.setDimAmount(0);
            setWindowAsSystemLevel(window);
        }
        dialog.show();
        return dialog;
    }

    /**
     * Builds the same loading layout in a wrap-content popup. Before showing, it checks the
     * runtime's current activity again, along with the pause flag, and returns null without
     * showing anything if the activity is gone or paused. Otherwise it centers the popup over the
     * decor view. The animation is configured but not started on any view here.
     */
    private static PopupWindow showLoadingPopWindow(final Activity activity, boolean cancelable,
                                            String msg) {
        PopupWindow mPopupWindow = new PopupWindow();
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(cancelable);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.loading_dialog, null);
        mPopupWindow.setContentView(view);
        TextView progressTv = (TextView) view.findViewById(R.id.progress_tv);
        progressTv.setText(msg);
        Animation operatingAnim = AnimationUtils.loadAnimation(activity,
                R.anim.rotate_progress_anim);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (GameRuntime.getInstance().getActivity() == null
                || GameRuntime.getInstance().getActivity().isFinishing()
                || GameRuntime.getInstance().getActivity().isDestroyed()) {
            return null;
        }
        if (GameRuntime.getInstance().mIsActivityPause) {
            return null;
        }
        mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        return mPopupWindow;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    /**
     * Text and optional color string for one dialog button, taken from an entry of the "buttons"
     * array.
     */
    private static class ButtonItem {
        String text;
        String color;

        public ButtonItem(String text, String color) {
            this.text = text;
            this.color = color;
        }
    }
}
