/*
 * Runs one face-scan screen. It wires up a fragment and activity, builds the camera and mask
 * views, starts capture through the ToygerPresenter singleton, and runs a countdown whose expiry
 * offers a limited number of retries. Capture events arrive as numbered messages on the handler
 * field, which turns them into tips, quality levels, photinus colors, completion or error handling
 * on the handler's thread. On completion the camera stops and media are uploaded on a worker
 * thread into numbered uploader slots. A VerifyTask is then built from those slot ids and either
 * executed or saved as pending. Errors travel as a code string through postErrorMessage to
 * finishWithError, which may show a dialog and then reports the code before finishing the
 * activity.
 */
package com.veldavan.face.ui.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.zoloz.toyger.SgomInfoManager;
import com.veldavan.face.DTFManager;
import com.veldavan.face.FaceState;
import com.veldavan.face.FrameRecorder;
import com.veldavan.face.ToygerPresenter;
import com.veldavan.face.api.IDTFragment;
import com.veldavan.face.api.IDTUICallBack;
import com.veldavan.face.camera.CameraInterface;
import com.veldavan.face.camera.CameraParams;
import com.veldavan.face.camera.CameraSurfaceView;
import com.veldavan.face.config.AndroidClientConfig;
import com.veldavan.face.config.OSSConfig;
import com.veldavan.face.config.ProtocolContent;
import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.monitor.EventTracker;
import com.veldavan.face.network.callback.ZimValidateCallback;
import com.veldavan.face.network.model.BisBehavCommon;
import com.veldavan.face.network.model.BisBehavLog;
import com.veldavan.face.network.model.BisBehavTask;
import com.veldavan.face.network.model.BisBehavToken;
import com.veldavan.face.network.model.BisClientInfo;
import com.veldavan.face.network.model.Blob;
import com.veldavan.face.network.model.BlobElem;
import com.veldavan.face.network.model.FaceInfo;
import com.veldavan.face.network.model.Meta;
import com.veldavan.face.network.model.OCRInfo;
import com.veldavan.face.network.model.RuntimeInfo;
import com.veldavan.face.network.model.Score;
import com.veldavan.face.network.model.ValidateContent;
import com.veldavan.face.network.model.ValidateData;
import com.veldavan.face.network.oss.OssUploadManager;
import com.veldavan.face.network.param.ValidateParams;
import com.veldavan.face.task.UploadManager;
import com.veldavan.face.task.VerifyTask;
import com.veldavan.face.task.callback.BaseValidateCallback;
import com.veldavan.face.thread.ThreadManager;
import com.veldavan.face.utils.DataUtils;
import com.veldavan.face.utils.FaceTimer;
import com.veldavan.face.utils.ResourceTextUtils;
import com.veldavan.face.verify.DTFaceFacade;
import com.veldavan.face.verify.R;
import com.veldavan.toyger.base.HandlerThreadPool;
import com.veldavan.toyger.base.algorithm.TGFaceAttr;

import faceverify.ChameleonData;
import faceverify.FaceFrame;
import faceverify.FaceUtils;
import faceverify.MessageTask;
import faceverify.TipAudioPlayer;
import faceverify.VerifyCallback;
import faceverify.ZimContent;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements the ToygerStage lifecycle hooks. Its public fields are shared state for one scan
 * screen: the hooks, the handler messages and the upload worker thread all read and write them.
 */
public class FaceScanPresenter implements ToygerStage {

    /**
     * Set by attachFragment and detachFragment. Many methods below call the fragment without a
     * null check, so it must be set before scanning, dialogs or tips happen.
     */
    public IDTFragment fragment;
    public Activity activity;
    /**
     * Reset by startScan when init succeeds and used to log the scan cost in finishFaceScan.
     * createTime is used only by showLoading to log how long the presenter lived.
     */
    public long startTime = System.currentTimeMillis();
    public long createTime = System.currentTimeMillis();

    /**
     * IDLE is normal scanning. RETRY is set by onResumeStage after an interruption and cleared by
     * retryScan. CLOSED is set by onStopStage; it blocks the interrupt dialog in onResumeStage and
     * makes onCreateStage exit with Z1008.
     */
    public static int STATE_IDLE = 0;
    public static int STATE_RETRY = 1;
    public static int STATE_CLOSED = 2;

    public int state = STATE_IDLE;
    /**
     * Number of retries the user has accepted. startScan resets it to 0 only on a successful init,
     * retryScan increments it, and canRetry compares it with the configured limit.
     */
    public int retryCount = 0;
    /**
     * Audio key chosen by refreshTip and read back by tipRefreshTask through getTipKey.
     */
    public String tipKey;
    /**
     * The upload worker thread appends to it and buildNetRequest passes it on as the face file
     * ids. As a CopyOnWriteArrayList, any iteration works on a snapshot while appends continue.
     */
    public List<String> uploadedFaceKeys = new CopyOnWriteArrayList<String>();
    /**
     * Created by startTimer. Paused and resumed around dialogs, paused by message 913, and stopped
     * on completion, interruption or teardown.
     */
    public FaceTimer timer;
    public CameraSurfaceView cameraView;
    public FrameLayout photinusContainer;
    public FrameLayout cameraContainer;
    public ImageView maskView;
    public View photinusView;
    public UploadManager uploader;
    /**
     * Starts at -1 so the first level computed by updateTipsState always differs from it and is
     * posted.
     */
    public int lastQualityLevel = -1;
    /**
     * Latches true once getQualityTip sees event 1, 2, 3 or 6. After that, event 0 is worded as
     * the common tip instead of the photinus tip.
     */
    public boolean tipsActive = false;
    /**
     * Toggled from the fragment's elder-audio switch. When true, tips are spoken through
     * refreshTip, and any playing tip is stopped before a dialog opens.
     */
    public boolean elderAudioEnabled = false;
    /**
     * Starts at -1 so the first mapped tip code always differs and triggers audio.
     */
    public int lastTipCode = -1;

    /**
     * Tears down the capture session. It stops the timer, calls destroy on the ToygerPresenter
     * singleton, releases the OSS upload manager and logs the time since createTime. It then
     * clears the handler queue so no queued tip, timer, audio or completion message runs
     * afterwards against released objects.
     */
    @Override
    public void showLoading() {
        if (timer != null) {
            timer.stop();
        }
        ToygerPresenter.getInstance().destroy();
        OssUploadManager.getInstance().release();
        long createCost = System.currentTimeMillis() - createTime;
        String createCostStr = Long.toString(createCost);

        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO,
                "destroyToygerActivity",
                "timeCost", createCostStr);

        // A null token removes every pending message and posted runnable on this handler,
        // including tipRefreshTask and deferred quality-level messages.
        handler.removeCallbacksAndMessages(null);

