/*
 * Handles the chooseImage call from a game by opening an image picker, then answers through the
 * request callback when the picker returns. invokeInner turns down game cards. In offscreen render
 * mode it hands every action to the offscreen media manager. Otherwise doChooseImage first resets
 * the instance fields and fills them from the request, then passes them to the ImagePicker
 * singleton and starts it. A lifecycle listener added after the start waits for the matching
 * activity result, builds a JSON of the chosen paths and sizes, and removes itself. Because the
 * options live in fields, each call overwrites the options of the call before it.
 */
package com.vivo.hybrid.game.feature.media.alliance;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.game.feature.media.alliance.imagepicker.ImagePicker;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.data.MediaFile;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.imageloader.FrescoLoader;
import com.vivo.hybrid.game.feature.media.offscreenmedia.OffscreenMedia;
import com.vivo.hybrid.game.feature.media.offscreenmedia.OffscreenMediaActivityManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.provider.Launcher;
import com.vivo.hybrid.game.utils.diskcache.DiskCacheManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Media feature for choosing images from the album or the camera.
 */
public class GameAllianceMediaFeature extends AbstractHybridFeature {

    private static final String TAG = "GameMediaFeature";

    protected static final String FEATURE_NAME = "game.alliance.media";
    protected static final String ACTION_CHOOSE_IMAGE = "chooseImage";

    protected static final String PARAM_COUNT = "count";
    protected static final String PARAM_SOURCETYPE = "sourceType";
    protected static final String PARAM_SIZETYPE = "sizeType";

    protected static final String RESULT_TEMPFILEPATHS = "tempFilePaths";
    protected static final String RESULT_TEMPFILES = "tempFiles";

    /**
     * Most images to pick, read from count with a default of 9; ImagePicker.setMaxCount later caps
     * it at 9.
     */
    private int count;

    /**
     * Size options from sizeType; both become true when that array is missing or empty.
     */
    private boolean original = false;
    private boolean compressed = false;

    /**
     * Source options from sourceType, passed to the picker as showImage and showCamera; both
     * become true when that array is missing or empty.
     */
    private boolean album = false;
    private boolean camera = false;
    /**
     * Request code for startActivityForResult; the listener handles only results with this code
     * and passes other results on to its parent class.
     */
    private static final int REQUEST_TAKE_PHOTO = 100;

    @Override
    protected Response invokeInner(final Request request) throws Exception {
        // Game cards cannot use the picker, so the callback gets ERROR and ERROR is also returned.
        if (GameRuntime.getInstance().isGameCard()) {
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        }
        String action = request.getAction();

        // Here the action and raw params go to the offscreen manager without checking the action,
        // and its result goes to the callback; returning null leaves the answer to that callback.
        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            OffscreenMediaActivityManager.getInstance().launchActivity(action,
                    request.getRawParams(), null, new OffscreenMedia() {
                        @Override
                        public void onGetResult(Response response) {
                            request.getCallback().callback(response);
                        }
                    });
            return null;
        }

