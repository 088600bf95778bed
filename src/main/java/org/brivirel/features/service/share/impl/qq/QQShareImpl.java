/*
 * Shares a request to QQ through the Tencent SDK for the activity passed in. The constructor
 * creates the SDK instance only when the request's extra value is non-empty. doShare starts a
 * ShareHook for the request content, adds a QQ share rule, and builds a Bundle whose keys depend
 * on the request type. It then runs shareToQQ on a background thread with a listener that forwards
 * each outcome to the ShareCallback. release drops the SDK and the listener, and ends the hook
 * keyed by shareKey.
 */
package org.brivirel.features.service.share.impl.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.brivirel.common.utils.FileUtils;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.features.service.share.ShareCallback;
import org.brivirel.features.service.share.ShareImpl;
import org.brivirel.features.service.share.ShareRequest;
import org.brivirel.features.service.share.ShareTarget;
import org.brivirel.features.service.share.impl.ActivityProxy;
import org.brivirel.features.service.share.impl.ShareHook;

public class QQShareImpl extends ShareImpl {
    /**
     * Replaced on every doShare call and set to null by release. onActivityResult reports
     * completion through whichever listener is current.
     */
    private IUiListener listener;
    private Tencent tencent;
    /**
     * Content of the request whose share task was started. It is cleared again by clearShareCache.
     */
    private String shareKey;
    public QQShareImpl(Activity activity, ShareRequest request, ShareTarget target) {
        super(activity, request, target);
        // Without an extra value tencent stays null, and doShare then reports "QQ sdk init error",
        // but only after the hook has already been started.
        if (isConfigValid()) {
            tencent = Tencent.createInstance(request.getExtra(), getActivity(),"com.vivo.hybrid.shareprovider");
        }

    }
    @Override
    protected boolean isConfigValid() {
        return !TextUtils.isEmpty(getRequest().getExtra());
    }

    @Override
    protected boolean isSdkAvailable() {
        return Tencent.b(getActivity());
    }

    @Override
    protected void doShare(ShareRequest request, ShareCallback callback) {
        // startHook receives the content as its first argument and the package name as its second.
        // A false result ends the share before any bundle is built.
        if (!startShareHook(getActivity(),request.getContent(), request.getPackageName())) {
            notifyError(callback, "QQShareApi is not availabel!");
            return;
        }
        addShareRule(getActivity(), request.getContent());
        Bundle bundle = new Bundle();
        // The same resolved local path goes under imageLocalUrl for type 2 and under imageUrl for
        // every other type.
        String imagePath = FileUtils.getFilePath(getActivity(), request.getUri());
        // Type 2 sends an image-only request with req_type 5. Types 3 and 4 use req_type 2 and put
        // the app name under "audio_url", on top of the common fields. Every other type gets only
        // the common fields from fillBundle, with no req_type at all.
        switch (request.getType()) {
            case 2:
                bundle.putInt("req_type", 5);
                bundle.putString("imageLocalUrl", imagePath);
                bundle.putString("appName", request.getSubtitle());
                break;
            case 3:
            case 4:
                bundle.putInt("req_type", 2);
                bundle.putString("audio_url", request.getAppName());
                fillBundle(bundle, request, imagePath);
                break;
            default:
                fillBundle(bundle, request, imagePath);
                break;
        }
        listener = new QQShareListener(getTarget(), callback);
        if (tencent != null) {
            // The SDK call runs on another thread. shareKey is set before it starts, so release can
            // end the hook for this content.
            final Tencent sdk = tencent;
            final IUiListener shareListener = listener;
            shareKey = request.getContent();
            ThreadUtils2.execute(new Runnable() {
                @Override
                public void run() {
                    // The SDK sees a fresh ActivityProxy built from the content and subtitle as
                    // its activity. The bundle is read on the worker thread after doShare has
                    // returned.
                    sdk.shareToQQ(new ActivityProxy(getActivity(), request.getContent(), request.getSubtitle()), bundle, shareListener);
                }
            });
        } else {
            notifyError(callback, "QQ sdk init error");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code of the QQ share activity
        if (requestCode == 10103) {
            // Any result carrying this request code is reported as success, whatever resultCode
            // holds. The super call runs first.
            listener.onComplete("");
        }
    }

    /**
     * Fields shared by all non-image types. Like the type 2 branch, it stores the subtitle under
     * appName.
     */
    private void fillBundle(Bundle bundle, ShareRequest request, String imagePath) {
        bundle.putString("title", request.getTitle());
        bundle.putString("summary", request.getDescription());
        bundle.putString("targetUrl", request.getPath());
        bundle.putString("imageUrl", imagePath);
        bundle.putString("appName", request.getSubtitle());
    }

    @Override
    public void release() {
        // The SDK and listener are dropped before clearShareCache runs; clearShareCache relies
        // only on shareKey.
        tencent = null;
        listener = null;
        clearShareCache();
    }


    private void clearShareCache() {
        // shareKey is set only once a share task has been started, so releasing before that skips
        // endHook.
        if (!TextUtils.isEmpty(shareKey)) {
            ShareHook.getInstance(getActivity()).endHook(shareKey);
            shareKey = null;
        }
    }

    private boolean startShareHook(Context context,String packageName, String sign) {
        return ShareHook.getInstance(context).startHook(packageName, sign);
    }

    private void addShareRule(Context context,String packageName) {
        ShareHook.getInstance(context).addQqShareRule(packageName);
    }

    /**
     * Maps each SDK outcome to one callback method, passing the target fixed at construction.
     * onError forwards only the UiError's errorMessage.
     */
    private static class QQShareListener implements IUiListener {
        private final ShareCallback callback;
        private final ShareTarget target;

        private QQShareListener(ShareTarget target, ShareCallback callback) {
            this.callback = callback;
            this.target = target;
        }

        @Override
        public void onComplete(Object response) {
            callback.onShareSuccess(target);
        }

        @Override
        public void onError(UiError e) {
            callback.onShareError(target, e.errorMessage);
        }

        @Override
        public void onCancel() {
            callback.onShareCancel(target);
        }
    }

}
