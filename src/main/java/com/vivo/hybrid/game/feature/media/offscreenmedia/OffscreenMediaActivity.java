/*
 * Runs one media request per launch (take photo, pick image or file, save to album, preview
 * images, choose images) in a short-lived activity and reports the outcome as a Response.
 * launchActivity builds the intent, onCreate reads the "action" extra and invoke dispatches to the
 * matching method; picker requests finish in onActivityResult, which turns what was chosen into a
 * JSON result. Most paths end in callBack, which passes the Response to
 * OffscreenMediaActivityManager and finishes the activity. The manager delivers only the first
 * response for each request, so later calls, such as the one in onDestroy, are dropped. Preview
 * reports success directly instead and keeps the activity open to show a ViewPager.
 */
package com.vivo.hybrid.game.feature.media.offscreenmedia;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.feature.media.NormalPagerAdapter;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.ImagePicker;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.data.MediaFile;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.imageloader.FrescoLoader;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.InternalFileProvider;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ProcessUtils;
import com.vivo.hybrid.game.utils.diskcache.DiskCacheManager;
import com.vivo.hybrid.game.view.IndicatorPoint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffscreenMediaActivity extends Activity {
    protected static final String ACTION_TAKE_PHOTO = "takePhoto";
    protected static final String ACTION_PICK_IMAGE = "pickImage";
    protected static final String ACTION_PICK_FILE = "pickFile";
    protected static final String ACTION_SAVE_TO_ALBUM = "saveToPhotoAlbum";
    protected static final String ACTION_SAVE_IMAGE_TO_ALBUM = "saveImageToPhotosAlbum";
    protected static final String ACTION_PREVIEW_IMG = "previewImage";

    private static final String MIME_PREFFIX_IMAGE = "image";
    protected static final String PARAMS_URIS = "uris";
    protected static final String PARAMS_URLS = "urls";
    protected static final String CURRENT = "current";

    /**
     * Request codes for startActivityForResult; onActivityResult gives photo, image pick and file
     * pick one shared single-path result.
     */
    private static final int REQUEST_TAKE_PHOTO = 43311;
    private static final int REQUEST_TAKE_VIDEO = 43312;
    private static final int REQUEST_PICK_IMAGE = 43313;
    private static final int REQUEST_PICK_VIDEO = 43314;
    private static final int REQUEST_PICK_FILE = 43315;

    /**
     * Non-null only after takePhoto has created a temp file; onActivityResult uses this to choose
     * between that file and the URI returned in the result data.
     */
    private File mScrapFile;
    protected static final String ACTION_CHOOSE_IMAGE = "chooseImage";

    protected static final String PARAMS_URI = "uri";
    protected static final String NEW_PARAMS_URI = "filePath";

    protected static final String RESULT_TEMPFILEPATHS = "tempFilePaths";
    protected static final String RESULT_TEMPFILES = "tempFiles";
    protected static final String RESULT_URI = "uri";
    protected static final String NEW_RESULT_URI = "filePath";

    private ViewPager mViewPager;
    private LinearLayout mIndicator;
    private FrameLayout mFrameLayout;

    /**
     * Picker options set by doChooseImage; each starts false and the code only ever sets them to
     * true.
     */
    private boolean original = false;
    private boolean compressed = false;
    private boolean album = false;
    private boolean camera = false;
    /**
     * Request code for the ImagePicker started by doChooseImage; its result carries the chosen
     * items under "selectItems".
     */
    private static final int REQUEST_TAKE_PHOTO_ALLIANCE = 100;

    protected static final String PARAM_COUNT = "count";
    protected static final String PARAM_SIZETYPE = "sizeType";
    protected static final String PARAM_SOURCETYPE = "sourceType";
    /**
     * Maximum number of images doChooseImage lets the user select; 9 when the params leave it out.
     */
    private int count;

    /**
     * When the game runtime resumes while the manager flag is still false, the pending request is
     * reported as an error and this activity finishes. This also closes an open preview once the
     * game comes back to the front.
     */
    private LifecycleListener mLifecycleListener = new LifecycleListener(){
        @Override
        public void onResume() {
            if (!OffscreenMediaActivityManager.getInstance().getFlag()) {
                callBack(Response.ERROR);
            }
        }
    };

    /**
     * Each launch carries one action, so the whole request is dispatched from onCreate; a missing
     * action or malformed JSON params end at once with Response.ERROR.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        addContentView(mFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Reset so that onActivityResult reads the URI returned in the result data unless
        // takePhoto sets a temp file.
        mScrapFile = null;
        String action = getIntent().getStringExtra("action");
        // The listener is registered before dispatch so that any callBack can remove it. The flag
        // is reset to false so that a runtime resume before a result counts as a failed request.
        GameRuntime.getInstance().addLifecycleListener(mLifecycleListener);
        OffscreenMediaActivityManager.getInstance().setFlag(false);
        if (TextUtils.isEmpty(action)) {
            callBack(Response.ERROR);
        } else {
            try {
                invoke(action);
            } catch (JSONException e) {
                callBack(Response.ERROR);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Shows the preview list in a ViewPager that opens at the given index; a null or empty list
     * shows nothing. The pager is added to the frame layout before the indicator, so the indicator
     * is drawn on top.
     */
    private void start(ArrayList<String> images, int index) {
        if (images == null || images.size() <= 0) {
            return;
        }
        mViewPager = new ViewPager(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                setSelectedIndicator(pos);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        NormalPagerAdapter pagerAdapter = new NormalPagerAdapter();
        pagerAdapter.setData(images);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(index);
        mFrameLayout.addView(mViewPager);
        installIndicator(images.size());
    }

    /**
     * Adds an empty LinearLayout over the pager; it gets no children here, so setSelectedIndicator
     * has nothing to mark unless children are added.
     */
    private void installIndicator(int count) {
        mIndicator = new LinearLayout(this);
        mIndicator.setGravity(Gravity.CENTER_VERTICAL);
        mFrameLayout.addView(mIndicator);
    }

    /**
     * Marks the child at the selected page as selected and clears all others. Each child is cast
     * to IndicatorPoint, so any other view type would throw ClassCastException.
     */
    private void setSelectedIndicator(int position) {
        if (mIndicator == null) {
            return;
        }
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            IndicatorPoint pi = (IndicatorPoint) mIndicator.getChildAt(i);
            if (i == position) {
                pi.setSelected(true);
            } else {
                pi.setSelected(false);
            }
        }
    }

    /**
     * Removes the pager and indicator from the frame and drops the references; it is safe to
     * repeat, because removeView ignores views that are not attached.
     */
    public void stop() {
        if (mFrameLayout != null) {
            mFrameLayout.removeView(mViewPager);
            mFrameLayout.removeView(mIndicator);
        }
        mViewPager = null;
        mIndicator = null;
    }

    /**
     * Reports ERROR in case no result has been sent yet; if one was sent, the manager has already
     * cleared its listener and this error is ignored.
     */
    @Override
    protected void onDestroy() {
        callBack(Response.ERROR);
        super.onDestroy();
        stop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Both save action names go to the same method, and an unknown action returns a generic error.
     * A JSONException from choose or preview reaches onCreate, which reports ERROR.
     */
    public void invoke(String action) throws JSONException {
        if (ACTION_TAKE_PHOTO.equals(action)) {
            takePhoto();
        } else if (ACTION_PICK_IMAGE.equals(action)) {
            pickImage();
        } else if (ACTION_PICK_FILE.equals(action)) {
            pickFile();
        } else if (ACTION_SAVE_TO_ALBUM.equals(action)
          || ACTION_SAVE_IMAGE_TO_ALBUM.equals(action)) {
            saveToPhotoAlbum();
        } else if (ACTION_PREVIEW_IMG.equals(action)) {
            previewImage();
        } else if (ACTION_CHOOSE_IMAGE.equals(action)){
            doChooseImage();
        } else {
            callBack(new Response(Response.CODE_GENERIC_ERROR, "the request action is not exist"));
        }
    }

    /**
     * Reads the "params" JSON, sets the picker options and starts ImagePicker for a result with
     * REQUEST_TAKE_PHOTO_ALLIANCE. The selection comes back in onActivityResult.
     */
    private void doChooseImage() throws JSONException {
        String params = getIntent().getStringExtra("params");
        if (TextUtils.isEmpty(params)){
            callBack(new Response(Response.CODE_ILLEGAL_ARGUMENT, "param error"));
            return;
        }
        JSONObject jsonObject = new JSONObject(params);
        count = jsonObject.optInt(PARAM_COUNT, 9);
        JSONArray tmpSizeType = jsonObject.optJSONArray(PARAM_SIZETYPE);
        // Sets sizeType flags: ["compressed"] turns on only compressed, while a missing or empty
        // array turns on both. Other strings are ignored.
        if(tmpSizeType != null && tmpSizeType.length() >0){
            for(int i = 0; i < tmpSizeType.length(); i++){
                String tmp = tmpSizeType.getString(i);
                if(TextUtils.equals(tmp,"original")) {
                    original = true;
                }
                if(TextUtils.equals(tmp,"compressed")){
                    compressed = true;
                }
            }
        }else{
            original = true;
            compressed = true;
        }
        JSONArray tmpsSourceType = jsonObject.optJSONArray(PARAM_SOURCETYPE);
        // sourceType follows the same rule: ["camera"] shows only the camera, and a missing or
        // empty array shows both album and camera.
        if(tmpsSourceType != null && tmpsSourceType.length() > 0){
            for(int j = 0; j < tmpsSourceType.length(); j++){
                String img = tmpsSourceType.getString(j);
                if(TextUtils.equals(img,"album")){
                    album = true;
                }
                if(TextUtils.equals(img,"camera")){
                    camera = true;
                }
            }
        }else{
            album =true;
            camera = true;
        }

        // 获取Activity实例对象
        Activity activity = GameRuntime.getInstance().getActivity();
        // The picker is only started while the runtime's own activity is alive and not finishing.
        if(activity == null || activity.isFinishing()){
            callBack(new Response(Response.CODE_GENERIC_ERROR, "the offscreen activity error"));
            return;
        }
        ImagePicker mImagePicker = ImagePicker.getInstance();
        // 开始拉起图片选择器
        // 设置是否显示相机
        mImagePicker.showCamera(camera)
                // 设置是否显示相册图片
                .showImage(album)
                // 设置最大选择数量
                .setMaxCount(count)
                // 是否开启原图模式，默认为false
                .setOriginal(original)
                // 设置是否开启压缩模式
                .setCompressed(compressed)
                .setApplicationContext(GameRuntime.getInstance().getApplicationContext())
                // 网络图片加载策略
                .setImageLoader(new FrescoLoader())
                .startOffscreen(this, REQUEST_TAKE_PHOTO_ALLIANCE);
    }

    /**
     * Copies an image from an internal URI into the public Pictures/<package> folder and asks the
     * media scanner to index it. Each check returns its own error before any file is written.
     */
    private void saveToPhotoAlbum(){
        String internalUri = getIntent().getStringExtra("internalUri");
        if(TextUtils.isEmpty(internalUri)){
            callBack(new Response(Response.CODE_ILLEGAL_ARGUMENT, "uri not define"));
            return;
        }
        // A trailing slash marks a directory, and a directory cannot be saved as an image.
        if(internalUri.endsWith("/")) {
            callBack(new Response(Response.CODE_ILLEGAL_ARGUMENT, "internalUri " + internalUri + " can not be a directory"));
            return;
        }
        ApplicationContext context = GameRuntime.getInstance().getApplicationContext();
        Uri fileUri = context.getUnderlyingUri(internalUri);
        if(fileUri == null) {
            callBack(new Response(Response.CODE_ILLEGAL_ARGUMENT, "can not resolve internalUri " + internalUri));
            return;
        }
        // The MIME type is guessed from the file name alone: "a.png" gives "image/png", while a
        // name with an unknown extension gives null and is rejected.
        String mime = URLConnection.guessContentTypeFromName(internalUri);
        if(TextUtils.isEmpty(mime) || !mime.startsWith("image"))  {
            callBack(new Response(Response.CODE_ILLEGAL_ARGUMENT, "internalUri " + internalUri + " is not a media file"));
            return;
        }
        File file = context.getUnderlyingFile(internalUri);
        // Records the source file's size in the memory LRU cache under its internal URI.
        if (null != file) {
            DiskCacheManager.getInstance().getMemoryLruCache().putFile(internalUri, file.length(), file.isDirectory());
        }
        File saveDir = getSaveDir(context.getPackage(), mime);
        // The folder is created only when it does not exist yet; a failed mkdirs returns code 300.
        if(!saveDir.exists() && !FileUtils.mkdirs(saveDir)) {
            callBack(new Response(300, "Fail to make dir " + saveDir));
            return;
        }
        Response response;
        InputStream is = null;
        try {
            // The saved file keeps the last path segment of the internal URI as its name, so an
            // existing file with that name is the target of the write.
            File saveFile = new File(saveDir, getFileName(internalUri));
            Activity activity = GameRuntime.getInstance().getActivity();
            if(activity == null || activity.isFinishing()){
                callBack(new Response(Response.CODE_GENERIC_ERROR, "the offscreen activity error"));
                return;
            }
            is = activity.getContentResolver().openInputStream(fileUri);
            if(!FileUtils.saveToFile(is, saveFile)) {
                response = new Response(300, "Fail to save file.");
            } else {
                notifyMediaScanner(activity, saveFile);
                response = Response.SUCCESS;
            }
        } catch (FileNotFoundException e) {
            // A source that cannot be opened is turned into the feature's standard exception
            // response under the save action name.
            response = AbstractHybridFeature.getExceptionResponse(ACTION_SAVE_TO_ALBUM, e);
        } finally {
            FileUtils.closeQuietly(is);
        }
        callBack(response);
    }

    /**
     * The single exit for a request: it removes the lifecycle listener so it cannot fire again,
     * hands the response to the manager and closes this activity.
     */
    private void callBack(Response response) {
        GameRuntime.getInstance().removeLifecycleListener(mLifecycleListener);
        OffscreenMediaActivityManager.getInstance().callback(response);
        // On Lollipop and later the activity's task is also removed from recents; older versions
        // only finish the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    private void notifyMediaScanner(Context context,File saveFile) {
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(saveFile);
        scannerIntent.setData(contentUri);
        context.sendBroadcast(scannerIntent);
    }

    /**
     * Images go to the public Pictures directory and anything else to Documents, each in a
     * subfolder named after the package. For example, "image/png" gives Pictures/<package>.
     */
    private File getSaveDir(String packageName, String mime) {
        String type = Environment.DIRECTORY_DOCUMENTS;
        if(!TextUtils.isEmpty(mime) && mime.startsWith("image")) {
            type = Environment.DIRECTORY_PICTURES;
        }
        File dir = Environment.getExternalStoragePublicDirectory(type);
        return new File(dir, packageName);
    }

    /**
     * Returns the text after the last slash; "dir/photo.png" gives "photo.png". A path without a
     * slash, or whose only slash is the first character, is returned as it is.
     */
    private String getFileName(String path) {
        int index = path.lastIndexOf("/");
        if(index > 0) {
            return path.substring(index + 1);
        }
        return path;
    }

    /**
     * Creates a temp JPEG in the app cache, shares it with the camera app through a FileProvider
     * URI and starts the capture chooser. The photo is written into that temp file.
     */
    private void takePhoto() {
        LogUtils.logInfo("TESTHELLO", "takePhoto",new Throwable());
        File file;
        try {
            Activity activity = GameRuntime.getInstance().getActivity();
            if(activity == null || activity.isFinishing()){
                callBack(new Response(Response.CODE_GENERIC_ERROR, "the offscreen activity error"));
                return;
            }
            // Keeping the file in mScrapFile makes onActivityResult report this file instead of
            // the result data, which camera apps often leave empty when EXTRA_OUTPUT is set.
            file = mScrapFile = getScrapFile("photo", ".jpg");
            Uri uri = getContentUri(activity, file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The ClipData and grant flags give the chosen camera app read and write access to the
            // content URI.
            intent.setClipData(ClipData.newUri(getContentResolver(), ACTION_TAKE_PHOTO, uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(intent, null), REQUEST_TAKE_PHOTO);
        } catch (IOException e) {
            callBack(new Response(Response.CODE_GENERIC_ERROR, "create photo path error"));
        }
    }

    /**
     * File.createTempFile adds a unique part to the name, such as photo<digits>.jpg, in the
     * runtime's cache directory; an IOException is turned into an error in takePhoto.
     */
    private File getScrapFile(String prefix, String suffix) throws IOException {
        return File.createTempFile(prefix, suffix, GameRuntime.getInstance().getApplicationContext().getCacheDir());
    }

    /**
     * FileProvider throws IllegalArgumentException when no provider with the authority
     * "<package>.file" covers the file.
     */
    private Uri getContentUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".file", file);
    }

    /**
     * Asks any image gallery to return one image; mScrapFile is still null, so the returned data
     * URI is used as the result.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_IMAGE);
    }
    /**
     * Lets the user pick one file of any type, with the result handled like pickImage.
     */
    private void pickFile(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_FILE);
    }

    /**
     * Builds the list of images to preview from "uris" or "urls", resolves internal paths and
     * shows them in a pager. Success is sent with code 0 straight to the manager, so the activity
     * stays open until back, destroy or a runtime resume closes it.
     */
    private void previewImage() throws JSONException {
        String params = getIntent().getStringExtra("params");
        if (TextUtils.isEmpty(params)) {
            callBack(new Response(Response.CODE_ILLEGAL_ARGUMENT, "param error"));
            return;
        }
        JSONObject jsonObject = new JSONObject(params);
        JSONArray jsonArray;
        String current = null;
        // 读取预览图片路径参数
        jsonArray = jsonObject.optJSONArray(PARAMS_URIS);
        // 未传 uris 时读取 urls
        if (jsonArray == null || jsonArray.length() <= 0) {
            jsonArray = jsonObject.optJSONArray(PARAMS_URLS);
            // 读取当前预览的图片
            current = jsonObject.optString(CURRENT);
        }
        // A list that is missing or empty in both keys is rejected. Any empty entry in it stops
        // the whole preview with a param error.
        if (jsonArray != null && jsonArray.length() > 0) {
            // 用户设置的预览图片列表
            ArrayList<String> images = new ArrayList<>();
            for (int position = 0; position < jsonArray.length(); position++) {
                String filename = jsonArray.optString(position);
                if (TextUtils.isEmpty(filename)) {
                    callBack(new Response(Response.CODE_ILLEGAL_ARGUMENT, "param error"));
                    return;
                }
                // Internal paths are replaced by their underlying URI string, and the file size is
                // recorded in the LRU cache; other entries, such as web URLs, are kept unchanged.
                if (InternalFileProvider.isInternalPath(filename)) {
                    Uri uri = GameRuntime.getInstance().getApplicationContext().getUnderlyingUri(filename);
                    if (uri == null) {
                        callBack(new Response(Response.CODE_ILLEGAL_ARGUMENT, "not supportted internal uri params"));
                        return;
                    }
                    File file = GameRuntime.getInstance().getApplicationContext().getUnderlyingFile(filename);
                    if (null != file) {
                        DiskCacheManager.getInstance().getMemoryLruCache().putFile(filename, file.length(), file.isDirectory());
                    }
                    filename = uri.toString();
                }
                images.add(filename);
            }
            // 获取指定位置
            int index = 0;
            // "current" is only read in the "urls" case. It is matched in the same form as the
            // stored list, so an internal path is compared through its URI. For example, urls
            // ["a.png","b.png"] with current "b.png" gives index 1. When there is no match,
            // indexOf gives -1, and ViewPager clamps that to the first page.
            if (!TextUtils.isEmpty(current) && images.size() > 0) {
                if (!InternalFileProvider.isInternalPath(current)) {
                    index = images.indexOf(current);
                } else {
                    Uri uri = GameRuntime.getInstance().getApplicationContext().getUnderlyingUri(current);
                    index = uri != null ? images.indexOf(uri.toString()) : 0;
                }
            }
            start(images, index);
            // This is sent without callBack, so the listener stays registered and the activity is
            // not finished.
            Response response = new Response(Integer.valueOf(0));
            OffscreenMediaActivityManager.getInstance().callback(response);
        } else {
            callBack(new Response(Response.CODE_ILLEGAL_ARGUMENT, "can not resolve urls"));
        }
    }

    /**
     * Turns a picker result into the response: a JSON path for photo, image or file, a list for
     * ImagePicker, CANCEL when the user backs out and ERROR for anything else.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Response response = null;
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO || requestCode == REQUEST_PICK_IMAGE || requestCode == REQUEST_PICK_FILE) {
                String path;
                // With no temp file, the URI returned in the data is converted to an internal URI;
                // an empty result from that conversion becomes ERROR.
                if(mScrapFile == null) {
                    path = GameRuntime.getInstance().getApplicationContext().getInternalUri(data.getData());
                } else {
                    path = GameRuntime.getInstance().getApplicationContext().getInternalUri(mScrapFile);
                }
                if(TextUtils.isEmpty(path)){
                    response = Response.ERROR;
                }else{
                    handleMediaJournal(path,GameRuntime.getInstance().getApplicationContext(),requestCode);
                    response = new Response(makeResult(path));
                }
            }else if(requestCode == REQUEST_TAKE_PHOTO_ALLIANCE){
                // ImagePicker returns its selection as a serialized MediaFile list; a missing or
                // empty list is an error.
                ArrayList<MediaFile> paths = (ArrayList<MediaFile>)data.getSerializableExtra("selectItems");
                Response allianceResponse = null;
                if(paths == null || paths.size() <= 0){
                    allianceResponse = Response.ERROR;
                }else{
                    allianceResponse = new Response(makeResult(paths));
                }
                response = allianceResponse;
            }
            else {
                // Unknown request codes are passed to the default handling but still end the
                // request with ERROR.
                super.onActivityResult(requestCode, resultCode, data);
                response = Response.ERROR;
            }
        } else if (resultCode == RESULT_CANCELED) {
            response = Response.CANCEL;
        } else {
            response = Response.ERROR;
        }
        callBack(response);
    }

    /**
     * Builds {tempFilePaths:[path,...], tempFiles:[{path,size},...]} in selection order; for
     * example, two items give two paths and two objects. Each path is also recorded in the memory
     * LRU cache as a non-directory.
     */
    private JSONObject makeResult(ArrayList<MediaFile> paths) {
        JSONArray tempFilePaths = new JSONArray();
        JSONArray tempFiles = new JSONArray();
        for (int i = 0; i < paths.size(); i++) {
            tempFilePaths.put(paths.get(i).getPath());
            JSONObject tmpObject = new JSONObject();
            try {
                String pathsString = paths.get(i).getPath();
                long size = paths.get(i).getDuration();
                tmpObject.put("path", pathsString);
                tmpObject.put("size", size);
                DiskCacheManager.getInstance().getMemoryLruCache().putFile(pathsString, size, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tempFiles.put(tmpObject);
        }
        JSONObject result = new JSONObject();
        try {
            result.put(RESULT_TEMPFILEPATHS, tempFilePaths);
            result.put(RESULT_TEMPFILES, tempFiles);
        } catch (JSONException e) {
            // A failure here has already ended the request through callBack; the returned object
            // is then never delivered.
            callBack(new Response(Response.CODE_GENERIC_ERROR, "result json error"));
        }
        return result;
    }
    /**
     * Puts the same path under both "uri" and "filePath", so callers reading either key get the
     * result.
     */
    private JSONObject makeResult(String path) {
        JSONObject result = new JSONObject();
        try {
            result.put(RESULT_URI, path);
            result.put(NEW_RESULT_URI, path);
        } catch (JSONException e) {
            callBack(new Response(Response.CODE_GENERIC_ERROR, "result json error"));
        }
        return result;
    }

    /**
     * Records the size of a picked or captured file in the memory LRU cache. Only internal file or
     * cache URIs that resolve to a real file are recorded.
     */
    private void handleMediaJournal(String uri,ApplicationContext context, int requestCode){
        if(TextUtils.isEmpty(uri)){
            return;
        }
        if (InternalFileProvider.isFileUri(uri)
                || InternalFileProvider.isCacheUri(uri)) {
            File tempFile = context.getUnderlyingFile(uri);
            if(tempFile == null) {
                return;
            }
            // Camera captures are recorded with putPhoto; picked images and files are recorded as
            // plain files, with their directory flag.
            if (requestCode == REQUEST_TAKE_PHOTO) {
                DiskCacheManager.getInstance().getMemoryLruCache().putPhoto(uri, tempFile.length());
            } else {
                DiskCacheManager.getInstance().getMemoryLruCache().putFile(uri, tempFile.length(), tempFile.isDirectory());
            }
        }
    }

    /**
     * Chooses the nested subclass by the current process name suffix: a name ending in ":Gameos1"
     * launches Gameos1, one ending in ":GameAL0" launches GameAL0, and any other launches Gameos0.
     * Empty params or internalUri are left out of the intent, and the activity reports them as
     * missing.
     */
    public static void launchActivity(Context context, String action, String params, String internalUri){
        String currentProcessName = ProcessUtils.getCurrentProcessName();
        Intent intent = new Intent(context, Gameos0.class);
        if(currentProcessName.endsWith(":Gameos1")){
            intent = new Intent(context, Gameos1.class);
        }else if(currentProcessName.endsWith(":GameAL0")){
            intent = new Intent(context, GameAL0.class);
        }
        intent.putExtra("action", action);
        if (!TextUtils.isEmpty(params)) {
            intent.putExtra("params", params);
        }
        if (!TextUtils.isEmpty(internalUri)) {
            intent.putExtra("internalUri", internalUri);
        }
        // NEW_TASK lets the activity start from any Context, not only from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Three identical subclasses, so that each launch target named in launchActivity is its own
     * activity class.
     */
    public static class Gameos0 extends OffscreenMediaActivity {}
    public static class Gameos1 extends OffscreenMediaActivity {}
    public static class GameAL0 extends OffscreenMediaActivity {}
}
