/*
 * Exposes the system share sheet to platform-signed callers. Building the share sheet works like
 * this: getShareIntent reads "type" and "data", builds an ACTION_SEND intent (text put inline,
 * anything else as a content URI) and wraps it in a chooser. share then starts the chooser for a
 * result, and a one-shot lifecycle listener maps the activity result to SUCCESS, CANCEL or ERROR
 * on the request's callback. invokeInner itself returns SUCCESS at once, so the outcome arrives
 * only through that callback.
 */
package com.vivo.hybrid.game.feature.privately.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.vivo.hybrid.game.feature.privately.GameCallbackHybridPrivateFeature;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Callback;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.NativeInterface;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.MediaUtils;
import com.vivo.hybrid.game.utils.diskcache.DiskCacheManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GameShareFeature extends GameCallbackHybridPrivateFeature {

    protected static final String FEATURE_NAME = "game.system.share";

    protected static final String TAG = "GameShareFeature";
    protected static final String PARAM_TYPE = "type";
    protected static final String PARAM_DATA = "data";

    private static final int REQUEST_CODE_BASE = getRequestBaseCode();
    /**
     * The request code is offset from the shared base so that onActivityResult can tell this share
     * result apart from other features' results.
     */
    private static final int REQUEST_SHARE = REQUEST_CODE_BASE + 1;

    protected static final String ACTION_SHARE = "systemShare";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        // Unlike the jovi feature, plugin status alone is not enough here; only a platform
        // signature passes.
        if (!isPlatformSignature(request)) {
            Response resp = new Response(804, "feature not permitted");
            if (request.getCallback() != null) {
                request.getCallback().callback(resp);
            }
            return resp;
        }

        if (ACTION_SHARE.equals(request.getAction())) {
            share(request);
        }
        return Response.SUCCESS;
    }

    private void share(Request request) throws JSONException {
        final NativeInterface nativeInterface = request.getNativeInterface();
        final Activity activity = GameRuntime.getInstance().getActivity();
        final Callback cb = request.getCallback();

        Intent shareIntent = getShareIntent(request);
        // A null intent means the data could not be turned into a URI.
        if (shareIntent == null) {
            cb.callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "invalid intent"));
            return;
        }

        try {
            activity.startActivityForResult(shareIntent, REQUEST_SHARE);
            // The listener is added only after startActivityForResult succeeds, so an
            // ActivityNotFoundException leaves no listener behind.
            nativeInterface.addLifecycleListener(new LifecycleListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Results with other request codes are ignored and leave the listener in
                    // place; on a match it removes itself, so the callback fires once per share.
                    if (REQUEST_SHARE == requestCode) {
                        nativeInterface.removeLifecycleListener(this);
                        Response response = null;
                        if (resultCode == Activity.RESULT_OK) {
                            response = Response.SUCCESS;
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            response = Response.CANCEL;
                        } else {
                            // Any result code other than OK or CANCELED, such as a custom code
                            // from the target app, is reported as ERROR.
                            response = Response.ERROR;
                        }
                        cb.callback(response);
                    }
                }
            });
        } catch (ActivityNotFoundException e) {
            cb.callback(getExceptionResponse(request, e));
        }
    }

    private Intent getShareIntent(Request request) throws JSONException {
        String rawParams = request.getRawParams();
        // getString throws JSONException when "type" or "data" is missing, and that exception
        // propagates out through share and invokeInner.
        JSONObject jsonObject = new JSONObject(rawParams);
        String type = jsonObject.getString(PARAM_TYPE);
        String data = jsonObject.getString(PARAM_DATA);

        Intent intent = new Intent();
        intent.setType(type);
        intent.setAction(Intent.ACTION_SEND);
        // For text types the data is the content itself, for example "text/plain" with "hello"
        // shares that string; "text/html" also fills the HTML extra with the same data.
        if (type.startsWith("text/")) {
            intent.putExtra(Intent.EXTRA_TEXT, data);
            if ("text/html".equals(type)) {
                intent.putExtra(Intent.EXTRA_HTML_TEXT, data);
            }
        } else {
            Uri uri = null;
            // For other types the data is taken as an app path; if it maps to no local file,
            // getUnderlyingUri is tried instead.
            File file = request.getApplicationContext().getUnderlyingFile(data);
            if (file != null) {
                ApplicationContext appContext = request.getApplicationContext();
                // On Android Q and later the file is exposed as a shared content URI, with a read
                // grant and ClipData so the receiving app can open it; older versions use a media
                // content URI.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    uri = MediaUtils.getSharedContentUri(appContext.getContext(), appContext.getPackage(), type,
                            Uri.fromFile(file));
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setClipData(ClipData.newUri(appContext.getContext().getContentResolver(), "share", uri));
                } else {
                    uri = MediaUtils.getMediaContentUri(appContext.getContext(), appContext.getPackage(), type,
                            Uri.fromFile(file));
                }

                // Records the shared file's length and directory flag in the in-memory LRU cache,
                // keyed by the data path.
                DiskCacheManager.getInstance().getMemoryLruCache().put(data, file.length(), file.isDirectory());
            } else {
                uri = request.getApplicationContext().getUnderlyingUri(data);
            }

            // A null URI makes share report "invalid intent" with CODE_ILLEGAL_ARGUMENT.
            if (uri == null) {
                return null;
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        String title = request.getNativeInterface().getActivity().getString(R.string.share_title);
        return Intent.createChooser(intent, title);
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
