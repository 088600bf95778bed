/*
 * Shows the device's images in a four-column grid, lets the user pick up to a configured number of
 * them or take a photo, and returns the picks to the caller. initConfig reads settings once from
 * the ConfigManager singleton. The chosen paths live in the SelectionManager singleton, which the
 * preview screen also changes, so onResume redraws the grid and the commit button. Once
 * permissions are granted, ImageLoadTask scans media on a background executor. MediaLoader then
 * fills the grid on the UI thread, and a preview's OK result leads to commitSelection, which
 * builds the result list, clears the selection and finishes.
 */
package com.vivo.hybrid.game.feature.media.alliance.imagepicker.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.game.feature.media.alliance.imagepicker.adapter.ImageFoldersAdapter;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.adapter.ImagePickerAdapter;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.data.MediaFile;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.data.MediaFolder;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.manager.ConfigManager;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.manager.SelectionManager;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.task.ImageLoadTask;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.tools.PermissionUtil;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.tools.Utils;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.view.ImageFolderPopupWindow;
import com.vivo.hybrid.game.feature.media.offscreenmedia.OffscreenMediaActivityManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ProcessUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the click listener for both the grid adapter (image taps and checks) and the folder
 * popup's adapter (folder switches).
 */
public class ImagePickerActivity extends BaseActivity implements ImageFoldersAdapter.OnImageFolderChangeListener, ImagePickerAdapter.OnItemClickListener {
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell apart the
     * preview screen, the camera and the permission prompt.
     */
    private static final int REQUEST_SELECT_IMAGES_CODE = 0x01;
    private static final int REQUEST_CODE_CAPTURE = 0x02;
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 0x03;

    private TextView mTvTitle;
    private TextView mTvCommit;
    private TextView mTvImageTime;
    private TextView mTvImageFolders;
    private RecyclerView mRecyclerView;

    private RelativeLayout mRlBottom;
    private ProgressDialog mProgressDialog;

    private String mTitle;
    private int mMaxCount;
    /**
     * When isShowCamera is set, the grid's position 0 is the camera tile, so a grid position p
     * matches mMediaFileList index p - 1 in onMediaClick.
     */
    private boolean isShowImage;
    private boolean isShowCamera;

    /**
     * The adapter holds this same list instance, so folder switches clear and refill it in place
     * rather than assigning a new list.
     */
    private List<MediaFile> mMediaFileList;
    private List<MediaFolder> mMediaFolderList;
    private ImagePickerAdapter mImagePickerAdapter;
    private ImageFolderPopupWindow mImageFolderPopupWindow;

