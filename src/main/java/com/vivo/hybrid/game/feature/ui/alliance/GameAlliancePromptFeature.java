/*
 * Serves the "game.alliance.prompt" bridge feature with two actions: showModal, an AlertDialog
 * with a confirm button and an optional cancel button, and showActionSheet, a pick list built with
 * ActionSheet. invokeInner returns SUCCESS at once for both actions and posts the UI work to the
 * activity's UI thread; the real outcome arrives later through the request's Callback. A modal
 * replies with a JSON object holding boolean cancel and confirm fields, while the sheet replies
 * with tapIndex or ERROR_ALLIANCE. mActionSheet remembers the last sheet so that overlapping sheet
 * requests are refused. A modal that cannot be tied to the activity is hidden and restored by hand
 * across pause and resume.
 */
package com.vivo.hybrid.game.feature.ui.alliance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Button;

import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Callback;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ColorUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameAlliancePromptFeature extends AbstractHybridFeature {
    protected static final String FEATURE_NAME = "game.alliance.prompt";
    protected static final String ACTION_SHOW_MODAL = "showModal";
    protected static final String ITEM_LIST = "itemList";
    protected static final String ITEM_COLOR = "itemColor";
    protected static final String ACTION_SHOW_ACTIONSHEET = "showActionSheet";
    protected static final String TITLE = "title";
    protected static final String CONTENT = "content";
    protected static final String SHOWCANCEL = "showCancel";
    protected static final String CANCELTEXT = "cancelText";
    protected static final String CANCELCOLOR = "cancelColor";
    protected static final String CONFIRMTEXT = "confirmText";
    protected static final String CONFIRMCOLOR = "confirmColor";
    protected static final String TAP_INDEX = "tapIndex";
    protected static final String CANCEL = "cancel";
    protected static final String CONFIRM = "confirm";

    private static final String TAG = "GameAlliancePromptFeature";
    /**
     * The last sheet shown. It is read only to refuse a new sheet while this one is visible, and
     * it is touched only from the UI thread because showActionsheet always runs through
     * runOnUiThread.
     */
    private ActionSheet mActionSheet;

    @Override
    protected Response invokeInner(Request request) throws Exception {
        GameRuntime gameRuntime = GameRuntime.getInstance();
        final Activity activity = gameRuntime.getActivity();
        // When there is no activity or it is finishing, nothing is shown and the callback receives
        // CANCEL.
        if (activity != null && !activity.isFinishing()) {
            String action = request.getAction();
            switch (action) {
                case ACTION_SHOW_MODAL:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // showModal catches only JSONException itself, so any other failure
                            // while building or showing the dialog ends here as ERROR.
                            try {
                                showModal(activity, request);
                            } catch (Throwable throwable) {
                                request.getCallback().callback(Response.ERROR);
                                LogUtils.logWtf(TAG, "show modal exception");
                            }
                        }
                    });
                    return Response.SUCCESS;

                case ACTION_SHOW_ACTIONSHEET:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // No try block is needed here, because showActionsheet catches
                            // Exception internally and reports ERROR.
                            showActionsheet(activity, request);
                        }
                    });
                    return Response.SUCCESS;

                // An unrecognised action gets SUCCESS and never receives a callback.
                default:
                    break;
            }
        } else {
            request.getCallback().callback(Response.CANCEL);
            return Response.SUCCESS;
        }

        return Response.SUCCESS;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    private void showModal(Activity activity, Request request) {
        try {
            JSONObject params = request.getJSONParams();
            if (params != null) {
                // optString returns "" instead of null for an absent key, so a missing title or
                // content is set as empty text.
                String content = params.optString(CONTENT);
                String title = params.optString(TITLE);
                // These defaults apply only when a key is absent: cancel is shown, and both
                // buttons fall back to the fixed labels and the "#576B95" color.
                boolean showCancel = params.optBoolean(SHOWCANCEL, true);
                String cancelText = params.optString(CANCELTEXT, "取消");
                String confirmText = params.optString(CONFIRMTEXT, "确定");
                String confirmColor = params.optString(CONFIRMCOLOR, "#576B95");
                String cancelColor = params.optString(CANCELCOLOR, "#576B95");

                /* 宿主上下文为application或离屏渲染时，使用application作为上下文去弹框 */
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // An activity-based builder is replaced with one built on the application context
                // when the host context is the application or rendering happens offscreen.
                if (isHostContextApplication() || GameRuntime.getInstance().isOffscreenRenderMode()) {
                    builder = new AlertDialog.Builder(activity.getApplicationContext());
                }
                if (title != null) {
                    builder.setTitle(title);
                }

                if (content != null) {
                    builder.setMessage(content);
                }

                // One listener serves both buttons and tells them apart by the button constant it
                // receives.
                final DialogOnClickListener modalListener = new DialogOnClickListener(request.getCallback());
                if (showCancel) {
                    builder.setNegativeButton(cancelText, modalListener);
                }
                builder.setPositiveButton(confirmText, modalListener);
                // A back-key or outside-touch cancel reports cancel and confirm as both false.
                builder.setOnCancelListener(new DialogOnCancelListener(request.getCallback()));
                final AlertDialog dialog = builder.create();
                // Activity-bound branch: the listener only dismisses the dialog on destroy, and it
                // is removed on dismiss so listeners do not build up with each modal.
                if (!isHostContextApplication() && !GameRuntime.getInstance().isOffscreenRenderMode()) {
                    final LifecycleListener listener = new LifecycleListener() {

                        @Override
                        public void onDestroy() {
                            // activity destroyed force the dialog to be dismissed
                            dialog.dismiss();
                        }
                    };
                    GameRuntime.getInstance().addLifecycleListener(listener);

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            GameRuntime.getInstance().removeLifecycleListener(listener);
                        }
                    });
                } else {
                    // The dialog is not bound to the activity, so follow its lifecycle by hand
                    setWindowAsSystemLevel(dialog.getWindow());
                    final LifecycleListener listener = new LifecycleListener() {
                        // Records that onPause did the hiding, so onResume re-shows only a dialog
                        // it hid itself.
                        private boolean mHiddenOnPause;

                        @Override
                        public void onResume() {
                            if (mHiddenOnPause) {
                                mHiddenOnPause = false;
                                dialog.show();
                            }
                        }

                        @Override
                        public void onPause() {
                            if (dialog.isShowing()) {
                                mHiddenOnPause = true;
                                // hide keeps the dialog alive without firing onDismiss, so the
                                // lifecycle listener stays registered until the dialog is
                                // dismissed.
                                dialog.hide();
                            }
                        }

                        @Override
                        public void onDestroy() {
                            // A dialog hidden on pause is dismissed as well, which fires onDismiss
                            // and unregisters the listener.
                            if (dialog.isShowing() || mHiddenOnPause) {
                                dialog.dismiss();
                            }
                        }
                    };
                    GameRuntime.getInstance().addLifecycleListener(listener);

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            GameRuntime.getInstance().removeLifecycleListener(listener);
                        }
                    });
                }
                // Button colors are applied in onShow, because AlertDialog creates its button
                // views only when it is first shown.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        setTextColor(dialog.getButton(DialogInterface.BUTTON_POSITIVE), confirmColor);
                        setTextColor(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), cancelColor);
                    }
                });
                dialog.show();
            } else {
                // Requests with no JSON params are answered with ERROR.
                request.getCallback().callback(Response.ERROR);
            }
        } catch (JSONException e) {
            request.getCallback().callback(Response.ERROR);
            e.printStackTrace();
        }
    }

    /**
     * Maps BUTTON_NEGATIVE to cancel=true and BUTTON_POSITIVE to confirm=true; any other button
     * value leaves both flags false.
     */
    private static class DialogOnClickListener implements DialogInterface.OnClickListener {
        private Callback iCallback;

        public DialogOnClickListener(Callback callback) {
            iCallback = callback;
        }

        public void onClick(DialogInterface dialog, int button) {
            boolean when_click_confirm = false;
            boolean when_click_cancel = false;

            switch (button) {
                case DialogInterface.BUTTON_NEGATIVE:
                    when_click_cancel = true;
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    when_click_confirm = true;
                    break;

                default:
                    break;
            }
            handleCallBack(when_click_confirm, when_click_cancel, iCallback);
        }
    }

    private static class DialogOnCancelListener implements DialogInterface.OnCancelListener {
        private Callback iCallBack;

        public DialogOnCancelListener(Callback callback) {
            iCallBack = callback;
        }

        public void onCancel(DialogInterface dialog) {
            handleCallBack(false, false, iCallBack);
        }
    }

    /**
     * Sends an object such as {"cancel":false,"confirm":true} for a confirm tap. A JSONException
     * from put is rethrown unchecked.
     */
    private static void handleCallBack(boolean when_click_confirm, boolean when_click_cancel, Callback iCallback) {
        JSONObject result = new JSONObject();
        try {
            result.put(CANCEL, when_click_cancel);
            result.put(CONFIRM, when_click_confirm);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        iCallback.callback(new Response(result));
    }

    private void showActionsheet(Activity activity, final Request request) {
        try {
            JSONObject params = request.getJSONParams();
            if (params != null) {
                JSONArray itemList = params.optJSONArray(ITEM_LIST);
                String itemColor = params.optString(ITEM_COLOR);
                // While a previous sheet is still visible, the new request is answered with
                // USER_DENIED and no second sheet is built.
                if (mActionSheet != null
                        && mActionSheet.getDialog() != null
                        && mActionSheet.getDialog().isShowing()) {
                    LogUtils.logInfo(TAG, "mActionSheet is showing!");
                    request.getCallback().callback(Response.USER_DENIED);
                    return;
                }

                // A missing itemList makes toString throw, which the outer catch turns into ERROR.
                // An absent itemColor arrives as "", which the builder replaces with "#000000".
                LogUtils.logInfo(TAG, "itemList : " + itemList.toString());
                mActionSheet = ActionSheet.createBuilder(activity)
                        .setOtherButtonTitles(itemList)
                        .setOtherButtonColor(itemColor)
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onOtherButtonClick(int index) {
                                LogUtils.logInfo(TAG, "index" + index);

                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    // tapIndex is the zero-based position of the tapped entry in
                                    // itemList.
                                    jsonObject.put(TAP_INDEX, index);
                                    request.getCallback().callback(new Response(jsonObject));
                                } catch (Exception e) {
                                    LogUtils.logError(TAG, "showActionsheet fail!", e);
                                    request.getCallback().callback(Response.ERROR);
                                }
                            }

                            @Override
                            public void onCancelButtonClick() {
                                // The cancel row, the back key and an outside touch all end here
                                // with ERROR_ALLIANCE.
                                request.getCallback().callback(Response.ERROR_ALLIANCE);
                            }
                        }).show();
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "showActionsheet fail!", e);
            request.getCallback().callback(Response.ERROR);
        }
    }

    /**
     * An empty color leaves the button's default text color unchanged; otherwise
     * ColorUtil.getColor converts the string into the color value.
     */
    private void setTextColor(Button button, String textColor) {
        if (!TextUtils.isEmpty(textColor)) {
            button.setTextColor(ColorUtil.getColor(textColor));
        }
    }
}
