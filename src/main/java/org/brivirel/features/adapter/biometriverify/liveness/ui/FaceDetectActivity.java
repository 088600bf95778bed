/*
 * Runs a face liveness check over a full-screen camera preview and returns its outcome to the
 * calling activity, then finishes. onCreate sets the window flags and layout, reads the
 * "callingPackage" extra and builds a FaceConfig, binds the views, then hands the preview surface
 * and the detectCallback to the FaceDetector singleton. The detector reports back through that
 * callback: tips update the note text, and both a detected face and an ended detection lead to
 * finishWithResult. Every exit, including the back button and the title back image, goes through
 * finishWithResult, which records the code in statistics and puts a "resultCode" extra, plus an
 * "imagePath" extra on success, into the result Intent.
 */
package org.brivirel.features.adapter.biometriverify.liveness.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.vivo.hybrid.common.utils.RomVersionUtils;

import org.brivirel.features.adapter.biometriverify.liveness.FaceDetector;
import org.brivirel.features.adapter.biometriverify.liveness.callback.DetectCallback;
import org.brivirel.features.adapter.biometriverify.liveness.config.FaceConfig;
import org.brivirel.features.adapter.biometriverify.liveness.model.result.FaceResult;
import org.brivirel.features.adapter.biometriverify.liveness.utils.FaceImageUtils;
import org.brivirel.features.adapter.biometriverify.liveness.widget.DetectRectView;
import org.brivirel.features.adapter.biometriverify.liveness.widget.FaceRectView;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.statistics.StatisticsManager;

public class FaceDetectActivity extends AppCompatActivity {
    private static final String TAG = "FaceDetectActivity";

    private FaceConfig faceConfig;
    private FaceRectView faceRectView;
    private DetectRectView detectRectView;
    private TextView noteText;
    private String callingPackage;

    /**
     * The detector's callback, through which all detection outcomes reach this activity.
     * onDetectOver and onFaceDetected both end the activity.
     */
    private final DetectCallback<FaceResult> detectCallback = new DetectCallback<FaceResult>() {
        @Override
        public void onDetectOver(int resultCode, FaceResult result) {
            Log.d(TAG, "onDetectOver resultCode:" + resultCode);
            if (FaceImageUtils.isImageSaveEnabled(FaceDetectActivity.this)) {
                // The debug image goes to the cache directory, tagged with the result code as a
                // string, and only when image saving is enabled.
                FaceImageUtils.saveDetectImage(FaceDetectActivity.this.getCacheDir(), callingPackage, result,
                        Integer.toString(resultCode));
            }
            // The face rectangle passed here is null, so finishWithResult saves no face image and
            // the result carries only the code.
            finishWithResult(resultCode, result, null);
        }

        @Override
        public void onDetectTip(String str, int[] iArr, FaceResult faceResult) {
            noteText.setText(str);
        }

        @Override
        public void onFaceDetected(FaceResult faceResult, Rect rect) {
            // The only call that passes both a result and a rectangle, so the only route by which
            // an "imagePath" extra can reach the caller.
            finishWithResult(1000, faceResult, rect);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Screen will not lock in this activity
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Prevent taking screenshots of the camera preview
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_fri_silent_face_detect);
        callingPackage = getIntent().getStringExtra("callingPackage");

        // Runs after setContentView, so the flags apply to the decor view of the inflated layout.
        setupWindow();
        // On a newly created activity the field is still null, so a new FaceConfig is built here
        // each time.
        if (faceConfig == null) {
            faceConfig = new FaceConfig(this);
        }
        initViews();
        // Must come after initViews, because surfaceCamera is assigned there; called earlier, the
        // detector would receive a null surface.
        FaceDetector.getInstance().startDetect(this, surfaceCamera, detectCallback, faceConfig);
    }

    /**
     * Assigned in initViews and passed to the detector as its preview surface.
     */
    private SurfaceView surfaceCamera;

    private void initViews() {
        noteText = findViewById(R.id.face_detect_note_tv);
        // On a folded foldable device the note text gets a different bottom margin from resources;
        // on other devices the layout margin is kept.
        boolean isExpanded = RomVersionUtils.isScreenExpanded(this);
        if (RomVersionUtils.isFoldableDevice() && !isExpanded) {
            // The cast relies on the note text's parent in the layout being a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noteText.getLayoutParams();
            layoutParams.bottomMargin = (int) getResources()
                    .getDimension(R.dimen.frisilent_activity_note_margin_bottom_foldable);
            noteText.setLayoutParams(layoutParams);
        }

        surfaceCamera = findViewById(R.id.surface_camera);
        faceRectView = findViewById(R.id.mi_face_mask);
        detectRectView = findViewById(R.id.detect_face_mask);
        // The overlay needs the config to know the face rectangle and the camera-to-view scale
        // before its first draw.
        faceRectView.setFaceRectConfig(faceConfig);
        findViewById(R.id.title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title back image cancels with code 1002, the same code as the system back
                // button.
                finishWithResult(1002, null, null);
            }
        });
    }

    private void setupWindow() {
        // On API 23 and later the layout draws under a transparent status bar with dark status
        // icons. Older releases fall back to a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Builds the result Intent and ends the activity. When both a result and a rectangle are
     * given, it saves the face crop first. If saving yields an empty path, the code is replaced by
     * 1005 and no "imagePath" extra is set.
     */
    private void finishWithResult(int code, FaceResult result, Rect faceRect) {
        StatisticsManager.getInstance().recordFaceDetectResult(callingPackage, code);
        Intent intent = new Intent();
        if (result != null && faceRect != null) {
            String imagePath = FaceImageUtils.saveFaceImage(
                    this.getCacheDir(), callingPackage, result, faceRect, code + "");
            if (TextUtils.isEmpty(imagePath)) {
                intent.putExtra("resultCode", 1005);
            } else {
                intent.putExtra("resultCode", code);
                intent.putExtra("imagePath", imagePath);
            }
        } else {
            intent.putExtra("resultCode", code);
        }
        // The activity result is RESULT_OK on every path; the outcome is carried only in the
        // "resultCode" extra.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult(1002, null, null);
    }
}
