/*
 * Lets a web page lock the host activity to one of three screen orientations and later restore the
 * orientation that was in effect before the first lock. applyScreenDirection saves the activity's
 * requested orientation once, on the UI thread, into originalOrientation. It registers a lifecycle
 * listener so that destroy, and pause on foldable devices, trigger a revert, then maps the JSON
 * "direction" to an ActivityInfo constant. On foldables, portrait also forces fullscreen with zero
 * content padding, and revert restores padding centred on the secondary display width. Revert
 * resets originalOrientation to -10 so the next apply captures afresh.
 */
package org.brivirel.webviewfeature.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import com.vivo.hybrid.common.util.ApiFeature;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;

import org.brivirel.bridge.ActivityHost;
import org.brivirel.bridge.ActivityResultListener;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.runtime.RuntimeActivity;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewapp.extentions.Extension2;
import org.brivirel.webviewapp.extentions.Extensions;
import org.json.JSONException;
import org.json.JSONObject;

@Extensions(
                value = {@Extension2(name = "setScreenDirection"),
                                @Extension2(name = "revertScreenDirection")})
public class ScreenDirectionFeature extends WebFeatureExtension {
    // -10 means no orientation has been saved yet
    protected int originalOrientation = -10;
    // Created on the first apply and never replaced, so its callbacks keep using the request from
    // that first call.
    private ActivityResultListener orientationListener;

    @Override
    public String getName() {
        return "system.screendirection";
    }

    @Override
    protected Response2 invokeInner(final Request2 request) throws Exception {
        // Unknown actions are ignored, and both known actions also return null.
        String action = request.getAction();
        if ("setScreenDirection".equals(action)) {
            applyScreenDirection(request);
        } else if ("revertScreenDirection".equals(action)) {
            revertScreenDirection(request);
        }

        return null;
    }

    protected void applyScreenDirection(final Request2 request) {
        ActivityHost host = request.getHost();
        // This guard makes repeated setScreenDirection calls register only one listener with the
        // host.
        if (this.orientationListener == null) {
            this.orientationListener =
                            new ActivityResultListener() {
                                @Override
                                public void onDestroy() {
                                    ScreenDirectionFeature.this.revertScreenDirection(request);
                                }

                                @Override
                                public void onPause() {
                                    super.onPause();
                                    // Off foldable devices a pause keeps the lock, and only
                                    // destroy reverts it.
                                    if (SystemPropertiesUtils.isFoldable()) {
                                        ScreenDirectionFeature.this.revertScreenDirection(request);
                                    }
                                }
                            };
            host.addActivityResultListener(this.orientationListener);
        }
        Activity activity = request.getHost().getActivity();
        activity.runOnUiThread(
                () -> {
                    // Queued before setOrientation queues its own runnable, so the capture sees
                    // the orientation from before this call changes it.
                    if (this.originalOrientation == -10) {
                        this.originalOrientation = activity.getRequestedOrientation();
                    }
                });

        try {
            JSONObject jsonParams = new JSONObject(request.getRawParams());
            // getInt throws JSONException when "direction" is missing or not a number. The
            // exception is only printed, so no orientation is set, but the listener and the
            // capture have already happened.
            int direction = jsonParams.getInt("direction");
            // For example, -90 maps to SCREEN_ORIENTATION_REVERSE_LANDSCAPE, 0 to portrait and 90
            // to landscape. Any other number leaves the orientation unchanged.
            if (direction == -90) {
                setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if (direction == 0) {
                setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (direction == 90) {
                setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void setOrientation(Activity activity, final int orientation) {
        if (activity == null) {
            return;
        }
        // Foldable portrait does all its work in one runnable and returns early. Foldable
        // landscape turns fullscreen on and then falls through to the shared runnable below.
        if (SystemPropertiesUtils.isFoldable()) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.runOnUiThread(
                        () -> {
                            // Fullscreen and zero padding are applied before the orientation
                            // request within the same UI-thread task.
                            ApiFeature.setFullscreen(true);
                            if (activity instanceof RuntimeActivity) {
                                ((RuntimeActivity) activity)
                                        .getContentView()
                                        .setPadding(0, 0, 0, 0);
                            }
                            activity.setRequestedOrientation(orientation);
                        });
                return;
            } else {
                toggleFullscreen(activity, true);
            }
        }
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        activity.setRequestedOrientation(orientation);
                    }
                });
    }

    protected void revertScreenDirection(final Request2 request) {
        // Unlike setOrientation, this method has no null check on the activity.
        final Activity activity = request.getHost().getActivity();
        if (SystemPropertiesUtils.isFoldable()) {
            // The branch depends on the currently requested orientation, not on the saved one.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.runOnUiThread(
                        () -> {
                            ApiFeature.setFullscreen(false);
                            if (activity instanceof RuntimeActivity) {
                                ViewGroup contentView =
                                        ((RuntimeActivity) activity).getContentView();
                                int width = activity.getResources().getDisplayMetrics().widthPixels;
                                int padding = 0;
                                if (!SystemPropertiesUtils.isExtremeAspectRatio(
                                        activity.getApplicationContext())) {
                                    // The content is centred in the secondary display width. With
                                    // width 2000 and secondary width 1080, padding is
                                    // (2000-1080)/2 = 460 px per side. Extreme aspect ratios keep
                                    // padding at 0.
                                    padding =
                                            (width
                                                            - SystemPropertiesUtils
                                                                    .getSecondaryDisplayWidth(
                                                                            activity
                                                                                    .getApplicationContext()))
                                                    / 2;
                                }
                                contentView.setPadding(padding, 0, padding, 0);
                            }
                            // Fullscreen and padding are restored even when nothing was saved;
                            // only the orientation restore is skipped.
                            if (this.originalOrientation == -10) {
                                return;
                            }
                            activity.setRequestedOrientation(this.originalOrientation);
                            this.originalOrientation = -10;
                        });
                return;
            } else {
                toggleFullscreen(activity, false);
            }
        }
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // This sentinel makes a second revert, or a revert with no earlier apply,
                        // leave the orientation untouched.
                        if (ScreenDirectionFeature.this.originalOrientation == -10) {
                            return;
                        }
                        activity.setRequestedOrientation(originalOrientation);
                        originalOrientation = -10;
                    }
                });
    }

    // Acts only for a RuntimeActivity on a foldable device. The padding is refreshed from the
    // current configuration only when ApiFeature reports fullscreen as supported for that
    // activity.
    private void toggleFullscreen(Activity activity, boolean isFullscreen) {
        if (SystemPropertiesUtils.isFoldable() && activity instanceof RuntimeActivity) {
            activity.runOnUiThread(
                    () -> {
                        ApiFeature.setFullscreen(isFullscreen);
                        RuntimeActivity runtimeActivity = (RuntimeActivity) activity;
                        if (ApiFeature.isFullscreenSupported(runtimeActivity)) {
                            runtimeActivity.updateContentViewPadding(
                                    runtimeActivity.getResources().getConfiguration());
                        }
                    });
        }
    }
}