    /**
     * Guards the fade animations so repeated scroll events do not restart a fade that is already
     * running or already finished.
     */
    private boolean isShowTime;
    private Handler mMyHandler = new Handler();
    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideImageTime();
        }
    };
    /**
     * Window alpha modes for setLightMode: ON restores full opacity, OFF dims the window to 0.7
     * while the folder popup is open.
     */
    private static final int LIGHT_ON = 0x01;
    private static final int LIGHT_OFF = 0x00;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Temporary JPEG that the camera writes into; onActivityResult reads it back after a capture.
     * The local variable of the same name in commitSelection is a separate file.
     */
    private File scrapFile;
    private ApplicationContext mApplicationContext;
    /**
     * Base class name of the preview activity; a suffix (the process id, or a process-name suffix
     * in offscreen mode) is appended to pick the nested variant for the current process.
     */
    private static final String IMAGE_PRE_ACTIVITY = "com.vivo.hybrid.game.feature.media.alliance.imagepicker.activity.ImagePreActivity$ImagePreActivity";
    /**
     * Only assigned outside offscreen render mode, and only used as the preview class suffix in
     * that mode.
     */
    private int processId;

    /**
     * Creates an empty temp JPEG in the cache dir and passes its content Uri as EXTRA_OUTPUT so
     * the camera writes the full image there. onActivityResult handles the result under
     * REQUEST_CODE_CAPTURE. If any step throws, the trace is printed and no camera is opened.
     */
    private void takePhoto() {
        try {
            scrapFile = getScrapFile("photo", ".jpg");
            Uri uriForFile = Utils.getContentUri(this, scrapFile);
            Intent pickIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
            // The Uri is also set as ClipData because Android applies the read/write grant flags
            // to the intent's data and ClipData, not to extras.
            pickIntent.setClipData(ClipData.newUri(getContentResolver(), "takePhoto", uriForFile));
            pickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(pickIntent, null), REQUEST_CODE_CAPTURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected int bindLayout() {
        return R.layout.game_activity_imagepicker;
    }

    @Override
    protected boolean initConfig() {
        mTitle = ConfigManager.getInstance().getTitle();
        isShowCamera = ConfigManager.getInstance().isShowCamera();
        isShowImage = ConfigManager.getInstance().isShowImage();
        mMaxCount = ConfigManager.getInstance().getMaxCount();
        mApplicationContext=ConfigManager.getInstance().getApplicationContext();
        // Offscreen mode picks the preview class from the process name instead, so processId is
        // left at 0 there.
        if (!GameRuntime.getInstance().isOffscreenRenderMode()) {
            processId=ConfigManager.getInstance().getProcessId();
        }
        // Passes the limit on so SelectionManager can enforce it in isCanChoose and
        // addImageToSelectList.
        SelectionManager.getInstance().setMaxCount(mMaxCount);
        //只显示相机通道
        if (isShowCamera && !isShowImage) {
            takePhoto();
            return false;
        }
        return true;
    }

    @Override
    protected void initView() {
        // Stays on screen until MediaLoader cancels it after the scan, or until a permission
        // denial dismisses it.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.features_scanner_image));
        mTvTitle = (TextView) findViewById(R.id.tv_actionBar_title);
        if (TextUtils.isEmpty(mTitle)) {
            mTvTitle.setText(getString(R.string.features_image_picker_title));
        } else {
            mTvTitle.setText(mTitle);
        }

        mTvCommit = (TextView) findViewById(R.id.tv_actionBar_commit);
        mTvImageTime = (TextView) findViewById(R.id.tv_image_time);
        mRlBottom = (RelativeLayout) findViewById(R.id.rl_main_bottom);
        mTvImageFolders = (TextView) findViewById(R.id.tv_main_imageFolders);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_main_images);
        // Four columns. Fixed size and a 50-view cache cut down on relayout and rebinding while
        // scrolling.
        mGridLayoutManager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(50);

        // Starts empty; MediaLoader fills it once the background scan delivers folders.
        mMediaFileList = new ArrayList<>();
        mImagePickerAdapter = new ImagePickerAdapter(this, mMediaFileList);
        mImagePickerAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mImagePickerAdapter);
    }

    @Override
    protected void initListener() {
        //返回
        findViewById(R.id.iv_actionBar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        //提交选择的图片
        mTvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitSelection();
            }
        });
        //展示图片文件夹
        mTvImageFolders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup stays null until a scan returns at least one folder, so a tap before
                // then does nothing. Dimming is undone by the popup's dismiss listener.
                if (mImageFolderPopupWindow != null) {
                    setLightMode(LIGHT_OFF);
                    mImageFolderPopupWindow.showAsDropDown(mRlBottom, 0, 0);
                }
            }
        });


        // Both callbacks refresh the date label, so it appears as soon as a scroll starts and
        // follows every scroll step.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateImageTime();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateImageTime();
            }
        });


    }

    @Override
    protected void getData() {

        // Asks for camera and storage together, and the scan starts only once both are granted.
        // When they are already granted, the scan starts right away.
        if (!PermissionUtil.checkPermission(this)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CAMERA_CODE);
        } else {
            startScannerTask();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA_CODE) {
            if (grantResults.length >= 1) {
                // grantResults follows the order of the requested array: index 0 is CAMERA and
                // index 1 is WRITE_EXTERNAL_STORAGE. If either is denied, the toast shows, the
                // dialog is dismissed and the picker closes.
                int cameraResult = grantResults[0];
                int sdResult = grantResults[1];

                boolean cameraGranted = cameraResult == PackageManager.PERMISSION_GRANTED;
                boolean sdGranted = sdResult == PackageManager.PERMISSION_GRANTED;
                if (cameraGranted && sdGranted) {
                    startScannerTask();
                } else {
                    ToastUtils.makeToast(this, getString(R.string.features_image_permission_tip), Toast.LENGTH_SHORT).show();
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    finish();
                }
            }
        }
    }

    /**
     * createTempFile adds a unique random part between the prefix and suffix, so repeated captures
     * never overwrite each other. An IOException is passed to the caller.
     */
    private File getScrapFile(String fileName, String fileSuffix) throws IOException {
        File cacheDir = mApplicationContext.getCacheDir();
        return File.createTempFile(fileName, fileSuffix, cacheDir);
    }

    /**
     * Runs the media scan off the main thread; results come back through MediaLoader.
     */
    private void startScannerTask() {
        ImageLoadTask imageLoadTask = new ImageLoadTask(this, new MediaLoader());
        ExecutorThread.execute(imageLoadTask);
    }


    /**
     * Fades the date label out over 300 ms, only if it is currently shown.
     */
    private void hideImageTime() {
        if (isShowTime) {
            isShowTime = false;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mTvImageTime, "alpha", 1f, 0f);
            objectAnimator.setDuration(300);
            objectAnimator.start();
        }
    }

    /**
     * Fades the date label in over 300 ms, only if it is currently hidden.
     */
    private void showImageTime() {
        if (!isShowTime) {
            isShowTime = true;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mTvImageTime, "alpha", 0f, 1f);
            objectAnimator.setDuration(300);
            objectAnimator.start();
        }
    }

    /**
     * Shows the date of the first visible item. Each call removes and reposts the hide runnable,
     * so the label stays while scrolling continues and fades 1500 ms after the last scroll event.
     */
    private void updateImageTime() {
        int firstVisibleItemPosition = mGridLayoutManager.findFirstVisibleItemPosition();
        // NO_POSITION is returned when nothing is laid out, for example while the list is still
        // empty.
        if (firstVisibleItemPosition != RecyclerView.NO_POSITION) {
            MediaFile mediaFile = mImagePickerAdapter.getMediaFile(firstVisibleItemPosition);
            if (mediaFile != null) {
                if (mTvImageTime.getVisibility() != View.VISIBLE) {
                    mTvImageTime.setVisibility(View.VISIBLE);
                }
                long dateToken = mediaFile.getDateToken();
                String imageTime = Utils.getImageTime(dateToken);
                mTvImageTime.setText(imageTime);
                showImageTime();
                mMyHandler.removeCallbacks(mHideRunnable);
                mMyHandler.postDelayed(mHideRunnable, 1500);
            }
        }
    }

    /**
     * Values other than the two modes leave alpha as it is but still reapply the window
     * attributes.
     */
    private void setLightMode(int mode) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        switch (mode) {
            case LIGHT_ON:
                attributes.alpha = 1f;
                break;
            case LIGHT_OFF:
                attributes.alpha = 0.7f;
                break;
        }
        getWindow().setAttributes(attributes);
    }

    @Override
    public void onMediaClick(View v, int position) {
        // The camera tile opens the camera only while SelectionManager still allows another pick;
        // otherwise a toast shows the max count.
        if (isShowCamera && position == 0) {
            if (SelectionManager.getInstance().isCanChoose()) {
                takePhoto();
            } else {
                ToastUtils.makeToast(this, String.format(getString(R.string.features_select_image_max), mMaxCount), Toast.LENGTH_SHORT).show();
            }

        } else {
            // In offscreen mode the manager flag is set before leaving for the preview;
            // onActivityResult sets it the same way on return.
            if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                OffscreenMediaActivityManager.getInstance().setFlag(true);
            }
            if (mMediaFileList != null) {
                Intent intent;
                if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                    String mProgressNameGame = ProcessUtils.getCurrentProcessName();
                    intent = new Intent();
                    // Matches the current process name's suffix to choose the preview subclass
                    // whose name ends with the same suffix.
                    if (mProgressNameGame.endsWith(":Gameos1")) {
                        intent.setClassName(this, IMAGE_PRE_ACTIVITY + "Gameos1");
                    } else if (mProgressNameGame.endsWith(":GameAL0")) {
                        intent.setClassName(this, IMAGE_PRE_ACTIVITY + "GameAL0");
                    } else if (mProgressNameGame.endsWith(":Gameos0")){
                        intent.setClassName(this, IMAGE_PRE_ACTIVITY + "Gameos0");
                    }
                    // Applies the camera-tile offset: with the camera shown, tapping position 3
                    // previews mMediaFileList.get(2).
                    if (isShowCamera) {
                        intent.putExtra("image_path", mMediaFileList.get(position - 1).getPath());
                        intent.putExtra("image_uri", mMediaFileList.get(position - 1).getPathUri().toString());
                    } else {
                        intent.putExtra("image_path", mMediaFileList.get(position).getPath());
                        intent.putExtra("image_uri", mMediaFileList.get(position).getPathUri().toString());
                    }
                    startActivityForResult(intent, REQUEST_SELECT_IMAGES_CODE);
                } else {
                    intent = new Intent();
                    if (isShowCamera) {
                        intent.putExtra("image_path", mMediaFileList.get(position - 1).getPath());
                        intent.putExtra("image_uri", mMediaFileList.get(position - 1).getPathUri().toString());
                    } else {
                        intent.putExtra("image_path", mMediaFileList.get(position).getPath());
                        intent.putExtra("image_uri", mMediaFileList.get(position).getPathUri().toString());
                    }
                    // Outside offscreen mode the preview class suffix is the numeric process id
                    // from ConfigManager.
                    intent.setClassName(this, IMAGE_PRE_ACTIVITY + processId);
                    startActivityForResult(intent, REQUEST_SELECT_IMAGES_CODE);
                }

            }
        }

    }

    /**
     * A check on the camera tile acts like a tap and returns early, so the commit button is not
     * refreshed. Any other position hands its path to SelectionManager and redraws just that cell.
     */
    @Override
    public void onMediaCheck(View v, int position) {
        if (isShowCamera && position == 0) {
            if (SelectionManager.getInstance().isCanChoose()) {
                takePhoto();
            } else {
                ToastUtils.makeToast(this, String.format(getString(R.string.features_select_image_max), mMaxCount), Toast.LENGTH_SHORT).show();
            }
            return;
        } else {
            MediaFile mediaFile = mImagePickerAdapter.getMediaFile(position);
            if (mediaFile != null) {
                String path = mediaFile.getPath();
                // On API 29 only, the content Uri string is used as the selection key in place of
                // the file path.
                if (Build.VERSION.SDK_INT== Build.VERSION_CODES.Q){
                    path=mediaFile.getPathUri().toString();
                }
                // A false result is treated as the limit being reached, and the max-count toast is
                // shown.
                if (SelectionManager.getInstance().addImageToSelectList(path, ConfigManager.getInstance().isOriginalDefault())) {
                    mImagePickerAdapter.notifyItemChanged(position);
                } else {
                    ToastUtils.makeToast(this, String.format(getString(R.string.features_select_image_max), mMaxCount), Toast.LENGTH_SHORT).show();
                }
            }
        }
        updateCommitButton();
    }

    /**
     * Label rules: 0 selected disables the button with the plain confirm text. 1 up to mMaxCount
     * enables it with count and max formatted in, for example 2 of 9 passes (2, 9). Counts above
     * mMaxCount leave the button unchanged.
     */
    private void updateCommitButton() {
        int selectCount = SelectionManager.getInstance().getSelectPaths().size();

        if (selectCount == 0) {
            mTvCommit.setEnabled(false);
            mTvCommit.setText(getString(R.string.features_image_confirm));
        } else if (selectCount < mMaxCount) {
            mTvCommit.setEnabled(true);
            mTvCommit.setText(String.format(getString(R.string.features_confirm_msg), selectCount, mMaxCount));
        } else if (selectCount == mMaxCount) {
            mTvCommit.setEnabled(true);
            mTvCommit.setText(String.format(getString(R.string.features_confirm_msg), selectCount, mMaxCount));
        }
    }

    /**
     * Swaps the grid to the chosen folder's files in the same list instance. Dismissing the popup
     * also fires its listener, which restores full window opacity.
     */
    @Override
    public void onImageFolderChange(View v, int position) {
        MediaFolder mediaFolder = mMediaFolderList.get(position);
        String folderName = mediaFolder.getFolderName();
        if (!TextUtils.isEmpty(folderName)) {
            mTvImageFolders.setText(folderName);
        }
        mMediaFileList.clear();
        mMediaFileList.addAll(mediaFolder.getMediaFileList());
        mImagePickerAdapter.notifyDataSetChanged();
        mImageFolderPopupWindow.dismiss();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result in offscreen mode sets the manager flag again, matching what onMediaClick
        // does before leaving.
        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            OffscreenMediaActivityManager.getInstance().setFlag(true);
        }
        // A successful capture opens the preview on the temp file, using a file Uri. A cancelled
        // capture closes the picker in every mode.
        if (requestCode == REQUEST_CODE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                    String mProgressNameGame = ProcessUtils.getCurrentProcessName();
                    Intent intent = new Intent();
                    if (mProgressNameGame.endsWith(":Gameos1")) {
                        intent.setClassName(this, IMAGE_PRE_ACTIVITY + "Gameos1");
                    } else if (mProgressNameGame.endsWith(":GameAL0")) {
                        intent.setClassName(this, IMAGE_PRE_ACTIVITY + "GameAL0");
                    } else if (mProgressNameGame.endsWith(":Gameos0")){
                        intent.setClassName(this, IMAGE_PRE_ACTIVITY + "Gameos0");
                    }
                    intent.putExtra("image_path", scrapFile.getAbsolutePath());
                    intent.putExtra("image_uri", Uri.fromFile(scrapFile).toString());
                    startActivityForResult(intent, REQUEST_SELECT_IMAGES_CODE);
                } else {
                    Intent intent = new Intent();
                    intent.setClassName(this, IMAGE_PRE_ACTIVITY + processId);
                    intent.putExtra("image_path", scrapFile.getAbsolutePath());
                    intent.putExtra("image_uri", Uri.fromFile(scrapFile).toString());
                    startActivityForResult(intent, REQUEST_SELECT_IMAGES_CODE);
                }
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_SELECT_IMAGES_CODE && resultCode == RESULT_OK) {
            commitSelection();
        } else if (isShowCamera && !isShowImage) {
            finish();
        }
    }

    /**
     * Iterates a HashMap, so the result order follows the map's iteration order, not the order in
     * which images were picked. Each entry becomes a MediaFile whose duration field holds the file
     * size in bytes.
     */
    private void commitSelection() {
        ArrayList<MediaFile> mediaFiles = new ArrayList<>();
        HashMap<String, Boolean> finalImagePaths = SelectionManager.getInstance().getmFinalImagePaths();

        Iterator<String> iterator = finalImagePaths.keySet().iterator();
        while (iterator.hasNext()) {
            String path = iterator.next();
            MediaFile mediaFile = new MediaFile();
            //原图
            if (finalImagePaths.get(path)) {
                mediaFile.setPath(mApplicationContext.getInternalUri(path));
                mediaFile.setDuration(new File(path).length());
                mediaFiles.add(mediaFile);
            } else {
                // Other entries are decoded within 200 dp by 200 dp, saved to a new temp JPEG, and
                // that file is returned. An IOException drops just that entry.
                try {
                    Bitmap bitmap = Utils.getBitmap(getApplicationContext(), path, Utils.dp2px(this, 200), Utils.dp2px(this, 200));
                    File scrapFile = getScrapFile("photo", ".jpg");
                    Utils.saveBitmap(scrapFile, bitmap);
                    mediaFile.setPath(mApplicationContext.getInternalUri(scrapFile.getAbsolutePath()));
                    mediaFile.setDuration(new File(scrapFile.getAbsolutePath()).length());
                    mediaFiles.add(mediaFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Intent intent = new Intent();
        intent.putExtra("selectItems", mediaFiles);
        setResult(RESULT_OK, intent);
        // Clears the shared selection before finishing so the next picker session starts empty.
        SelectionManager.getInstance().removeAll();
        finish();
    }

    /**
     * Selection may have changed in the preview, so the grid and commit label are redrawn. The
     * adapter null check covers the camera-only path, where initView may not have run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mImagePickerAdapter != null) {
            mImagePickerAdapter.notifyDataSetChanged();
            updateCommitButton();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Clears the singleton selection and the image loader's memory cache; exceptions are caught so
     * the teardown always completes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            SelectionManager.getInstance().removeAll();
            ConfigManager.getInstance().getImageLoader().clearMemoryCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty subclasses give the same picker distinct class names, with suffixes that parallel the
     * ones appended to IMAGE_PRE_ACTIVITY for the preview.
     */
    public static class ImagePickerActivity4 extends ImagePickerActivity {
    }
    public static class ImagePickerActivity3 extends ImagePickerActivity {
    }

    public static class ImagePickerActivity2 extends ImagePickerActivity {
    }

    public static class ImagePickerActivity1 extends ImagePickerActivity {
    }

    public static class ImagePickerActivity0 extends ImagePickerActivity {
    }

    public static class ImagePickerActivityGameos1 extends ImagePickerActivity {
    }
    public static class ImagePickerActivityGameos0 extends ImagePickerActivity {
    }
    public static class ImagePickerActivityGameAL0 extends ImagePickerActivity {
    }
    /**
     * Receives the scan result from ImageLoadTask, which may call from its worker thread, so all
     * UI work is posted with runOnUiThread.
     */
    class MediaLoader implements ImageLoadTask.MediaLoadCallback {

        @Override
        public void loadMediaSuccess(final List<MediaFolder> mediaFolderList) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first folder fills the grid and the folder list is copied. The popup is
                    // built only when at least one folder exists, which keeps the folder button a
                    // no-op otherwise.
                    if (!mediaFolderList.isEmpty()) {
                        mMediaFileList.addAll(mediaFolderList.get(0).getMediaFileList());
                        mImagePickerAdapter.notifyDataSetChanged();
                        mMediaFolderList = new ArrayList<>(mediaFolderList);
                        mImageFolderPopupWindow = new ImageFolderPopupWindow(ImagePickerActivity.this, mMediaFolderList);
                        mImageFolderPopupWindow.getAdapter().setOnImageFolderChangeListener(ImagePickerActivity.this);
                        mImageFolderPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                setLightMode(LIGHT_ON);
                            }
                        });
                        updateCommitButton();
                    }
                    // The progress dialog is cancelled even when the scan found no folders.
                    mProgressDialog.cancel();
                }
            });
        }
    }
}
