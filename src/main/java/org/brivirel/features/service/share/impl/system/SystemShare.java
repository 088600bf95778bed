package org.brivirel.features.service.share.impl.system;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import org.brivirel.common.utils.AdClickRules;
import org.brivirel.features.service.share.BaseShare;
import org.brivirel.features.service.share.ShareCallback;
import org.brivirel.features.service.share.ShareRequest;
import org.brivirel.features.service.share.ShareTarget;
import org.brivirel.features.service.share.adapter.R;

public class SystemShare extends BaseShare {
    private ShareCallback callback;

    public SystemShare(Activity activity, ShareRequest request, ShareTarget target) {
        super(activity, request, target);
    }

    @Override
    protected void share(ShareRequest request, ShareCallback callback) {
        Activity activity = getActivity();
        this.callback = callback;
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (request.getType() == 2) {
            // 分享图片
            intent.setType("image/jpeg");
            Uri fileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                fileUri = AdClickRules.getGrantedFileUri(activity, request.getContent(), "image/jpeg",
                        request.getUri());
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setClipData(ClipData.newUri(activity.getContentResolver(), "share", fileUri));
            } else {
                fileUri = AdClickRules.getFileUri(activity, request.getContent(), "image/jpeg",
                        request.getUri());
            }

            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        } else {
            intent.setType("text/plain");
            StringBuilder sb = new StringBuilder();
            sb.append(request.getTitle());
            // 分享文本
            if (!TextUtils.isEmpty(request.getDescription())) {
                sb.append('\n');
                sb.append(request.getDescription());
            }
            if (!TextUtils.isEmpty(request.getAppName())) {
                sb.append('\n');
                sb.append(request.getAppName());
            }
            if (!TextUtils.isEmpty(request.getPath())) {
                sb.append('\n');
                sb.append(request.getPath());
            }

            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        }
        activity.startActivityForResult(
                Intent.createChooser(intent, activity.getString(R.string.share_dialog_title)),
                30001);
    }

    @Override
    public void release() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (30001 == requestCode && callback != null) {
            if (resultCode == Activity.RESULT_OK) {
                callback.onShareSuccess(getTarget());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onShareCancel(getTarget());
            } else {
                callback.onShareError(getTarget(), String.valueOf(resultCode));
            }
        }
    }
}