        // SUCCESS only means the picker was asked to start, and the chosen images arrive later
        // through the callback. An unknown action returns ERROR without using the callback.
        if (ACTION_CHOOSE_IMAGE.equals(action)) {
            doChooseImage(request);
            return Response.SUCCESS;
        } else {
            return Response.ERROR;
        }
    }

    /**
     * The order matters: handleParams must fill the fields before takePhoto reads them.
     */
    private void doChooseImage(Request request) throws JSONException, IOException {
        handleParams(request);
        takePhoto(request);
    }

    private void takePhoto(Request request) throws IOException {
        Activity activity = GameRuntime.getInstance().getActivity();
        // Without a live activity nothing can be started, so the callback gets ERROR and no
        // listener is added.
        if (activity == null || activity.isFinishing()){
            request.getCallback().callback(Response.ERROR);
            return;
        }
        // Each setter writes into shared picker configuration, so every option is set before
        // start; the id from Launcher.select decides which picker activity class start opens.
        ImagePicker.getInstance().showCamera(camera).showImage(album).setMaxCount(count).
                setOriginal(original).setCompressed(compressed).
                setApplicationContext(request.getApplicationContext()).setImageLoader(new FrescoLoader()).
                setProcessId(Launcher.select(activity, request.getApplicationContext().getPackage()).id).
                start(GameRuntime.getInstance().getActivity(), REQUEST_TAKE_PHOTO);

        // The listener is registered after start and picks up the picker's result in
        // onActivityResult by matching REQUEST_TAKE_PHOTO.
        takeMedia(request, REQUEST_TAKE_PHOTO);
    }

    /**
     * Clears the options left by a previous call, so anything missing from this request falls back
     * to the defaults in handleParams.
     */
    private void initParams() {
        original = false;
        compressed = false;
        album = false;
        camera = false;
        count = 0;
    }

    private void takeMedia(final Request request, final int reqCode) {
        // The listener removes itself on destroy, on page change, or on the first result with
        // reqCode, so it answers at most once; on destroy or page change it makes no callback
        // itself.
        GameRuntime.getInstance().addLifecycleListener(new LifecycleListener() {
            @Override
            public void onDestroy() {
                GameRuntime.getInstance().removeLifecycleListener(this);
                super.onDestroy();
            }

            @Override
            public void onPageChange() {
                GameRuntime.getInstance().removeLifecycleListener(this);
                super.onPageChange();
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == reqCode) {
                    GameRuntime.getInstance().removeLifecycleListener(this);
                    Response response = null;
                    // RESULT_OK with a missing or empty list counts as ERROR, RESULT_CANCELED
                    // gives CANCEL, and any other result code gives ERROR.
                    if (resultCode == Activity.RESULT_OK) {
                        ArrayList<MediaFile> selectImages = (ArrayList<MediaFile>)data.getSerializableExtra(ImagePicker.EXTRA_SELECT_IMAGES);
                        if (selectImages != null && selectImages.size() > 0) {
                            response = new Response(makeResult(selectImages));
                        } else {
                            response = Response.ERROR;
                        }
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        response = Response.CANCEL;
                    } else {
                        response = Response.ERROR;
                    }
                    request.getCallback().callback(response);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        });
    }


    /**
     * Builds {tempFilePaths: [...], tempFiles: [{path, size}, ...]} in list order, so two files
     * give two paths and two objects. Each path and its size value are also put into the disk
     * cache manager's memory LRU cache.
     */
    private JSONObject makeResult(ArrayList<MediaFile> mFileList) {
        JSONArray tempFilePaths = new JSONArray();
        JSONArray tempFiles = new JSONArray();
        for (int i = 0; i < mFileList.size(); i++) {
            tempFilePaths.put(mFileList.get(i).getPath());

            JSONObject jsonObject = new JSONObject();
            try {
                String path = mFileList.get(i).getPath();
                long size = mFileList.get(i).getDuration();
                jsonObject.put("path", path);
                jsonObject.put("size", size);
                DiskCacheManager.getInstance().getMemoryLruCache().put(path, size, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tempFiles.put(jsonObject);
        }

        JSONObject camera = new JSONObject();
        try {
            camera.put(RESULT_TEMPFILEPATHS, tempFilePaths);
            camera.put(RESULT_TEMPFILES, tempFiles);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return camera;
    }

    private void handleParams(Request request) throws JSONException {
        initParams();

        JSONObject jsonParams = request.getJSONParams();

        // Defaults to 9 when count is absent; a count of 20 is kept here and only capped to 9 by
        // setMaxCount.
        count = jsonParams.optInt(PARAM_COUNT, 9);
        JSONArray sizeTypes = jsonParams.optJSONArray(PARAM_SIZETYPE);
        // Entries other than original and compressed are ignored, so a non-empty array like
        // ["foo"] leaves both flags false.
        if (sizeTypes != null && sizeTypes.length() > 0) {
            for (int i = 0; i < sizeTypes.length(); i++) {
                String p = sizeTypes.getString(i);
                if (TextUtils.equals(p, "original")) {
                    original = true;
                }

                if (TextUtils.equals(p, "compressed")) {
                    compressed = true;
                }
            }
        } else {
            original = true;
            compressed = true;
        }

        // Same rule as sizeType: a non-empty array holding only unknown values enables neither
        // source, while a missing or empty array enables both.
        JSONArray sourceTypes = jsonParams.optJSONArray(PARAM_SOURCETYPE);
        if (sourceTypes != null && sourceTypes.length() > 0) {
            for (int i = 0; i < sourceTypes.length(); i++) {
                String p = sourceTypes.getString(i);
                if (TextUtils.equals(p, "album")) {
                    album = true;
                }

                if (TextUtils.equals(p, "camera")) {
                    camera = true;
                }
            }
        } else {
            album = true;
            camera = true;
        }
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