        handler.removeMessages(0);
    }

    /**
     * Stores the fragment and activity, installs the close and elder-audio callbacks, reports the
     * UI as loaded and starts scanning. The upload path later uses the uploader that
     * attachFragment creates, so attachFragment has to run first.
     */
    @Override
    public void detachFragment(IDTFragment fragment, Activity activity) {
        this.fragment = fragment;
        // A null fragment returns before the activity is stored and before any scan starts, which
        // leaves fragment null for later calls.
        if (fragment == null) {
            return;
        }
        this.activity = activity;
        // Kept in a field so isFinished can reuse the same callback when the back key is pressed.
        closeCallBack = createCloseCallBack();

        this.fragment.setCloseCallBack(closeCallBack);

        this.fragment.setDTCallBack(new IDTFragment.IDTCallBack() {
            @Override
            public void onElderAudioSwitch(boolean on) {
                setElderAudioEnabled(FaceScanPresenter.this, on);
            }
        });
        this.fragment.onUILoadSuccess();
        startScan();
    }

    /**
     * Resets state to IDLE and replaces the uploader with a new one tagged FACE and the current
     * biz id. buildNetRequest later reads file ids from this uploader's slots.
     */
    @Override
    public void attachFragment(IDTFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
        state = STATE_IDLE;
        uploader = new UploadManager("FACE", DTFManager.getInstance().getBizId());
    }

    /**
     * Built by detachFragment, or lazily by isFinished if detachFragment never ran.
     */
    public IDTFragment.ICloseCallBack closeCallBack;


    /**
     * Builds the callback behind the close button and the back key. onClose asks for exit
     * confirmation under code Z1008. OK logs the user leaving and posts Z1008 through the error
     * path; cancel simply closes the box, and showMessageBox then restores the paused state.
     */
    public IDTFragment.ICloseCallBack createCloseCallBack() {
        IDTFragment.ICloseCallBack closeCallBack = new IDTFragment.ICloseCallBack() {

            @Override
            public void onClose() {
                boolean showMessageBox =
                        showMessageBox(ResourceTextUtils.getText("dialogExitTitle",
                                R.string.dtf_message_box_title_exit_tip),
                        ResourceTextUtils.getText("dialogExitMsg",
                                R.string.dtf_message_box_message_exit_tip),
                        ResourceTextUtils.getText("dialogExitConfirm",
                                R.string.dtf_message_box_btn_ok_tip),
                        ResourceTextUtils.getText("dialogExitCancel",
                                R.string.dtf_message_box_btn_cancel_tip), "Z1008",
                        new IDTUICallBack.MessageBoxCallBack() {

                            @Override
                            public void onOK() {
                                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO,
                                        "userBack",
                                        "type", "pressCloseButton");
                                handleErrorCodeOnly("Z1008");
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                // Buffered frames are dropped only when the exit box actually opened. If another
                // box was already showing, showMessageBox returned false and capture data is kept.
                if (showMessageBox) {
                    FrameRecorder.getInstance().reset();
                    ToygerPresenter.getInstance().releaseFrames();
                }

            }

            // Back-key events delivered to this callback are ignored; back presses reach onClose
            // through isFinished instead.
            @Override
            public void onBack() {
            }
        };

        return closeCallBack;
    }

    /**
     * Treats a return to the foreground during an unfinished scan as an interruption. It stops the
     * preview and the timer and offers to retry (code Z1046), with exit as the alternative.
     */
    @Override
    public void onResumeStage() {
        FaceState stage = ToygerPresenter.getInstance().getState();

        // Only a scan still in progress counts. Once the screen is closing, or the face stage is
        // RET, FACE_COMPLETED or PHOTINUS, nothing is stopped and state is left as it is.
        if (state != STATE_CLOSED && FaceState.RET != stage
                && FaceState.FACE_COMPLETED != stage
                && FaceState.PHOTINUS != stage) {
            if (cameraView != null) {
                CameraInterface cameraInterface = cameraView.getCameraInterface();
                if (cameraInterface != null && cameraInterface.getCamera() != null) {
                    try {
                        // Camera errors while stopping the preview are logged rather than thrown,
                        // so the dialog still appears.
                        cameraInterface.getCamera().stopPreview();
                    } catch (Throwable e) {
                        RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR,
                                "cameraException",
                                "errMsg", Log.getStackTraceString(e));
                    }
                }
            }

            if (timer != null) {
                timer.stop();
            }

            // canRetry may itself show the too-many-retries dialog and return false. In that case
            // no interrupt dialog is shown.
            if (canRetry()) {
                String title = ResourceTextUtils.getText("dialogInterruptTitle",
                        R.string.dtf_message_box_title_operation_fail);
                String message = "";
                String confirmText = ResourceTextUtils.getText("dialogInterruptConfirm",
                        R.string.dtf_message_box_btn_retry_ok);
                String cancelText = ResourceTextUtils.getText("dialogInterruptCancel",
                        R.string.dtf_message_box_btn_retry_exit);
                showMessageBox(title, message, confirmText, cancelText, "Z1046",
                        new IDTUICallBack.MessageBoxCallBack() {
                            @Override
                            public void onOK() {
                                // Retry restarts the preview because state is RETRY by the time
                                // the user presses OK.
                                retryScan();
                            }

                            @Override
                            public void onCancel() {
                                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO,
                                        "userBack",
                                        "type", "pressCloseButton");
                                handleErrorCodeOnly("Z1046");
                            }
                        });

            }
            // Set even when no retry dialog was shown, so a later retryScan knows the preview was
            // stopped here.
            state = STATE_RETRY;
        }
    }

    /**
     * Starts another attempt after a timeout or an interruption. It restarts the preview only if
     * onResumeStage stopped it, refreshes the token, counts the retry, clears recorded frames,
     * informs ToygerPresenter and the fragment, and restarts the countdown.
     */
    private void retryScan() {
        // Only the interruption path stops the preview. The timeout path leaves state IDLE and the
        // preview running, so nothing is restarted there.
        if (state == STATE_RETRY) {
            if (cameraView != null) {
                CameraInterface cameraInterface = cameraView.getCameraInterface();
                if (cameraInterface != null && cameraInterface.getCamera() != null) {
                    try {
                        cameraInterface.getCamera().startPreview();
                    } catch (Throwable e) {
                        RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR,
                                "cameraException",
                                "errMsg", Log.getStackTraceString(e));
                    }
                }
            }
        }
        state = STATE_IDLE;

        SgomInfoManager.updateToken();

        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO,
                "faceScan", "status",
                "time out, user retry:" + retryCount + FrameRecorder.getInstance().getFrameInfo());
        // The log above shows the count before this retry. For example, the first retry logs 0,
        // and then 1 is passed to ToygerPresenter and the fragment.
        retryCount = retryCount + 1;

        FrameRecorder.getInstance().reset();

        ToygerPresenter.getInstance().setRetryCount(retryCount);

        fragment.onRetry(retryCount);

        // 910 is MSG_START_TIMER, so the countdown restarts through the handler with a newly
        // created timer.
        handler.sendEmptyMessage(910);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Marks the screen closed. onResumeStage will then skip the interrupt dialog and onCreateStage
     * will exit with Z1008. The mask is drawn as a blurred last frame over the camera view.
     */
    @Override
    public void onStopStage() {
        // 1、设置状态标志位
        state = STATE_CLOSED;
        // 2、关闭系统错误弹框
        fragment.hideMessageBox();
        // 3、设置蒙层
        updateMaskView(true, true);
    }

    /**
     * Always returns true, so the caller treats the back key as consumed. The fragment gets the
     * first chance to handle it. While a box is showing the key does nothing. Otherwise the exit
     * confirmation opens.
     */
    @Override
    public boolean isFinished() {
        if (fragment.onBackPressed()) {
            return true;
        }

        if (fragment.hasShowMessageBox()) {
            return true;
        }

        // Created lazily here in case detachFragment never stored a callback.
        if (closeCallBack == null) {
            closeCallBack = createCloseCallBack();
        }

        closeCallBack.onClose();
        return true;
    }

    @Override
    public void onDestroyStage() {

    }

    /**
     * Runs after onStopStage has marked the screen closed, and reports that as the user leaving
     * with Z1008.
     */
    @Override
    public void onCreateStage() {
        if (state == STATE_CLOSED) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO,
                    "userBack",
                    "type", "pressBackClose");
            handleErrorCodeOnly("Z1008");
        }
    }

    /**
     * what-codes for the handler below. Codes 901 and 917 are handled as literals, and retryScan
     * sends 910 directly, which equals MSG_START_TIMER.
     */
    private static final int MSG_SHOW_FACE_COMPLETED = 902;
    private static final int MSG_SHOW_ERROR_DIALOG_CODE = 903;
    private static final int MSG_SHOW_FACE_TIPS = 904;
    private static final int MSG_SHOW_FACE_COMPLETED_CANCEL = 913;
    private static final int MSG_START_TIMER = 910;
    private static final int MSG_STOP_TIMER = 911;
    private static final int MSG_SHOW_MASK_VIEW = 912;
    private static final int MSG_SHOW_FACE_TIP_QUALITY_LEVEL = 914;

    /**
     * Created with the one-argument Handler constructor, so it is bound to the looper of the
     * thread that constructs the presenter. ToygerPresenter.init receives it, and worker threads
     * post back through it. Every case returns true, so unknown codes are also treated as handled.
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 901: {
                    // Width and height arrive as int arg1 and arg2 and are widened to double for
                    // the fragment.
                    FaceScanPresenter.this.onCameraSizeChanged(msg.arg1, msg.arg2);
                    break;
                }

                case MSG_SHOW_FACE_COMPLETED: {
                    completeFaceScan(FaceScanPresenter.this);
                    break;
                }

                case MSG_SHOW_ERROR_DIALOG_CODE: {
                    // obj is the code string built by postErrorMessage, either a bare code or
                    // code~_~extra.
                    handleErrorCode(FaceScanPresenter.this, ((String) msg.obj));
                    break;
                }

                case MSG_SHOW_FACE_TIPS: {
                    // peekData returns the attached Bundle without creating one, so the bundle may
                    // be null.
                    FaceScanPresenter.this.onFaceTip(msg.arg1, msg.arg2, msg.peekData());
                    break;
                }

                case MSG_START_TIMER: {
                    FaceScanPresenter.this.startTimer();
                    break;
                }

                case MSG_STOP_TIMER: {
                    // This what-code starts the photinus view rather than touching the timer.
                    startPhotinus();
                    break;
                }

                case MSG_SHOW_MASK_VIEW: {
                    updateBackground(msg.arg1);
                    break;
                }

                case MSG_SHOW_FACE_COMPLETED_CANCEL: {
                    // Paused rather than stopped; the closing mask then covers the camera. The
                    // photinus end is reported only when photinus is enabled, and then the
                    // verify-begin UI is shown.
                    if (timer != null) {
                        timer.pause();
                    }

                    refreshMaskView(FaceScanPresenter.this, true, true);
                    if (ToygerPresenter.getInstance().isPhotinusEnabled()) {
                        fragment.onPhotinusEnd();
                    }

                    fragment.onVerifyBegin();
                    break;
                }

                case MSG_SHOW_FACE_TIP_QUALITY_LEVEL: {
                    ToygerPresenter.getInstance().updateQualityLevel(msg.arg1);

                    // updateTipsState already stored this level when it posted the message;
                    // storing it again keeps the field equal to what ToygerPresenter received.
                    FaceScanPresenter.this.lastQualityLevel = msg.arg1;
                    break;
                }

                case 917: {
                    FaceScanPresenter.this.fragment.onPhotinusInterrupt();
                    View view = FaceScanPresenter.this.photinusView;
                    if (view != null) {
                        // -1 is the ARGB color int for opaque white.
                        view.setBackgroundColor(-1);
                    }
                    break;
                }

                default: {
                    break;
                }
            }

            return true;
        }
    });

    /**
     * State saved by setPaused when a box opens and restored when it closes. It is null until the
     * first pause.
     */
    public FaceState pausedState = null;

    /**
     * Written by the upload helpers on the worker thread and checked right afterwards in the same
     * runnable to skip finishVerify.
     */
    private boolean faceUploadFailed = false;

    /**
     * Static entry point used by the handler to reach finishWithError.
     */
    public static void handleErrorCode(FaceScanPresenter presenter, String s) {
        presenter.finishWithError(s);
    }


    /**
     * Finishes the screen for an error string. For example, Z1025~_~{...} gives errCode Z1025 and
     * extra {...}. The fragment is told verification ended, then either an error dialog is shown
     * or the code is reported at once.
     */
    private void finishWithError(String s) {
        String extra = "";
        String errCode = "";

        // the message may carry "errCode~_~errMsg"
        if (s.contains("~_~")) {
            // With limit -1 trailing empty parts are kept, so Z1005~_~ still yields two nodes and
            // nodes[1] is empty. Because the separator is present there are always at least two
            // nodes.
            String[] nodes = s.split("~_~", -1);
            errCode = nodes[0];
            extra = nodes[1];
        } else {
            errCode = s;
        }

        // An empty code becomes Z1000. For example, ~_~x gives an empty errCode, which is
        // replaced.
        if (TextUtils.isEmpty(errCode)) {
            errCode = "Z1000";
        }

        fragment.onVerifyEnd();
        final String code = errCode;

        // Code 3003 never gets a dialog, even when dialogs are enabled.
        final boolean isIgnore = errCode.equals("3003");

        if (DTFManager.getInstance().isShowErrorDialog() && !isIgnore) {
            // OK closes with the code and an empty extra. Cancel does nothing, and showMessageBox
            // only resumes the paused state.
            boolean dialogRet = showErrorDialog(errCode, new IDTUICallBack.MessageBoxCallBack() {
                @Override
                public void onOK() {
                    finishWithCode(FaceScanPresenter.this, code, "");
                }

                @Override
                public void onCancel() {

                }
            });

            // Codes that showErrorDialog does not recognise close immediately, also with an empty
            // extra.
            if (!dialogRet) {
                closeWithCode(errCode, "");
            }
        } else {
            // Only this no-dialog path passes the extra part on to sendResult.
            closeWithCode(errCode, extra);
        }
    }

    /**
     * Static entry point used by the dialog callback to reach closeWithCode.
     */
    public static void finishWithCode(FaceScanPresenter presenter, String s, String s1) {
        presenter.closeWithCode(s, s1);
    }

    /**
     * Logs the code, hands code and extra to ToygerPresenter.sendResult, and only then finishes
     * the activity.
     */
    private void closeWithCode(String errCode, String extra) {
        // 1、record
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO,
                "ToygerActivityClose",
                "errCode", errCode);
        // 2、finish
        ToygerPresenter.getInstance().sendResult(errCode, extra);

        activity.finish();
    }

    /**
     * Static entry point used by the handler to reach updateMaskView.
     */
    public static void refreshMaskView(FaceScanPresenter presenter, boolean show, boolean isClosing) {
        presenter.updateMaskView(show, isClosing);
    }

    /**
     * Hides the mask, or shows it over the camera with the last recorded frame. A closing mask
     * uses a downscaled, blurred copy; otherwise the frame is shown as is. A mask that is already
     * visible is left untouched, so repeated calls keep the first image.
     */
    private void updateMaskView(boolean show, boolean isClosing) {
        if (maskView != null) {
            if (!show) {
                maskView.setVisibility(View.GONE);
            } else if (maskView.getVisibility() != View.VISIBLE) {

                maskView.setVisibility(View.VISIBLE);
                Bitmap bitmap = FrameRecorder.getInstance().getLastFrame();
                if (isClosing) {
                    Bitmap blur = null;
                    if (bitmap != null) {
                        try {
                            // The target is one sixth of the frame size, truncated. For example, a
                            // 720x1280 frame becomes 120x213.
                            int offAnimMaxWidth = (int) (bitmap.getWidth() / 6f);
                            int offAnimMaxHeight = (int) (bitmap.getHeight() / 6f);
                            blur = Bitmap.createBitmap(offAnimMaxWidth, offAnimMaxHeight,
                                    Bitmap.Config.ARGB_4444);
                            Canvas canvas = new Canvas(blur);
                            // Scaling the canvas by about 1/6 makes the full frame, drawn at the
                            // origin, fill the small bitmap. The filter flag smooths the
                            // downscale.
                            float radio = 0.16666667f;
                            canvas.scale(radio, radio);
                            Paint paint = new Paint();
                            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
                            canvas.drawBitmap(bitmap, 0, 0, paint);
                            blur = FaceUtils.blur(blur, 1, true);
                        } catch (OutOfMemoryError ignored) {
                        }
                    }

                    // If the allocation ran out of memory, blur is still null and the mask keeps
                    // whatever image it already had.
                    if (blur != null) {
                        maskView.setImageBitmap(blur);
                    }

                    // The source frame is recycled only on this closing path, after the downscale.
                    // The non-closing path hands that same bitmap to the view, where it has to
                    // stay usable.
                    try {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    } catch (Exception e) {
                        RecordService.getInstance().recordException(e);
                    }

                } else if (bitmap != null) {
                    maskView.setImageBitmap(bitmap);
                }

            }
        }

    }

    /**
     * Static setter used by the fragment's elder-audio switch; it returns the value it stored.
     */
    public static boolean setElderAudioEnabled(FaceScanPresenter presenter, boolean flag) {
        presenter.elderAudioEnabled = flag;
        return flag;
    }

    /**
     * Shows a box through the fragment, passing title, message, confirm text, cancel text and the
     * code that callers pass fifth. It returns false when a box is already open or the fragment
     * refuses. Only a shown box pauses the timer and face state.
     */
    public boolean showMessageBox(String s, String s1, String s2, String s3, String s4, final IDTUICallBack.MessageBoxCallBack callBack) {
        if (elderAudioEnabled) {
            TipAudioPlayer.stop();
        }
        // Only one box at a time. A second request returns false without pausing anything.
        if (fragment.hasShowMessageBox()) {
            return false;
        }
        boolean showRet = fragment.onMessageBoxShow(s, s1, s2, s3, s4,
                new IDTUICallBack.MessageBoxCallBack() {
                    @Override
                    public void onCancel() {
                        // Both buttons restore the paused state and the timer before the caller's
                        // callback runs, so a callback that retries or closes starts from unpaused
                        // state.
                        applyPaused(FaceScanPresenter.this, false);
                        if (callBack != null) {
                            callBack.onCancel();
                        }
                    }

                    @Override
                    public void onOK() {
                        applyPaused(FaceScanPresenter.this, false);
                        if (callBack != null) {
                            callBack.onOK();
                        }
                    }
                });

        if (showRet) {
            setPaused(true);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Static entry point used by the box callbacks to reach setPaused.
     */
    public static void applyPaused(FaceScanPresenter presenter, boolean pause) {
        presenter.setPaused(pause);
    }

    /**
     * Pauses or resumes the timer together with the ToygerPresenter face state.
     */
    private void setPaused(boolean pause) {
        // When the state is already PAUSE, only the timer is paused. pausedState keeps the state
        // from before the first pause, so resuming does not restore PAUSE itself.
        if (pause && ToygerPresenter.getInstance().getState() == FaceState.PAUSE) {
            if (timer != null) {
                timer.pause();
            }
            return;
        }
        if (pause) {
            if (timer != null) {
                timer.pause();
            }
            // The value returned by setState is stored and later restored by resume.
            pausedState = ToygerPresenter.getInstance().setState(FaceState.PAUSE);
        } else {
            if (timer != null) {
                timer.resume();
            }
            // Resume restores pausedState as stored, which is null if no pause ever happened.
            ToygerPresenter.getInstance().setState(pausedState);
        }
    }

    /**
     * Upload step used when no OSS upload is configured but chameleon is enabled. A missing
     * chameleon config marks the upload failed and posts Z1025.
     */
    private void uploadChameleonImage() {
        OSSConfig chamOssConfig = DTFManager.getInstance().getChameleonOssConfig();

        if (chamOssConfig == null) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR,
                    "uploadFaceImage",
                    "status", "false",
                    "errMsg", "chameleon ossConfig is invalid");
            faceUploadFailed = true;
            handleErrorCodeOnly("Z1025");
            return;
        }

        // The image is null because uploadAllMedia only uploads an image inside its OSS branch,
        // which this path never reaches. Only chameleon frames go out here.
        uploadAllMedia((byte[]) null, chamOssConfig);
    }

    /**
     * Picks the signed photo or the best image and uploads it with the rest of the media. A
     * missing photo fails with Z6004, checked before a missing config, which fails with Z1025.
     */
    private void uploadFaceImage(OSSConfig ossConfig) {
        byte[] photo;
        // The signed photo is used under the same useSignedPhoto setting that makes
        // buildVerifyRequest attach a content signature in OSS mode.
        if (DTFManager.getInstance().useSignedPhoto()) {
            photo = ToygerPresenter.getInstance().getSignedPhoto();
        } else {
            photo = ToygerPresenter.getInstance().getBestImage();
        }
        if (photo == null) {
            faceUploadFailed = true;
            handleErrorCodeOnly("Z6004");
            return;
        }
        if (ossConfig == null) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR,
                    "uploadFaceImage",
                    "status", "false",
                    "errMsg", "ossConfig is invalid");
            faceUploadFailed = true;
            handleErrorCodeOnly("Z1025");
            return;
        }
        uploadAllMedia(photo, ossConfig);
    }

    /**
     * Static entry point used by the upload runnable to reach uploadFaceImage.
     */
    public static void uploadWithConfig(FaceScanPresenter presenter, OSSConfig ossConfig) {
        presenter.uploadFaceImage(ossConfig);
    }

    /**
     * Handles capture completion. It logs the scan cost, stops the preview and timer, detaches the
     * camera view, then uploads and starts verification on a worker thread.
     */
    private void finishFaceScan() {
        long scanCost = System.currentTimeMillis() - startTime;

        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO,
                "faceScan",
                "status",
                "face completed",
                "scanCost", String.valueOf(scanCost));
        stopCamera();
        if (timer != null) {
            timer.stop();
        }

        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO,
                "uploadFaceImage",
                "status",
                "start upload face image");


        // Posted, so the view is removed after the current handler message finishes rather than
        // during it. Failures are only logged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    cameraContainer.removeView(cameraView);
                } catch (Throwable e) {
                    RecordService.getInstance().recordException(e);
                }
            }
        });


        // Uploading and request building run on a ThreadManager worker, off the handler's thread.
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // Cleared before the upload so a failure from an earlier attempt cannot block this
                // one.
                faceUploadFailed = false;
                // The OSS upload takes priority. The chameleon-only upload runs only without OSS,
                // and with neither the flow goes straight to verification.
                if (DTFManager.getInstance().needOssUpload()) {
                    uploadWithConfig(FaceScanPresenter.this, DTFManager.getInstance().getOssConfig());
                } else if (DTFManager.getInstance().isChameleonEnabled()) {
                    startChameleonUpload(FaceScanPresenter.this);
                }
                // A failed step has already posted its error code, so verification is skipped.
                if (faceUploadFailed) {
                    return;
                }

                finishVerify();
            }
        });
    }

    /**
     * Static entry point used by the timeout dialog to reach retryScan.
     */
    public static void retryFaceScan(FaceScanPresenter presenter) {
        presenter.retryScan();
    }

    /**
     * Static entry point used by the upload runnable to reach uploadChameleonImage.
     */
    public static void startChameleonUpload(FaceScanPresenter presenter) {
        presenter.uploadChameleonImage();
    }


    /**
     * Applies a color int from message 912 to the photinus view, if one exists, and always reports
     * it to the fragment.
     */
    public void updateBackground(int color) {
        if (photinusView != null) {
            photinusView.setBackgroundColor(color);
        }
        fragment.onPhotinusColorUpdate(color);
    }

    /**
     * Does nothing until the camera view exists. Color 0 is the transparent int, so the view
     * background is cleared once a size is known.
     */
    public void onCameraSizeChanged(double width, double height) {
        if (cameraView != null) {
            fragment.onCameraSizeChanged(width, height);
            cameraView.setBackgroundColor(0);
        }
    }

    /**
     * Chooses the upper tip text from the tip code and event. Tip codes 18 to 21 always give the
     * quality title; otherwise the event decides. For example, after event 2 sets tipsActive,
     * event 0 with tip code 7 gives faceTitleBlink instead of photinusCommTips.
     */
    public String getQualityTip(int tipCode, int event) {
        String langKey = "";
        int resid = -1;
        switch (tipCode) {
            case 18:
            case 19:
            case 20:
            case 21: {
                resid = R.string.dtf_static_message_quality_tips;
                langKey = "qualityTitle";
                break;
            }

        }

        if (resid == -1) {
            switch (event) {
                case 0: {
                    // Before any liveness event, event 0 shows the photinus text. After one, it
                    // shows the common text unless the tip code is 0, in which case no resource is
                    // chosen.
                    if (!this.tipsActive) {
                        langKey = "photinusCommTips";
                        resid = R.string.dtf_face_photinus_comm_tips_text;
                    } else {
                        if (tipCode != 0) {
                            langKey = "faceTitleBlink";
                            resid = R.string.dtf_face_comm_tips_text;
                        }
                    }
                    break;
                }

                case 1: {
                    langKey = "faceTitleBlink";
                    resid = R.string.dtf_face_comm_tips_text;
                    this.tipsActive = true;
                    break;
                }

                case 2: {
                    langKey = "leftYawLiveness";
                    resid = R.string.dtf_static_message_left_yaw_liveness;
                    this.tipsActive = true;
                    break;
                }

                case 3: {
                    langKey = "rightYawLiveness";
                    resid = R.string.dtf_static_message_right_yaw_liveness;
                    this.tipsActive = true;
                    break;
                }

                case 6: {
                    langKey = "photinusCommTips";
                    resid = R.string.dtf_face_photinus_comm_tips_text;
                    this.tipsActive = true;
                    break;
                }
            }
        }

        // Unmatched cases reach here with resid still -1 and the key unset, and are passed to
        // getText unchanged.
        return ResourceTextUtils.getText(langKey, resid);
    }

    /**
     * Maps a tip code to the lower face tip. Codes 5, 6 and 18 share the pitch text, and codes 19
     * and 21 share the occlusion text. Codes not listed, such as 0, 13, 16, 17 and 23, keep
     * stringId -1.
     */
    public String getFaceTip(int tipCode, Bundle bundle) {
        int stringId = -1;
        String langKey = "";
        switch (tipCode) {
            case 1: {
                langKey = "faceNotFound";
                stringId = R.string.dtf_no_face;
                break;
            }

            case 2: {
                langKey = "faceTooFar";
                stringId = R.string.dtf_distance_too_far;
                break;
            }

            case 3: {
                langKey = "faceTooClose";
                stringId = R.string.dtf_distance_too_close;
                break;
            }

            case 4: {
                langKey = "faceNotIn";
                stringId = R.string.dtf_face_not_in_center;
                break;
            }

            case 5:
            case 6: {
                langKey = "badPitch";
                stringId = R.string.dtf_bad_pitch;
                break;
            }

            case 7: {
                langKey = "faceIsMoving";
                stringId = R.string.dtf_is_moving;
                break;
            }

            case 8: {
                langKey = "faceBrightless";
                stringId = R.string.dtf_bad_brightness;
                break;
            }

            case 9: {
                langKey = "faceBadQuality";
                stringId = R.string.dtf_bad_quality;
                break;
            }

            case 10: {
                langKey = "eyesOnScreen";
                stringId = R.string.dtf_bad_eye_openness;
                break;
            }

            case 11: {
                langKey = "blink";
                stringId = R.string.dtf_blink_openness;
                break;
            }

            case 12: {
                langKey = "stackTime";
                stringId = R.string.dtf_stack_time;
                break;
            }

            case 14: {
                langKey = "leftYaw";
                stringId = R.string.dtf_left_yaw_guide;
                break;
            }

            case 15: {
                langKey = "rightYaw";
                stringId = R.string.dtf_right_yaw_guide;
                break;
            }

            // 人脸数量超过限制
            case 24: {
                langKey = "faceTooMore";
                stringId = R.string.dtf_face_too_more;
                break;
            }

            case 18: {
                langKey = "badPitch";
                stringId = R.string.dtf_bad_pitch;
                break;
            }

            case 19:
            case 21: {
                langKey = "faceOcclusion";
                stringId = R.string.dtf_is_occlusion;
                break;
            }

            case 20: {
                langKey = "headHat";
                stringId = R.string.dtf_is_hat;
                break;
            }

            case 100: {
                langKey = "doPhotinus";
                stringId = R.string.dtf_topText_do_photinus;
                break;
            }

        }

        return ResourceTextUtils.getText(langKey, stringId);
    }

    /**
     * Called for every tip message. It computes both texts, sends them to the fragment, schedules
     * any quality-level change, and in elder-audio mode speaks the tip only when its code differs
     * from the last one spoken.
     */
    public void onFaceTip(int tipCode, int event, Bundle bundle) {
        String faceTipStr = this.getFaceTip(tipCode, bundle);

        // getQualityTip may set tipsActive, which changes the wording of later event-0 tips.
        String cameraTip = this.getQualityTip(tipCode, event);

        this.fragment.onFaceTipsUpdateFace(cameraTip, faceTipStr);
        this.updateTipsState(tipCode);

        if (elderAudioEnabled) {
            // Without this check the same tip, repeated on every frame, would restart its audio
            // each time.
            if (lastTipCode != tipCode) {
                refreshTip(tipCode);
            }
        }
    }

    /**
     * Static entry point used by the handler to reach finishFaceScan.
     */
    public static void completeFaceScan(FaceScanPresenter presenter) {
        presenter.finishFaceScan();
    }

    /**
     * Maps a tip code to a quality level and posts it through the handler only when it changes.
     */
    private void updateTipsState(int tipCode) {
        int level;
        switch (tipCode) {
            case 0: {
                // Code 0 keeps the last level, so the comparison below returns early and nothing
                // is posted.
                level = this.lastQualityLevel;
                break;
            }

            case 11: {
                level = 1;
                break;
            }

            case 14: {
                level = 2;
                break;
            }

            case 15: {
                level = 3;
                break;
            }

            case 17: {
                level = 5;
                break;
            }

            case 23: {
                level = 6;
                break;
            }

            default: {
                // Every code not listed maps to level 0.
                level = 0;
                break;
            }
        }

        // only notify when the level changes
        if (this.lastQualityLevel == level) {
            return;
        }
        // Stored before delivery, so the next tip compares against the level already scheduled.
        this.lastQualityLevel = level;

        // Only the latest level is delivered. For example, code 11 schedules level 1 in 100 ms; if
        // code 4 arrives first, level 0 replaces it and is sent at once.
        this.handler.removeMessages(MSG_SHOW_FACE_TIP_QUALITY_LEVEL);
        Message msg = Message.obtain(this.handler);
        msg.what = MSG_SHOW_FACE_TIP_QUALITY_LEVEL;
        msg.arg1 = this.lastQualityLevel;
        // Level 0 is delivered immediately and other levels after 100 ms.
        this.handler.sendMessageDelayed(msg, this.lastQualityLevel == 0 ? 0 : 100);
    }

    /**
     * Loads or plays the audio for the current tipKey. A key with no sound id is only loaded on
     * this run. A key whose id is known and loaded is played. A known id not yet loaded is
     * skipped.
     */
    public final Runnable tipRefreshTask = new Runnable() {
        @Override
        public void run() {
            String theKey = getTipKey(FaceScanPresenter.this);
            // The key is published in TipAudioPlayer.currentKey before any load or play.
            TipAudioPlayer.currentKey = theKey;

            if (TipAudioPlayer.player == null) {
                TipAudioPlayer.init();
            }

            if (!TipAudioPlayer.soundIds.containsKey(theKey)) {
                try {
                    Context context = DTFManager.getInstance().getContext();
                    String[] assets =
                            context.getAssets().list(TipAudioConfig.ASSET_DIR);
                    // Bundled assets win whenever the asset directory lists any entry. The cache
                    // and the download are tried only when it lists nothing.
                    if (assets != null && assets.length > 0) {
                        TipAudioPlayer.load(TipAudioConfig.ASSET_DIR, theKey, false);
                    } else {
                        File dir = new File(context.getCacheDir(),
                                TipAudioConfig.CACHE_DIR);

                        File file = new File(dir.getAbsolutePath() + File.separator + theKey +
                                TipAudioConfig.FILE_SUFFIX);

                        // A cached file is used only if it exists and checkCache accepts the key.
                        if (file.exists() && TipAudioPlayer.checkCache(theKey)) {
                            TipAudioPlayer.load(dir.getAbsolutePath(), theKey, true);
                        } else {
                            // download the audio from the configured address
                            HashMap<String, String> suitableMap = new HashMap<String, String>();
                            // The client config's suitable map is keyed by tip key. Without a
                            // config or map, an empty map is used and no download starts.
                            AndroidClientConfig mConfig = DTFManager.getInstance().getAndroidClientConfig();

                            if (mConfig != null) {
                                HashMap<String, String> suitable = mConfig.suitable;
                                if (suitable != null) {
                                    suitableMap = suitable;
                                }
                            }

                            String theValue = suitableMap.get(theKey);
                            // A download task starts only when the map has a non-empty value for
                            // this key.
                            if (suitableMap.size() > 0 && !TextUtils.isEmpty(theValue)) {
                                ThreadManager.executeTask(new MessageTask(theKey, theValue));
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Any failure while listing, loading or scheduling is logged, and nothing
                    // plays on this run.
                    RecordService.getInstance().recordException(e);
                }

            } else if (TipAudioPlayer.loadedIds.contains(TipAudioPlayer.soundIds.get(theKey))) {

                // Plays by the stored sound id once TipAudioPlayer lists that id as loaded.
                TipAudioPlayer.play(TipAudioPlayer.soundIds.get(theKey).intValue());

            }
        }
    };

    /**
     * Maps a tip code to an audio key and schedules tipRefreshTask. Unmapped codes return before
     * anything changes, so lastTipCode keeps its value. For example, after tip 2, a tip 4 is
     * ignored, and a following tip 2 still equals lastTipCode and is not replayed.
     */
    public void refreshTip(int tipCode) {
        switch (tipCode) {
            case 1:
                tipKey = "dtf_integrity";
                break;
            case 2:
                tipKey = "dtf_closer";
                break;
            case 3:
                tipKey = "dtf_away";
                break;
            case 5:
            case 6:
                tipKey = "dtf_angle";
                break;
            case 8:
                tipKey = "dtf_light";
                break;
            case 11:
                tipKey = "dtf_blink";
                break;
            case 12:
                tipKey = "dtf_stay";
                break;
            case 14:
                tipKey = "dtf_left_yaw";
                break;
            case 15:
                tipKey = "dtf_right_yaw";
                break;
            case 24:
                tipKey = "dtf_too_more_face";
                break;
            default:
                return;
        }

        // The current tip is stopped before the new one is scheduled.
        TipAudioPlayer.stop();

        // Any pending run is cancelled, and the 16 ms delay merges rapid tip changes into one run.
        handler.removeCallbacks(tipRefreshTask);
        handler.postDelayed(tipRefreshTask, 16);
        lastTipCode = tipCode;
    }

    public static String getTipKey(FaceScanPresenter presenter) {
        return presenter.tipKey;
    }

    /**
     * Uploads every captured medium into numbered uploader slots that buildNetRequest reads back.
     * Slot 0 holds the main image, 1 and 2 the photinus info and video, and 5 the verify video.
     * Extra face images and chameleon frames take indexes from OssUploadManager.nextIndex. The
     * slot numbers here and in buildNetRequest must stay in step.
     */
    public void uploadAllMedia(byte[] ossImg, OSSConfig ossConfig) {
        EventTracker.mark(-291334075, null);

        if (DTFManager.getInstance().needOssUpload()) {
            // The main image goes to slot 0 under the file name prefix plus _0.jpeg.
            this.uploader.upload(0, ossConfig.BucketName, ossConfig.FileNamePrefix + "_0.jpeg",
                    ossImg, DTFManager.getInstance().getOssConfig());


            List<byte[]> faceImages = ToygerPresenter.getInstance().getFaceImages();

            if (faceImages != null && faceImages.size() > 0) {
                int idx = 0;
                // Each extra face image is named by its position, for example prefix_face_0.jpeg
                // and prefix_face_1.jpeg, and gets the next free index.
                for (byte[] data : faceImages) {
                    int theType = OssUploadManager.getInstance().nextIndex();
                    this.uploader.upload(theType, ossConfig.BucketName,
                            ossConfig.FileNamePrefix + "_face_" + idx + ".jpeg", data,
                            DTFManager.getInstance().getOssConfig());
                    // The file id is kept so buildNetRequest can send the ids with setFaceFileIds.
                    uploadedFaceKeys.add(this.uploader.getFileId(theType));
                    ++idx;
                }
            }


            if (ToygerPresenter.getInstance().isPhotinusEnabled()) {

                byte[] colorInfo = DataUtils.readFile(ToygerPresenter.getInstance().getColorInfoPath());
                byte[] colorVideo = DataUtils.readFile(ToygerPresenter.getInstance().getColorVideoPath());

                // Both photinus files are needed. If either cannot be read, photinus is switched
                // off, so buildNetRequest leaves the color keys empty.
                if (colorInfo != null && colorVideo != null) {
                    this.uploader.upload(1, ossConfig.BucketName, DataUtils.buildFileName(ossConfig.FileNamePrefix,
                            "colorinfo",
                            "json"), colorInfo,
                            DTFManager.getInstance().getOssConfig());
                    this.uploader.upload(2, ossConfig.BucketName, DataUtils.buildFileName(ossConfig.FileNamePrefix,
                            "colorvideo",
                            "mp4"), colorVideo,
                            DTFManager.getInstance().getOssConfig());
                } else {
                    ToygerPresenter.getInstance().setPhotinusEnabled(false);
                }
            }


            String verifyvideo = ToygerPresenter.getInstance().getVideoPath();
            if (ToygerPresenter.getInstance().isVideoEnabled()) {

                if (verifyvideo != null && !TextUtils.isEmpty(verifyvideo)) {
                    byte[] videoData = DataUtils.readFile(verifyvideo);
                    String formatVideo = "mp4";

                    // The length check makes sure the two header bytes exist before they are read.
                    if (videoData != null && videoData.length > 2) {
                        // "PK" header marks a zip archive
                        if (videoData[0] == 80 && videoData[1] == 75) {
                            formatVideo = "zip";
                        }

                        this.uploader.upload(5, ossConfig.BucketName, DataUtils.buildFileName(ossConfig.FileNamePrefix,
                                "verifyvideo",
                                formatVideo),
                                videoData, DTFManager.getInstance().getOssConfig());
                    }

                }

            }
        }

        // Chameleon frames are uploaded in both modes when chameleon is enabled. A missing
        // chameleon config is only logged here and does not mark the upload failed.
        if (DTFManager.getInstance().isChameleonEnabled()) {

            OSSConfig chamOssConfig = DTFManager.getInstance().getChameleonOssConfig();

            if (chamOssConfig != null) {
                uploadPhotinusFrames(chamOssConfig);
            } else {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "Chameleon",
                        "errMsg", "ossConfig is null");
            }
        }
    }

    /**
     * Uploads the chameleon images, pairing images and imageNames by position. Null entries are
     * skipped, and each upload takes the next free index.
     */
    public void uploadPhotinusFrames(OSSConfig ossConfig) {

        ChameleonData param = ToygerPresenter.getInstance().getChameleonData();
        if (param != null) {
            List photinus = param.images;
            for (int i = 0; i < photinus.size(); i++) {
                byte[] data = (byte[]) photinus.get(i);
                if (data != null && ossConfig != null) {
                    this.uploader.upload(OssUploadManager.getInstance().nextIndex(), ossConfig.BucketName,
                            param.imageNames.get(i), data,
                            ossConfig);
                }
            }
        }
    }

    /**
     * Packs an error for the handler. For example, Z1025 with a JSON message becomes Z1025~_~
     * followed by the JSON, while a null message sends the code alone; finishWithError splits it
     * again.
     */
    public void postErrorMessage(String s, String message) {
        Message msg = Message.obtain();
        msg.what = MSG_SHOW_ERROR_DIALOG_CODE;
        msg.obj = message != null ? s + "~_~" + message : s;
        handler.sendMessage(msg);
    }

    /**
     * Sends a bare code with no extra part through the same handler path.
     */
    public void handleErrorCodeOnly(String errCode) {
        postErrorMessage(errCode, (String) null);
    }

    /**
     * Builds the views only once. The mask is added after the camera view so it is drawn on top.
     * Returns false when the fragment has no container; startScan ignores
     * this and relies on cameraView staying null.
     */
    public boolean ensureCameraView() {
        // The existing view is reused, so the container is looked up and filled only once.
        if (cameraView != null) {
            return true;
        } else {
            cameraContainer = fragment.getCameraContainer();
            if (cameraContainer == null) {
                return false;
            }
            cameraContainer.setVisibility(View.VISIBLE);

            cameraView = new CameraSurfaceView(activity, null);
            maskView = new ImageView(activity, null);
            // The mask stays hidden until updateMaskView shows it. FIT_XY stretches the small
            // blurred image over the whole preview.
            maskView.setVisibility(View.GONE);
            maskView.setScaleType(ImageView.ScaleType.FIT_XY);

            cameraContainer.addView(cameraView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            cameraContainer.addView(maskView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            return true;
        }
    }

    /**
     * Stops the preview if a camera view exists. The fragment is told the preview ended in either
     * case.
     */
    public void stopCamera() {
        if (cameraView != null) {
            CameraInterface cameraInterface = cameraView.getCameraInterface();

            if (cameraInterface != null) {
                cameraInterface.stopPreview();
            }
        }

        fragment.onCameraPreviewEnd();
    }

    public void startCamera() {
        // 如果是关闭动画，必须显示mask view
        if (maskView != null) {
            // Outside the CLOSED state this hides the mask. In CLOSED state it shows the last
            // frame without blurring.
            updateMaskView(this.state == STATE_CLOSED, false);
        }

        ToygerPresenter presenter = ToygerPresenter.getInstance();
        // The camera is started only when the view exists. CameraParams.previewSize is set before
        // init, and the ToygerPresenter singleton is registered as the camera callback.
        if (presenter != null && cameraView != null) {
            cameraView.setVisibility(View.VISIBLE);
            CameraParams.previewSize = 600;
            cameraView.init(activity, true, true, null);
            cameraView.setCameraCallback(presenter);
        }

        // The fragment is told the preview began even when no camera view could be built.
        fragment.onCameraPreviewBegin();
    }


    /**
     * Builds the verify callback. Errors are posted as code~_~json so finishWithError can split
     * them. Results are first given to the chameleon data, if any, and then to the base handling,
     * whose return value is kept.
     */
    public ZimValidateCallback makeCallback() {
        return new BaseValidateCallback() {
            @Override
            public void onError(String errorCode, String messageJson) {
                postErrorMessage(errorCode, messageJson);
            }

            @Override
            public boolean onResult(VerifyTask task, List<String> rpcCallbacks) {
                ChameleonData session = ToygerPresenter.getInstance().getChameleonData();
                if (session != null && task != null) {
                    session.onUploaded(task.getResponse(), rpcCallbacks);
                }

                return super.onResult(task, rpcCallbacks);
            }
        };
    }

    /**
     * Creates the photinus view if needed and tells the fragment photinus began; the view-creation
     * result is ignored.
     */
    public void startPhotinus() {
        ensurePhotinusView();

        fragment.onPhotinusBegin();

    }

    /**
     * Creates the full-size photinus view once inside the fragment's container. Returns false
     * without a container, and startPhotinus goes on regardless.
     */
    public boolean ensurePhotinusView() {
        if (photinusView != null) {
            return true;
        } else {
            photinusContainer = fragment.getPhotinusContainer();
            if (photinusContainer == null) {
                return false;
            }
            photinusContainer.setVisibility(View.VISIBLE);

            photinusView = new View(activity, null);

            photinusContainer.addView(photinusView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return true;
        }
    }

    /**
     * Starts a new countdown. The configured collection time is used only when it is positive; for
     * example, 0 gives 20 and 30 gives 30.
     */
    public void startTimer() {
        AndroidClientConfig config = null;
        int timeOut = 20;
        config = DTFManager.getInstance().getAndroidClientConfig();

        if (config != null && config.getColl() != null) {
            timeOut = config.getColl().time;
            if (timeOut <= 0) {
                timeOut = 20;
            }
        }

        // A final copy so onTick can pass the total alongside the seconds left.
        final int theTimeout = timeOut;
        timer = FaceTimer.start(timeOut, new FaceTimer.Listener() {

                    @Override
                    public void onTimeOut() {
                        // Timer callbacks may arrive on another thread. They are re-posted to the
                        // handler and handled there, so the UI work always runs on the handler's
                        // thread.
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onTimeOut();
                                }
                            });
                            return;
                        }
                        // When canRetry is false no retry box appears here; canRetry may have
                        // shown the too-many-retries box instead.
                        if (canRetry()) {
                            String titleTimeOut = ResourceTextUtils.getText("dialogTimeOutTitle",
                                    R.string.dtf_message_box_title_retry_face_scan);

                            String title;
                            String msg;
                            String confirm;
                            String errcode;

                            // After an interruption the state is RETRY, so the interrupt title is
                            // used; otherwise the timeout title.
                            if (state != STATE_IDLE) {
                                title = ResourceTextUtils.getText("dialogInterruptTitle",
                                        R.string.dtf_message_box_title_operation_fail);
                            } else {
                                title = titleTimeOut;
                            }

                            msg = ResourceTextUtils.getText("dialogTimeOutMsg",
                                    R.string.dtf_message_box_message_retry_face_scan);


                            confirm = ResourceTextUtils.getText("dialogTimeOutConfirm",
                                    R.string.dtf_message_box_btn_retry_ok);

                            errcode = "Z1005";

                            // Cancel text is null, so only the confirm action is offered. onCancel
                            // reports Z1005 if the fragment ever invokes it.
                            showMessageBox(title, msg, confirm, null, errcode,
                                    new IDTUICallBack.MessageBoxCallBack() {

                                        @Override
                                        public void onOK() {
                                            retryFaceScan(FaceScanPresenter.this);
                                        }

                                        @Override
                                        public void onCancel() {
                                            RecordService.getInstance().recordEvent(
                                                    RecordLevel.LOG_INFO,
                                                    "faceScan",
                                                    "status",
                                                    "time out, user back");
                                            handleErrorCodeOnly("Z1005");
                                        }
                                    });
                        }

                    }

                    @Override
                    public void onTick(final int seconds) {
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onTick(seconds);
                                }
                            });
                            return;
                        }

                        fragment.onTimeChanged(seconds, theTimeout);
                    }


                });
    }


    /**
     * Opens the camera and starts capture. On a successful init it resets the retry count and
     * start time and starts the countdown; otherwise it posts Z1001.
     */
    public void startScan() {
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO,
                "faceScan", "status",
                "start preview");

        SgomInfoManager.updateSgomInfo(-11706411, null);
        ToygerPresenter presenter = ToygerPresenter.getInstance();
        if (presenter != null) {
            // The result is ignored. Without a container cameraView stays null, so the check below
            // fails and Z1001 is posted.
            ensureCameraView();
            // The camera view is initialised before its CameraInterface is handed to init.
            startCamera();
            if (cameraView != null && presenter.init(activity, handler,
                    cameraView.getCameraInterface())) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO,
                        "faceScan", "status",
                        "faceScan init Success");
                retryCount = 0;
                startTime = System.currentTimeMillis();
                startTimer();
            } else {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO,
                        "faceScan",
                        "status",
                        "init toyger presenter fail");
                handleErrorCodeOnly("Z1001");
            }

        }
    }

    /**
     * Decides whether a retry may be offered and has a side effect. A completed scan returns false
     * without a box. Once the retry limit (default 4) is reached, the too-many-retries box opens
     * with code Z1006 and false is returned. For example, a limit of 4 and retryCount 4 gives the
     * box; a configured limit of 0 refuses the first retry.
     */
    public boolean canRetry() {
        boolean canRetry = true;
        FaceState faceState = ToygerPresenter.getInstance().getState();
        if (FaceState.FACE_COMPLETED == faceState) {
            return false;
        }


        AndroidClientConfig mAndroidConfig = DTFManager.getInstance().getAndroidClientConfig();
        int actionCount = 4;
        if (mAndroidConfig != null && mAndroidConfig.getColl() != null) {
            // A configured value replaces the default whenever the collection config exists,
            // including 0 or negative values.
            actionCount = mAndroidConfig.getColl().retry;
        }

        if (retryCount >= actionCount) {
            showMessageBox(ResourceTextUtils.getText("dialogTooManyRetriesTitle",
                    R.string.dtf_message_box_title_retry_face_scan_time_out),
                    ResourceTextUtils.getText("dialogTooManyRetriesMsg",
                            R.string.dtf_message_box_message_retry_face_scan_time_out),
                    ResourceTextUtils.getText("dialogTooManyRetriesConfirm",
                            R.string.dtf_message_box_message_btn_retry_ok_time_out),
                    null, "Z1006", new IDTUICallBack.MessageBoxCallBack() {
                        @Override
                        public void onOK() {
                            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO,
                                    "faceScan",
                                    "status",
                                    "time out, not success");
                            handleErrorCodeOnly("Z1006");
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

            return false;
        }

        return canRetry;
    }

    /**
     * Collects everything the verify request needs: the session, face data, the best image and the
     * uploader file ids. It must run after uploadAllMedia has filled the slots it reads.
     */
    public ValidateParams buildNetRequest() {
        EventTracker.mark(-354339754, null);
        String bizId = DTFManager.getInstance().getBizId();
        TGFaceAttr faceAttr = ToygerPresenter.getInstance().getFaceAttr();
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO,
                "startNetVerify",
                "status",
                "start net verify");

        String videoFileKey = "";
        boolean hasVideo = ToygerPresenter.getInstance().isVideoEnabled();
        String videoMd5 = "";

        // The video hash and slot 5 id are set only when video is enabled and a path exists;
        // otherwise both stay empty.
        if (hasVideo) {
            String videoPath = ToygerPresenter.getInstance().getVideoPath();
            if (!TextUtils.isEmpty(videoPath)) {
                videoMd5 = DataUtils.fileHash(ToygerPresenter.getInstance().getVideoPath());
                videoFileKey = this.uploader.getFileId(5);
                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO,
                        "makeVideo",
                        "status",
                        "true");
            } else {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR,
                        "makeVideo",
                        "status",
                        "false");
            }
        }

        String pathPrefix = "/";

        OSSConfig ossConfig = DTFManager.getInstance().getOssConfig();

        // With bucket b the prefix is /b/. Only the photinus ids get the prefix; the main image id
        // from slot 0 does not.
        if (ossConfig != null) {
            pathPrefix = "/" + ossConfig.BucketName + "/";
        }

        String imageKey = this.uploader.getFileId(0);
        String colorVideoKey = "";
        String colorInfoKey = "";
        if (ToygerPresenter.getInstance().isPhotinusEnabled()) {
            colorInfoKey = pathPrefix + this.uploader.getFileId(1);
            colorVideoKey = pathPrefix + this.uploader.getFileId(2);
        }

        OCRInfo ocr = ToygerPresenter.getInstance().getOcrInfo();

        ValidateParams param = new ValidateParams();
        ValidateParams chain = param.setBizId(bizId).setContext(DTFManager.getInstance().getContext())
                .setSessionData(ToygerPresenter.getInstance().getSessionData())
                .setMetaInfo(DTFManager.getInstance().getMetaInfo())
                .setFaceData(ToygerPresenter.getInstance().getFaceData())
                .setVerifyProtocol(DTFManager.getInstance().getVerifyProtocol())
                .setVideoFileId(videoFileKey).setVideoHash(videoMd5).setImageFileId(imageKey)
                .setColorInfoFileId(colorInfoKey).setColorVideoFileId(colorVideoKey);
        byte[] bestImage = ToygerPresenter.getInstance().getBestImage();
        // The best image is decoded into a Bitmap only when it has bytes, and the raw bytes are
        // also passed.
        chain.setBitmap(bestImage != null && bestImage.length != 0 ?
                        BitmapFactory.decodeByteArray(bestImage, 0, bestImage.length) : null)
                .setImageData(ToygerPresenter.getInstance().getBestImage()).setOcrInfo(ocr)
                .setExtParams(DTFManager.getInstance().getExtParams())
                .setActionInfo(ToygerPresenter.getInstance().getActionInfo())
                .setVoiceInfo(ToygerPresenter.getInstance().getVoiceInfo())
                .setScreenInfo(ToygerPresenter.getInstance().getScreenInfo())
                .setFaceFileIds(uploadedFaceKeys);

        ChameleonData mSessionInfo = ToygerPresenter.getInstance().getChameleonData();
        // Chameleon config and result are added only when chameleon data exists.
        if (mSessionInfo != null) {
            param.setChameleonConfig(mSessionInfo.config).setChameleonResult(mSessionInfo.getResult());
        }

        FaceFrame framingInfo = ToygerPresenter.getInstance().getFaceFrame();
        // The face rectangle is set only when framing info with a rect exists.
        if (framingInfo != null && framingInfo.rect != null) {
            param.setFaceRect(framingInfo.rect);
        }

        if (faceAttr != null) {
            param.setFaceRegion(faceAttr.faceRegion);
            param.setConfidence(faceAttr.confidence);
            param.setQuality(faceAttr.quality);
        }

        return param;
    }

    /**
     * Builds the VerifyTask around the parameters from buildNetRequest. When ignoreCallback is
     * true, as on the pending path, no validate callback is attached. OSS mode assembles the
     * content JSON here; the other mode lets the parameters prepare it and wraps it with a zim id
     * and extern params.
     */
    public VerifyTask buildVerifyRequest(boolean ignoreCallback) {
        VerifyTask task = null;
        ValidateParams param = this.buildNetRequest();
        ZimValidateCallback zimCallback = null;
        if (!ignoreCallback) {
            zimCallback = this.makeCallback();
        }

        Map<String, Object> requestMap = new HashMap<String, Object>();

        // A non-empty value is added to the meta info JSON as zconfigId. A parse failure leaves
        // the meta info unchanged.
        String sginfo = SgomInfoManager.updateSgomInfo(-1910231429, null);
        if (!TextUtils.isEmpty(sginfo)) {
            try {
                JSONObject json = JSON.parseObject(param.getMetaInfo());
                json.put("zconfigId", sginfo);
                param.setMetaInfo(json.toJSONString());
            } catch (Exception ignored) {
            }
        }
        requestMap.put("validateParams", param);
        requestMap.put("ossErrorRetry", false);
        if (zimCallback != null) {
            requestMap.put("zimValidateCallback", zimCallback);
        }

        // VerifyCallback receives both the parameters and the same map it is stored in.
        requestMap.put("callback", new VerifyCallback(param, requestMap));
        if (DTFManager.getInstance().needOssUpload()) {
            // old zim
            ValidateParams zimParam = (ValidateParams) requestMap.get("validateParams");

            String faceContent = zimParam.getFaceContent();
            String metadata = zimParam.getColorInfoFileId();
            String photinus = zimParam.getColorVideoFileId();
            List<String> vposVideos = zimParam.getVoiceAudioFileIds();
            List<String> stposVideos = zimParam.getScreenVideoFileIds();

            FaceInfo faceInfo = new FaceInfo();
            // Confidence is sent as its decimal string.
            faceInfo.confidence = String.valueOf(zimParam.getConfidence());
            if (zimParam.getFaceRect() != null) {
                faceInfo.rect = zimParam.getFaceRect();
            }

            faceInfo.feaVersion = "1.0";

            BlobElem blobElem = new BlobElem();
            blobElem.subType = "Pano";
            blobElem.idx = 0;
            blobElem.version = "1.0";
            blobElem.type = "face";
            FaceInfo[] arr = new FaceInfo[1];
            arr[0] = faceInfo;
            blobElem.faceInfos = arr;
            blobElem.content = faceContent;
            blobElem.optionalContent = zimParam.getOptionalContents().toArray(new String[0]);

            Blob blob = new Blob();
            blob.blobVersion = "";

            BlobElem[] elems = new BlobElem[1];
            elems[0] = blobElem;
            blob.blobElem = elems;

            Meta meta = new Meta();
            meta.serialize = 1;
            meta.type = "zface";

            Score score = new Score();
            meta.score = score;
            score.quality = zimParam.getQuality();

            meta.collectInfo = new HashMap<>();
            // Only non-empty photinus ids and non-null file id lists are added to collectInfo.
            if (!TextUtils.isEmpty(metadata)) {
                meta.collectInfo.put("photinusMetadataFileId", metadata);
            }

            if (!TextUtils.isEmpty(photinus)) {
                meta.collectInfo.put("photinusVideoFileId", photinus);
            }

            if (vposVideos != null) {
                meta.collectInfo.put("voiceAudioFileIds", vposVideos);
            }

            if (stposVideos != null) {
                meta.collectInfo.put("screenVideoFileIds", stposVideos);
            }

            if (DTFManager.getInstance().isChameleonEnabled()) {
                FaceUtils.putChameleonInfo(meta.collectInfo, zimParam);
            }

            // Any exception while reading the runtime hash skips runtimeInfo without failing the
            // request.
            try {
                String runtimehash = zimParam.getRuntimeHash();
                RuntimeInfo runtimeInfo = new RuntimeInfo();
                runtimeInfo.hash = runtimehash;
                runtimeInfo.algVerison = "";
                meta.collectInfo.put("runtimeInfo", runtimeInfo);
            } catch (Exception ignored) {
            }

            ValidateData data = new ValidateData();
            data.blob = blob;
            data.meta = meta;

            ValidateContent content = new ValidateContent();
            content.content = JSON.toJSONString(data);

            BisBehavLog log = new BisBehavLog();

            BisClientInfo clientInfo = new BisClientInfo();
            clientInfo.setClientVer("2.3.16.4");
            clientInfo.setModel(Build.MODEL);
            clientInfo.setOs("android");
            clientInfo.setOsVer(Build.VERSION.RELEASE);

            ProtocolContent protocolContent = zimParam.getProtocolContent();
            BisBehavToken behavToken = new BisBehavToken();
            // The client config token wins when it is non-empty; otherwise the protocol token is
            // used. bisToken below follows the same rule.
            if (protocolContent != null) {
                if (protocolContent.androidClientConfig != null && !TextUtils.isEmpty(protocolContent.androidClientConfig.token)) {
                    behavToken.setToken(protocolContent.androidClientConfig.token);
                } else {
                    behavToken.setToken(protocolContent.token);
                }
                behavToken.setSampleMode(protocolContent.sampleMode);
                behavToken.setType(protocolContent.type);
            }


            BisBehavCommon behavCommon = new BisBehavCommon();
            behavCommon.setInvtp("normal");
            behavCommon.setTm("");
            behavCommon.setRetry("0");

            ArrayList<BisBehavTask> tasks = new ArrayList<BisBehavTask>();

            log.setBehavCommon(behavCommon);
            log.setBehavTask(tasks);

            log.setBehavToken(behavToken);

            log.setClientInfo(clientInfo);

            // The behavior log is sent as Base64 of its JSON.
            content.behavLog = DataUtils.textToBase64(JSON.toJSONString(log));

            // A content signature is sent only when signed photos are used; otherwise it is empty.
            content.contentSig =
                    DTFManager.getInstance().useSignedPhoto() ? DataUtils.toBase64(zimParam.getSignData())
                            : "";

            content.behavLogSig = "";

            content.bisToken = "";
            if (protocolContent != null) {
                if (protocolContent.androidClientConfig != null &&
                        !TextUtils.isEmpty(protocolContent.androidClientConfig.token)) {
                    content.bisToken = protocolContent.androidClientConfig.token;
                } else {
                    content.bisToken = protocolContent.token;
                }
            }

            zimParam.setZimData(JSON.toJSONString(content));
        } else {
            // new zim
            ValidateParams zimParam =
                    (ValidateParams) requestMap.get("validateParams");
            // prepare runs first so getContentData has something to return.
            zimParam.prepare();

            ValidateContent content = new ValidateContent();
            content.content = new String(zimParam.getContentData());
            // The content is parsed, chameleon info is added to its meta and it is serialised
            // again. If parsing yields null the content is left as produced.
            if (DTFManager.getInstance().isChameleonEnabled()) {
                ZimContent zimContent = JSONObject.parseObject(content.content,
                        ZimContent.class);
                if (zimContent != null) {
                    FaceUtils.putChameleonInfo(zimContent.meta.collectInfo,
                            zimParam);
                    content.content = JSONObject.toJSONString(zimContent);
                }
            }

            // In this mode the signature is always attached.
            content.contentSig = DataUtils.toBase64(zimParam.getSignData());


            BisBehavLog log = new BisBehavLog();

            BisClientInfo clientInfo = new BisClientInfo();
            clientInfo.setClientVer("2.3.16.4");
            clientInfo.setModel(Build.MODEL);
            clientInfo.setOs("android");
            clientInfo.setOsVer(Build.VERSION.RELEASE);

            ProtocolContent protocolContent = zimParam.getProtocolContent();
            BisBehavToken behavToken = new BisBehavToken();
            if (protocolContent != null) {
                if (protocolContent.androidClientConfig != null && !TextUtils.isEmpty(protocolContent.androidClientConfig.token)) {
                    behavToken.setToken(protocolContent.androidClientConfig.token);
                } else {
                    behavToken.setToken(protocolContent.token);
                }
                behavToken.setSampleMode(protocolContent.sampleMode);
                behavToken.setType(protocolContent.type);

                // The token result is looked up by the parameters' token key, and an empty value
                // is stored when there is none.
                String sgominfo = SgomInfoManager.getTokenResult(zimParam.getTokenKey());
                if (TextUtils.isEmpty(sgominfo)) {
                    sgominfo = "";
                }
                behavToken.setApdidToken(sgominfo);
            }


            BisBehavCommon behavCommon = new BisBehavCommon();
            behavCommon.setInvtp("normal");
            behavCommon.setTm("");
            behavCommon.setRetry("0");

            ArrayList<BisBehavTask> tasks = new ArrayList<BisBehavTask>();

            log.setBehavCommon(behavCommon);
            log.setBehavTask(tasks);

            log.setBehavToken(behavToken);

            log.setClientInfo(clientInfo);

            // MD5 of the log JSON as hex. For example, byte -1 formats as FF under %02X and
            // becomes ff after lowercasing; 16 digest bytes give 32 characters.
            String mHashing = "";
            try {
                StringBuilder sb = new StringBuilder();
                MessageDigest digest = null;
                try {
                    digest = MessageDigest.getInstance("MD5");
                    String mHashingCode = JSON.toJSONString(log);

                    digest.update(mHashingCode.getBytes());
                } catch (NoSuchAlgorithmException ignored) {
                }
                if (digest != null) {
                    byte[] bs = digest.digest();
                    for (byte b : bs) {
                        String hex = String.format("%02X", b);
                        sb.append(hex);
                    }
                }

                mHashing = sb.toString();
                mHashing = mHashing.toLowerCase();
                // The hash is appended to a shared static list in HandlerThreadPool.
                HandlerThreadPool.result_image_frame_hash.add(mHashing);

                content.behavLog = DataUtils.toBase64(JSON.toJSONString(log).getBytes());

                content.behavLogSig = "";
            } catch (Exception e) {
                RecordService.getInstance().recordException(e);
            }

            content.bisToken = "";
            if (protocolContent != null) {
                if (protocolContent.androidClientConfig != null &&
                        !TextUtils.isEmpty(protocolContent.androidClientConfig.token)) {
                    content.bisToken = protocolContent.androidClientConfig.token;
                } else {
                    content.bisToken = protocolContent.token;
                }
            }

            String zimData = JSON.toJSONString(content);

            JSONObject jInfo = new JSONObject();
            jInfo.put("zimId", zimParam.getZimId());
            jInfo.put("zimData", zimData);

            JSONObject zimExtParam = new JSONObject();
            zimExtParam.put("meta_info", zimParam.getMetaInfo());

            byte[] imageBytes = zimParam.getCertImage();
            // Cert name, number and image are added only when both the cert info and the image
            // exist.
            if (zimParam.getCertInfo() != null && imageBytes != null) {
                //zim模式传递姓名和身份证到zim
                zimExtParam.put("cert_name", zimParam.getCertInfo().name);
                zimExtParam.put("cert_no", zimParam.getCertInfo().num);
                zimExtParam.put("cert_type", "IDCARD");
                zimExtParam.put("identity_type", "CERT");
                zimExtParam.put("custom_data_type", "BASE64_JPG");
                zimExtParam.put("custom_data", DataUtils.toBase64(imageBytes));
            }
            AndroidClientConfig mAndroidConfig = DTFManager.getInstance().getAndroidClientConfig();
            // The rare-character name and number override any cert fields and are cleared right
            // after reading, so only one request carries them.
            if (mAndroidConfig != null && mAndroidConfig.getNavi() != null
                    && mAndroidConfig.getNavi().isNeedRareCharUi()) {
                zimExtParam.put("cert_name", DTFManager.getInstance().getRareCharName());
                DTFManager.getInstance().setRareCharName("");
                zimExtParam.put("cert_no", DTFManager.getInstance().getRareCharNumber());
                DTFManager.getInstance().setRareCharNumber("");
            }
            jInfo.put("externParam", zimExtParam);

            zimParam.setZimData(jInfo.toJSONString());
            requestMap.put("data", zimParam.getRequestData());
        }

        // The uploader receives the final parameters, and the task is given both the uploader and
        // the request map.
        this.uploader.setValidateParams(param);
        task = new VerifyTask();
        task.setUploadManager(this.uploader);
        task.setParams(requestMap);
        return task;
    }


    /**
     * Sends the verification. When another protocol follows, the request is built without a
     * callback and saved instead of run. A PENDING response is then sent and the activity finished
     * on the handler's thread.
     */
    public void finishVerify() {
        boolean hasNextProtocol = DTFManager.getInstance().getVerifyProtocol() != null ?
                DTFManager.getInstance().getVerifyProtocol().hasNextProtocol() : false;
        final VerifyTask request = this.buildVerifyRequest(hasNextProtocol);
        if (hasNextProtocol) {
            VerifyTask.savePending(request);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.onVerifyEnd();
                    DTFManager.getInstance().sendResponse(
                            activity,
                            "PENDING", "PENDING",
                            DTFaceFacade.S_EXTRAS);
                    activity.finish();

                }
            });
        } else {
            request.execute();
        }
    }

    /**
     * Chooses dialog texts by error group: network (Z1011, Z1012, Z1025 to Z1028), SDK error
     * (Z1001, Z1013, Z1023), camera open (Z1020, Z1021) and not supported (Z1002 to Z1004, Z1018).
     * Any other code returns false so the caller closes at once.
     */
    public boolean showErrorDialog(String errCode, IDTUICallBack.MessageBoxCallBack callBack) {
        String titleError;
        String msgError;
        String confirmError;
        String cancelError = null;

        if (!errCode.equalsIgnoreCase("Z1025")
                && !errCode.equalsIgnoreCase("Z1028")
                && !errCode.equalsIgnoreCase("Z1026")
                && !errCode.equalsIgnoreCase("Z1027")
                && !errCode.equalsIgnoreCase("Z1011")
                && !errCode.equalsIgnoreCase("Z1012")) {
            if (!errCode.equalsIgnoreCase("Z1001")
                    && !errCode.equalsIgnoreCase("Z1013")
                    && !errCode.equalsIgnoreCase("Z1023")) {
                if (!errCode.equalsIgnoreCase("Z1020")
                        && !errCode.equalsIgnoreCase("Z1021")) {
                    if (!errCode.equalsIgnoreCase("Z1004")
                            && !errCode.equalsIgnoreCase("Z1003")
                            && !errCode.equalsIgnoreCase("Z1018")
                            && !errCode.equalsIgnoreCase("Z1002")) {
                        return false;
                    }

                    titleError = ResourceTextUtils.getText("dialogArchSysFailedTitle",
                            R.string.dtf_message_box_title_not_support);
                    msgError = ResourceTextUtils.getText("dialogArchSysFailedMsg",
                            R.string.dtf_message_box_message_not_support);
                    confirmError = ResourceTextUtils.getText("dialogArchSysFailedConfirm",
                            R.string.dtf_message_box_btn_ok_tip);
                } else {
                    titleError = ResourceTextUtils.getText("dialogCamOpenFailedTitle",
                            R.string.dtf_message_box_title_camera_open_fail);
                    msgError = ResourceTextUtils.getText("dialogCamOpenFailedMsg",
                            R.string.dtf_message_box_message_reopen);
                    confirmError = ResourceTextUtils.getText("dialogCamOpenFailedConfirm",
                            R.string.dtf_message_box_btn_ok_tip);
                }
            } else {
                titleError = ResourceTextUtils.getText("dialogSDKErrTitle",
                        R.string.dtf_message_box_title_sys_error);
                msgError = ResourceTextUtils.getText("dialogSDKErrMsg",
                        R.string.dtf_message_box_message_sys_error);
                confirmError = ResourceTextUtils.getText("dialogSDKErrConfirm",
                        R.string.dtf_message_box_btn_ok_tip);
            }

        } else {
            titleError = ResourceTextUtils.getText("dialogNetworkFailedTitle",
                    R.string.dtf_message_box_title_network);
            msgError = ResourceTextUtils.getText("dialogNetworkFailedMsg",
                    R.string.dtf_message_box_message_network);
            confirmError = ResourceTextUtils.getText("dialogNetworkFailedConfirm",
                    R.string.dtf_message_box_btn_ok_tip);
        }

        // cancelError stays null, so every error box has a single button. True is returned for any
        // matched code.
        showMessageBox(titleError, msgError, confirmError, cancelError, errCode,
                callBack);

        return true;
    }

}
