package org.brivirel.features;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The system.prompt feature: showToast, showDialog (its callback gets the index of the button
 * pressed, or cancel) and showLoading / hideLoading. The platform's subclass is told of each dialog
 * shown (onDialogShown(context, dialog)) and of each message a view shows
 * (onMessageShown(context, view, message)).
 */
public class Prompt extends FeatureExtension {

    public static final String FEATURE_NAME = "system.prompt";

    private Dialog loadingDialog;

    @Override
    public String featureName() {
        return FEATURE_NAME;
    }

    @Override
    protected ActionResponse invokeAction(final ActionRequest request) throws Exception {
        final String action = request.action();
        final Activity activity = request.hybridManager() == null ? null : request.hybridManager().getActivity();
        if (activity == null) {
            return super.invokeAction(request);
        }
        final JSONObject params = request.jsonParams() == null ? new JSONObject() : request.jsonParams();
        if ("showToast".equals(action)) {
            activity.runOnUiThread(() -> showToast(activity, params));
            return ActionResponse.SUCCESS;
        } else if ("showDialog".equals(action)) {
            activity.runOnUiThread(() -> showDialog(activity, params, request));
            return null;
        } else if ("showLoading".equals(action)) {
            activity.runOnUiThread(() -> showLoading(activity, params.optString("message")));
            return ActionResponse.SUCCESS;
        } else if ("hideLoading".equals(action)) {
            activity.runOnUiThread(this::hideLoading);
            return ActionResponse.SUCCESS;
        }
        return super.invokeAction(request);
    }

    private void showToast(Activity activity, JSONObject params) {
        String message = params.optString("message");
        int duration = params.optInt("duration", 0) == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(activity, message, duration).show();
        onMessageShown(activity, activity.getWindow().getDecorView(), message);
    }

    private void showDialog(Activity activity, JSONObject params, final ActionRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(params.optString("title"))
                .setMessage(params.optString("message"));
        JSONArray buttons = params.optJSONArray("buttons");
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            int index = which == DialogInterface.BUTTON_POSITIVE ? 0
                    : which == DialogInterface.BUTTON_NEGATIVE ? 1 : 2;
            JSONObject result = new JSONObject();
            try {
                result.put("index", index);
            } catch (JSONException e) {
                return;
            }
            request.callback().answer(new ActionResponse(result));
        };
        int count = buttons == null ? 0 : Math.min(buttons.length(), 3);
        for (int i = 0; i < count; i++) {
            JSONObject button = buttons.optJSONObject(i);
            String text = button == null ? "" : button.optString("text");
            if (i == 0) {
                builder.setPositiveButton(text, listener);
            } else if (i == 1) {
                builder.setNegativeButton(text, listener);
            } else {
                builder.setNeutralButton(text, listener);
            }
        }
        builder.setOnCancelListener(dialog -> request.callback().answer(ActionResponse.CANCEL));
        Dialog dialog = builder.create();
        dialog.show();
        onDialogShown(activity, dialog);
    }

    private void showLoading(Activity activity, String message) {
        hideLoading();
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        loadingDialog = dialog;
        onMessageShown(activity, dialog.getWindow() == null ? null : dialog.getWindow().getDecorView(), message);
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /** A dialog of the feature is shown. */
    protected void onDialogShown(Context context, Dialog dialog) {
    }

    /** view shows message (empty while loading with no message). */
    protected void onMessageShown(Context context, View view, String message) {
    }
}
