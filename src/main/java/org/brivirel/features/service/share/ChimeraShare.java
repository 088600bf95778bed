package org.brivirel.features.service.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.brivirel.bridge.ActivityResultListener;
import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.features.service.share.impl.qq.QQShareImpl;
import org.brivirel.features.service.share.impl.system.SystemShare;
import org.brivirel.features.service.share.impl.wechat.WeChatShare;
import org.brivirel.features.service.share.impl.weibo.WeiboShareImpl;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The service.share feature: serviceShare shows the share chooser with the targets the params
 * name ("platforms", all by default) and shares the params (shareType, title, summary,
 * targetUrl, imagePath, mediaUrl) to the one the user picks; the target's outcome, or the
 * chooser's close, answers the call. getAvailablePlatforms answers the targets whose app is
 * installed and configured; getProvider the share provider.
 */
public class ChimeraShare extends FeatureExtension {

    public static final String FEATURE_NAME = "service.share";
    private static final String TAG_CHOOSER = "share_chooser";

    @Override
    public String featureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        if ("serviceShare".equals(action)) {
            serviceShare(request);
            return null;
        } else if ("getProvider".equals(action)) {
            return new Response2("system");
        } else if ("getAvailablePlatforms".equals(action)) {
            JSONArray platforms = new JSONArray();
            for (ShareTarget target : ShareTarget.values()) {
                BaseShare share = createShare(request.getNativeInterface().getActivity(),
                        new ShareRequest(), target);
                if (share.isConfigured() && share.isAppInstalled()) {
                    platforms.put(target.name());
                }
            }
            JSONObject result = new JSONObject();
            result.put("platforms", platforms);
            return new Response2(result);
        }
        return super.invokeInner(request);
    }

    private void serviceShare(final Request2 request) throws Exception {
        final Activity activity = request.getNativeInterface().getActivity();
        final JSONObject params = request.getParams();
        final ShareRequest shareRequest = new ShareRequest()
                .setType(params.optInt("shareType"))
                .setTitle(params.optString("title"))
                .setDescription(params.optString("summary"))
                .setPath(params.optString("targetUrl"))
                .setLinkUrl(params.optString("mediaUrl"))
                .setContent(params.optString("imagePath"))
                .setAppName(request.getApplicationContext().getName())
                .setPackageName(request.getApplicationContext().getPackage());
        if (!TextUtils.isEmpty(shareRequest.getContent())) {
            shareRequest.setUri(Uri.parse(shareRequest.getContent()));
        }
        if (!shareRequest.isValid()) {
            request.getCallback().callback(
                    new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "invalid share params"));
            return;
        }
        final List<ShareTarget> targets = new ArrayList<>();
        JSONArray platforms = params.optJSONArray("platforms");
        if (platforms == null || platforms.length() == 0) {
            for (ShareTarget target : ShareTarget.values()) {
                targets.add(target);
            }
        } else {
            for (int i = 0; i < platforms.length(); i++) {
                ShareTarget target = ShareTarget.convertToEmun(platforms.optString(i));
                if (target != null && !targets.contains(target)) {
                    targets.add(target);
                }
            }
        }
        if (!(activity instanceof FragmentActivity)) {
            request.getCallback().callback(
                    new Response2(Response2.CODE_GENERIC_ERROR, "no host for the share chooser"));
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareChooserDialog chooser = new ShareChooserDialog();
                chooser.setTargets(targets);
                chooser.setListener(new ShareChooserDialog.ShareListener2() {
                    @Override
                    public void onClose() {
                        request.getCallback().callback(Response2.CANCEL);
                    }

                    @Override
                    public void onItemSelected(ShareTarget target) {
                        share(request, createShare(activity, shareRequest, target));
                    }
                });
                chooser.show(((FragmentActivity) activity).getSupportFragmentManager(),
                        TAG_CHOOSER);
            }
        });
    }

    private void share(final Request2 request, final BaseShare share) {
        final ActivityResultListener resultListener = new ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                share.onActivityResult(requestCode, resultCode, data);
            }
        };
        request.getNativeInterface().addLifecycleListener(resultListener);
        share.share(new ShareCallback() {
            @Override
            public void onShareStart(ShareTarget target) {
            }

            @Override
            public void onShareError(ShareTarget target, String msg) {
                finish(new Response2(Response2.CODE_GENERIC_ERROR, msg));
            }

            @Override
            public void onShareSuccess(ShareTarget target) {
                finish(Response2.SUCCESS);
            }

            @Override
            public void onShareCancel(ShareTarget target) {
                finish(Response2.CANCEL);
            }

            private void finish(Response2 response) {
                request.getNativeInterface().removeLifecycleListener(resultListener);
                share.release();
                request.getCallback().callback(response);
            }
        });
    }

    private static BaseShare createShare(Activity activity, ShareRequest request,
            ShareTarget target) {
        switch (target) {
            case WEIBO:
                return new WeiboShareImpl(activity, request, target);
            case QQ:
                return new QQShareImpl(activity, request, target);
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return new WeChatShare(activity, request, target);
            default:
                return new SystemShare(activity, request, target);
        }
    }
}
