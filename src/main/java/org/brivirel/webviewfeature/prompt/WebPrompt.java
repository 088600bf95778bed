/*
 * Serves the web page's prompt actions: toasts, loading indicators, confirm/cancel modals and
 * action sheets. handleAction dispatches by action name and reports success at once, while the
 * real outcome reaches the page later through the request's callback. Toast and loading share one
 * ToastDialog tracked in toastDialog and tagged WEBPROMPT_TOAST_TAG, so showing either replaces
 * the other and either hide call removes it. Modals accumulate in modalDialogs, and action sheets
 * are plain AlertDialogs. Each show call registers nativeListener on the native interface, so that
 * when the activity is destroyed or the page changes, the toast, modals and pending main-thread
 * work are cleared.
 */
package org.brivirel.webviewfeature.prompt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.brivirel.bridge.ActivityResultListener;
import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.NativeInterface;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.app.WebResourceHelper;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewapp.extentions.Extension2;
import org.brivirel.webviewapp.extentions.Extensions;
import org.brivirel.webviewapp.extentions.Parameter;
import org.brivirel.webviewapp.util.ColorUtil2;
import org.brivirel.webviewapp.util.DimensionUtil;
import org.brivirel.webviewfeature.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameter names under results match the JSON keys the handlers read. The permissions entries
 * match the keys the code writes into responses: confirm/cancel for modals and tapIndex for action
 * sheets.
 */
@Extensions(value = {@Extension2(name = "showToast",
        results = {@Parameter(name = "title"),
                @Parameter(name = "icon", values = {"success", "loading", "none"}),
                @Parameter(name = "image"), @Parameter(name = "duration"),
                @Parameter(name = "mask")}),
        @Extension2(name = "showModal", permissions = {"confirm", "cancel"},
                results = {@Parameter(name = "title"), @Parameter(name = "content"),
                        @Parameter(name = "showCancel"), @Parameter(name = "cancelText"),
                        @Parameter(name = "cancelColor"), @Parameter(name = "confirmText"),
                        @Parameter(name = "confirmColor")}),
        @Extension2(name = "showLoading",
                results = {@Parameter(name = "title"), @Parameter(name = "mask")}),
        @Extension2(name = "showActionSheet", permissions = {"tapIndex"},
                results = {@Parameter(name = "itemList"), @Parameter(name = "itemColor")}),
        @Extension2(name = "hideToast"), @Extension2(name = "hideLoading")})
public class WebPrompt extends WebFeatureExtension {
    private static final String TAG = "WebPrompt";

    private static final String WEBPROMPT_TOAST_TAG = "webprompt_toast";
    private static final String WEBPROMPT_MODAL_TAG = "webprompt_modal";

    // Bound to the main looper, so the posted show runnables and the toast timer run on the UI
    // thread. Clearing this handler also cancels them.
    Handler handler = new Handler(Looper.getMainLooper());
    // The pending auto-close for the current toast; dismissDialog cancels and clears it.
    Runnable dismissTask;
    private ToastDialog toastDialog;
    // A copy-on-write set lets dismissModals iterate while entries are added. Entries stay here
    // after the user closes a modal and leave only when dismissModals clears the set.
    private Set<ModalDialog> modalDialogs = new CopyOnWriteArraySet<>();
    // The latest request from showToast, showLoading or showModal; nativeListener uses it to find
    // the activity whose dialogs it must close.
    private Request2 request;

    // One listener serves both teardown events. It closes the toast and every tracked modal, then
    // unregisters itself so it fires only once per registration.
    private ActivityResultListener nativeListener = new ActivityResultListener() {
        @Override
        public void onDestroy() {
            if (request != null) {
                NativeInterface nativeInterface = request.getNativeInterface();
                if (nativeInterface != null) {
                    dismissDialog(nativeInterface.getActivity(), WEBPROMPT_TOAST_TAG);
                    dismissModals(nativeInterface.getActivity(), WEBPROMPT_MODAL_TAG);
                    nativeInterface.removeListener(this);
                } else {
                    Log.w(TAG, "ondestroy native interface is null, do nothing.");
                }
            } else {
                Log.w(TAG, "ondestroy request is null, do nothing.");
            }

            if (handler != null) {
                // Drops any show runnable not yet run and the toast's auto-close, so nothing tries
                // to open a dialog on a dead or changed page.
                handler.removeCallbacksAndMessages(null);
            }
            // Cleared even when dismissal was skipped, so later calls do not touch a fragment from
            // the old page.
            toastDialog = null;
            super.onDestroy();
        }

        @Override
        public void onPageChange() {
            if (request != null) {
                NativeInterface nativeInterface = request.getNativeInterface();
                if (nativeInterface != null) {
                    dismissDialog(nativeInterface.getActivity(), WEBPROMPT_TOAST_TAG);
                    dismissModals(nativeInterface.getActivity(), WEBPROMPT_MODAL_TAG);
                    nativeInterface.removeListener(this);
                } else {
                    Log.w(TAG, "onPageChange native interface is null, do nothing.");
                }
            } else {
                Log.w(TAG, "onpagechange request is null, do nothing.");
            }

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            toastDialog = null;

            super.onPageChange();
        }
    };

    @Override
    protected Response2 handleAction(Request2 request) throws Exception {
        // Unknown or empty actions are only logged and still return SUCCESS. The immediate return
        // does not carry the dialog's outcome, which each handler sends through the callback.
        String action = request.getAction();
        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case "showModal":
                    showModal(request);
                    break;
                case "showToast":
                    showToast(request);
                    break;
                case "hideToast":
                    hideToast(request);
                    break;
                case "showActionSheet":
                    showActionSheet(request);
                    break;
                case "showLoading":
                    showLoading(request);
                    break;
                case "hideLoading":
                    hideLoading(request);
                    break;
            }
        } else {
            Log.w(TAG, "action is null.");
        }
        return Response2.SUCCESS;
    }

    // Checks the activity on the calling thread, then builds and shows the toast on the main
    // thread. Success is reported right after show, and a timer closes the toast after duration
    // milliseconds.
    private void showToast(Request2 request) throws JSONException {
        this.request = request;
        final Activity activity = request.getNativeInterface().getActivity();
        // A finishing activity cannot host a new fragment, so the page gets an error and nothing
        // is posted.
        if (activity.isFinishing()) {
            this.request.getCallback()
                    .callback(Response2.ERROR);
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Closing the previous toast also cancels its timer. Example: a 3000 ms toast
                // followed after 1000 ms by a new one. The old timer is removed here, so it cannot
                // close the new toast at the 3000 ms mark.
                dismissDialog(activity, WEBPROMPT_TOAST_TAG);

                String title = "";
                String icon = "success";
                boolean mask = false;
                String imagePath = "";
                // Defaults used when the page omits a key: empty title, success icon, no image, no
                // mask, 1500 ms.
                int duration = 1500;

                try {
                    // Reads the argument rather than the field, so it always sees the request
                    // that posted this runnable.
                    JSONObject jsonObj = request.getJSONParams();
                    Iterator<String> iterator = jsonObj.keys();
                    while (iterator.hasNext()) {
                        String featureName = iterator.next();
                        switch (featureName.intern()) {
                            case "title":
                                title = jsonObj.getString("title");
                                break;
                            case "icon":
                                icon = jsonObj.getString("icon");
                                break;
                            case "image":
                                // A bad image path is logged and ignored, so the toast still
                                // appears with imagePath left empty.
                                try {
                                    String image = jsonObj.getString("image");
                                    Uri uri = WebResourceHelper.tryParseUri(request, image);
                                    if (uri != null) {
                                        imagePath = uri.getPath();
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "error:" + e);
                                }
                                break;
                            case "duration":
                                // A non-numeric duration throws JSONException, which ends the
                                // whole toast with an error response.
                                duration = jsonObj.getInt("duration");
                                break;
                            case "mask":
                                mask = jsonObj.getBoolean("mask");
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "showToast failed:" + e);
                    request.getCallback()
                            .callback(new Response2(Response2.CODE_GENERIC_ERROR, "showToast failed"));
                    return;
                }

                ToastDialog toastDialog = new ToastDialog();
                toastDialog.setTitle(title)
                        .setIcon(icon)
                        .setImage(imagePath)
                        .setMask(mask)
                        .show(activity.getFragmentManager(), WEBPROMPT_TOAST_TAG);
                // The field must point at the new dialog so that later dismissDialog calls and the
                // timer find it.
                WebPrompt.this.toastDialog = toastDialog;

                request.getCallback()
                        .callback(Response2.SUCCESS);

                // Scheduled only after the dialog is shown. dismissDialog removes this runnable if
                // another toast or a hide arrives first.
                dismissTask = new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog(activity, WEBPROMPT_TOAST_TAG);
                    }
                };
                handler.postDelayed(dismissTask, duration);
            }
        });

        // Runs on the calling thread right after posting, so the listener is registered even
        // before the toast appears.
        NativeInterface inf = this.request.getNativeInterface();
        if (inf != null) {
            inf.addListener(nativeListener);
        } else {
            Log.w(TAG, "nativeInterface is null.");
        }

    }

    // Dismisses first by the tracked reference, then by tag, so a toast or loading fragment is
    // found even when toastDialog does not point to it. executePendingTransactions applies each
    // removal immediately, so a following show with the same tag does not find the old fragment
    // still attached.
    private void dismissDialog(Activity activity, String webpromptTag) {
        try {
            if (activity != null && !activity.isFinishing()) {
                if (toastDialog != null) {
                    toastDialog.dismissAllowingStateLoss();
                    FragmentManager manager = activity.getFragmentManager();
                    manager.beginTransaction()
                            .remove(toastDialog)
                            .commitAllowingStateLoss();
                    manager.executePendingTransactions();
                    toastDialog = null;
                }
                // After the removal above, any fragment found here is one the field did not
                // reference, for example one the FragmentManager restored.
                Fragment fragment = activity.getFragmentManager().findFragmentByTag(webpromptTag);
                if (fragment != null) {
                    DialogFragment dialogFragment = (DialogFragment) fragment;
                    dialogFragment.dismissAllowingStateLoss();
                    FragmentManager manager = activity.getFragmentManager();
                    manager.beginTransaction()
                            .remove(fragment)
                            .commitAllowingStateLoss();
                    manager.executePendingTransactions();
                }
            }

            // The timer is cancelled even when the activity is null or finishing, so a stale close
            // never runs later.
            if (dismissTask != null && handler != null) {
                handler.removeCallbacks(dismissTask);
                dismissTask = null;
            }
        } catch (Exception e) {
            // Any FragmentManager failure is logged and swallowed; the caller's callback flow
            // continues as if dismissal succeeded.
            Log.w(TAG, "catch unexpected FragmentManager error.");
        }
    }


    // Same flow as showToast but with the fixed loading icon and no timer. The indicator stays
    // until hideLoading, hideToast, another toast or loading call, or a teardown event.
    private void showLoading(Request2 request) throws JSONException {
        this.request = request;
        final Activity activity = request.getNativeInterface().getActivity();
        if (activity.isFinishing()) {
            request.getCallback().callback(Response2.ERROR);
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    Log.e(TAG, "showLoading failed activity : " + activity);
                    return;
                }
                dismissDialog(activity, WEBPROMPT_TOAST_TAG);

                String title = "";
                boolean mask = false;
                try {
                    JSONObject jsonObj = request.getJSONParams();
                    Iterator<String> iterator = jsonObj.keys();
                    while (iterator.hasNext()) {
                        String featureName = iterator.next();
                        switch (featureName) {
                            case "title":
                                title = jsonObj.getString("title");
                                break;
                            case "mask":
                                mask = jsonObj.getBoolean("mask");
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "showLoading failed:" + e);
                    request.getCallback().callback(
                            new Response2(Response2.CODE_GENERIC_ERROR, "showLoading failed"));
                    return;
                }

                final ToastDialog toastDialog = new ToastDialog();
                toastDialog.setTitle(title).setIcon("loading").setMask(mask)
                        .show(activity.getFragmentManager(), WEBPROMPT_TOAST_TAG);
                // Stored in the shared field, so hideToast closes a loading indicator just as
                // hideLoading does.
                WebPrompt.this.toastDialog = toastDialog;

                request.getCallback().callback(Response2.SUCCESS);
            }
        });

        NativeInterface inf = request.getNativeInterface();
        if (inf != null) {
            inf.addListener(nativeListener);
        } else {
            Log.w(TAG, "nativeInterface is null.");
        }
    }

    // Posts the dismissal to the UI thread and reports success after it. This succeeds even when
    // no toast is showing.
    private void hideToast(final Request2 request) throws JSONException {
        final Activity activity = request.getNativeInterface().getActivity();
        if (activity == null || (activity != null && activity.isFinishing())) {
            request.getCallback().callback(Response2.ERROR);
            return;
        }

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog(activity, WEBPROMPT_TOAST_TAG);
                    request.getCallback().callback(Response2.SUCCESS);
                }
            });
        }
    }

    // Identical to hideToast: both dismiss whatever sits under the shared toast tag.
    private void hideLoading(final Request2 request) throws JSONException {
        final Activity activity = request.getNativeInterface().getActivity();
        if (activity == null || (activity != null && activity.isFinishing())) {
            request.getCallback().callback(Response2.ERROR);
            return;
        }

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog(activity, WEBPROMPT_TOAST_TAG);
                    request.getCallback().callback(Response2.SUCCESS);
                }
            });
        }
    }

    // Unlike the toast path, parsing and show run directly on the calling thread. The page hears
    // nothing until the user answers, then receives {"confirm":true} or {"cancel":true}.
    private void showModal(final Request2 request) throws JSONException {
        final Activity activity = request.getNativeInterface().getActivity();
        if (activity.isFinishing()) {
            request.getCallback().callback(Response2.ERROR);
            return;
        }
        this.request = request;

        // Keys absent from the JSON keep their defaults below, such as empty texts and showCancel
        // true. A value of the wrong type throws out to handleAction's caller.
        JSONObject jsonObj = request.getJSONParams();

        String title = "";
        String content = "";
        boolean showCancel = true;
        String cancelText = "";
        String cancelColor = "";
        String confirmText = "";
        String confirmColor = "";

        Iterator<String> iterator = jsonObj.keys();
        while (iterator.hasNext()) {
            String featureName = iterator.next();
            switch (featureName.intern()) {
                case "title":
                    title = jsonObj.getString("title");
                    break;
                case "content":
                    content = jsonObj.getString("content");
                    break;
                case "showCancel":
                    showCancel = jsonObj.getBoolean("showCancel");
                    break;
                case "cancelText":
                    cancelText = jsonObj.getString("cancelText");
                    break;
                case "cancelColor":
                    cancelColor = jsonObj.getString("cancelColor");
                    break;
                case "confirmText":
                    confirmText = jsonObj.getString("confirmText");
                    break;
                case "confirmColor":
                    confirmColor = jsonObj.getString("confirmColor");
                    break;
                default:
                    break;
            }
        }

        // Each call makes a separate dialog under the same tag; none is dismissed first, so modals
        // can stack.
        ModalDialog dialog = new ModalDialog();
        dialog.setTitle(title).setContent(content).setShowCancel(showCancel)
                .setCancelText(cancelText).setCancelColor(cancelColor).setConfirmText(confirmText)
                .setConfirmColor(confirmColor)
                .setListener(new CustomBaseDialog.ConfirmListener() {
                    @Override
                    public void onResult(boolean confirm) {
                        try {
                            JSONObject resultJson = new JSONObject();
                            if (confirm) {
                                resultJson.put("confirm", true);
                            } else {
                                resultJson.put("cancel", true);
                            }
                            request.getCallback().callback(new Response2(resultJson));
                        } catch (JSONException e) {
                            request.getCallback().callback(new Response2(Response2.ERROR));
                        }
                    }
                })
                .show(activity.getFragmentManager(), WEBPROMPT_MODAL_TAG);
        // Tracked so teardown can dismiss every modal, since a tag lookup would find only one of
        // them.
        modalDialogs.add(dialog);

        NativeInterface inf = request.getNativeInterface();
        if (inf != null) {
            inf.addListener(nativeListener);
        } else {
            Log.w(TAG, "nativeInterface is null.");
        }
    }

    // Closes each tracked modal and removes it from the FragmentManager, then empties the set.
    // Nothing happens when the activity is null or finishing, and the tag argument is not used for
    // lookup.
    private void dismissModals(Activity activity, String webpromptModalTag) {
        try {
            if (activity != null && !activity.isFinishing() && modalDialogs != null) {

                for (ModalDialog item : modalDialogs) {
                    item.dismissAllowingStateLoss();
                    FragmentManager manager = activity.getFragmentManager();
                    manager.beginTransaction()
                            .remove(item)
                            .commitAllowingStateLoss();
                    manager.executePendingTransactions();
                }
                modalDialogs.clear();
            }
        } catch (Exception e) {
            Log.w(TAG, "catch unexpected FragmentManager error.");
        }
    }

    // Reports which action-sheet row was tapped as {"tapIndex": n}, counting rows from 0.
    private static class ChoiceClickListener implements DialogInterface.OnClickListener {
        private Callback2 callback;

        public ChoiceClickListener(Callback2 callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            JSONObject result = new JSONObject();
            try {
                // Negative values are the AlertDialog button constants rather than rows, so they
                // are answered with an error.
                if (which < 0) {
                    Log.d("WebPrompt", "top index error " + which);
                    callback.callback(new Response2(Response2.CODE_GENERIC_ERROR, "top index error"));
                    return;
                }
                result.put("tapIndex", which);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            callback.callback(new Response2(result));
        }
    }

    // Fires when the sheet is cancelled, for example by the back key, and sends the page a generic
    // error.
    private static class CancelListener implements DialogInterface.OnCancelListener {
        private Callback2 callback;

        public CancelListener(Callback2 callback) {
            this.callback = callback;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            callback.callback(new Response2(Response2.CODE_GENERIC_ERROR, "fail cancel"));
        }
    }

    // Binds each item to R.layout.action_sheet_array_item, applies the optional color and draws
    // dividers between rows only.
    private static class ItemAdapter extends ArrayAdapter<CharSequence> {
        private String color;

        public ItemAdapter(Context context, CharSequence[] items, String color) {
            // resource, id
            super(context, R.layout.action_sheet_array_item, R.id.item_text, items);
            this.color = color;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView text = (TextView) view.findViewById(R.id.item_text);
            View divideLine = view.findViewById(R.id.divide_line);

            // Both branches set the visibility because rows are recycled. With 3 items, rows 0 and
            // 1 show a divider and row 2 hides it.
            if (position == getCount() - 1) {
                divideLine.setVisibility(View.GONE);
            } else {
                divideLine.setVisibility(View.VISIBLE);
            }

            // An empty color leaves the layout's own text color in place.
            if (!TextUtils.isEmpty(color)) {
                text.setTextColor(ColorUtil2.parseColor(color));
            }
            return view;
        }
    }

    // Validates the list, builds the dialog on the calling thread, and creates and shows it on the
    // UI thread. The tapped index or a cancel error arrives later through the listeners.
    private void showActionSheet(Request2 req) throws JSONException {
        final Activity activity = req.getNativeInterface().getActivity();
        if (activity.isFinishing()) {
            req.getCallback().callback(Response2.ERROR);
            return;
        }
        JSONObject args = req.getJSONParams();
        final JSONArray jsonItemList = args.optJSONArray("itemList");

        // A missing, non-array or empty itemList is rejected before anything is built.
        if (jsonItemList == null || jsonItemList.length() <= 0) {
            req.getCallback().callback(
                    new Response2(Response2.CODE_GENERIC_ERROR, "itemList should have at least 1 item."));
            return;
        } else {
            Log.d(TAG, "jsonItemList is not null,keep running.");
        }

        final int listLength = jsonItemList.length();
        // At most six entries are accepted; seven or more return an error.
        if (listLength > 6) {
            req.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR, "itemList's length is More than 6."));
            return;
        } else {
            Log.d(TAG, "jsonItemList's length is " + listLength + ",keep running.");
        }

        final String[] itemList = new String[listLength];
        for (int i = 0; i < listLength; i++) {
            itemList[i] = jsonItemList.getString(i);
        }


        // optString yields an empty string when itemColor is absent, which ItemAdapter treats as
        // "no color".
        String itemColor = args.optString("itemColor");

        final AlertDialog.Builder builder =
                new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
        final DialogInterface.OnClickListener clickListener = new ChoiceClickListener(req.getCallback());
        ItemAdapter adapter = new ItemAdapter(activity, itemList, itemColor);
        builder.setAdapter(adapter, clickListener);
        builder.setOnCancelListener(new CancelListener(req.getCallback()));

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = builder.create();
                // Ties the sheet to the activity's lifetime: destroying the host closes it. The
                // listener is unregistered on any dismissal so it does not outlive the dialog.
                final ActivityResultListener dismissListener = new ActivityResultListener() {
                    @Override
                    public void onDestroy() {
                        dialog.dismiss();
                    }
                };
                req.getNativeInterface().addListener(dismissListener);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        req.getNativeInterface().removeListener(dismissListener);
                    }
                });
                dialog.show();
                // The window is resized after show: 328 dp wide, wrapping its height, anchored to
                // the bottom and lifted 16 dp. Zeroing the decor padding lets the list fill that
                // width.
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
                params.width = DimensionUtil.dp2px(activity, 328f);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.BOTTOM;
                params.y = DimensionUtil.dp2px(activity, 16f);
                dialog.getWindow().setAttributes(params);
            }
        });
    }

    @Override
    public String getFeatureName() {
        return "system.webprompt";
    }
}
