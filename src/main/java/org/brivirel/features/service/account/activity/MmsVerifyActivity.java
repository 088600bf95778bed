/*
 * Runs a screen where the user enters an 11-character phone number, requests an SMS code, and
 * submits a 6-character code to confirm the number. Both network requests go through one
 * NetDataLoader. Its EventPostCallback posts every LoadResult to EventBus, and
 * processVerifyNetLoadDataResult receives it on the main thread and branches by which endpoint the
 * result belongs to. A shared countingDown flag lets the 60-second resend timer and the text
 * watchers agree on when the obtain-code button may be re-enabled. On a successful check, the
 * phone number is returned to the caller through setResult under the request code the caller
 * passed in. On foldable devices, a group of layout helpers re-centres and re-pads the content on
 * attach, resume and configuration changes.
 */
package org.brivirel.features.service.account.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torviria.core.shape.ReflectUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.widget.button.VButton;
import com.vivo.hybrid.common.data.DataLoader2.LoadCallback;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.DensityControlUtils;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.common.util.NavigationBarUtils;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.common.util.ScreenUtils;
import com.vivo.hybrid.common.util.StatusBarUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils.ScreenFoldType;
import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.brivirel.common.utils.WideScreenUtils;
import org.brivirel.features.service.account.R;
import org.brivirel.runtime.NightModeHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that holds all screen state and reacts both to user input and to EventBus results; it
 * must stay registered on EventBus between onCreate and onDestroy to receive network outcomes.
 */
public class MmsVerifyActivity extends AppCompatActivity {

    private static final String TAG = "MmsVerifyActivity";
    /**
     * Minimum gap between two send-code requests, 60000 ms, compared against the last send time
     * kept in AppPrefs, so the limit also holds across restarts of this screen.
     */
    private static final int INTERVAL_MILLIS = 60 * 1000;
    private static final String MMS_VERIFY_CODE_SEND_URL =
            "https://service.example/mobile-verify/sms-code";
    private static final String MMS_VERIFY_VERIFY_URL =
            "https://service.example/mobile-verify/verify-code";
    protected boolean isWideScreenFit;
    TextView titleText;
    private EditText phoneNumberEdit;
    private EditText verifyCodeEdit;
    private VButton obtainCodeButton;
    private VButton submitButton;
    private InputMethodManager inputMethodManager;
    private View loadingContainer;
    /**
     * True while the resend countdown is running; the input watcher and the clear button leave the
     * obtain-code button alone while it is set, and the timer's onFinish clears it.
     */
    private boolean countingDown = false;
    private int requestCode;
    private Dialog networkDialog;
    private NetDataLoader<Void> loader;
    /**
     * One callback instance is shared by both endpoints, so results are told apart only by the URL
     * prefix carried in the LoadResult.
     */
    private EventPostCallback<Void> resultCallback;
    private String packageName;
    private String rpkVersion;
    private String sourcePkg;
    private InputWatcher phoneWatcher;
    private InputWatcher verifyCodeWatcher;
    /**
     * Elapsed-realtime stamp sent with the verify request; a success reply is accepted only when
     * the server echoes this same value, which rejects replies to an earlier submit.
     */
    private long requestTime;
    private CodeCountDownTimer countDownTimer;
    private String sourceType;
    private View spacerView;
    private boolean lastNightMode;
    /**
     * Starting width in pixels for landscape margins; onAttachedToWindow replaces it with the
     * window cutout height before any margin is applied in wide-screen mode.
     */
    private int navBarWidth = 88;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window contents out of screenshots and screen recordings while the
        // phone number and code are on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_mms_verify);
        setTitle(" ");
        Intent intent = getIntent();
        // Wide-screen fitting only applies on foldable devices; there a missing or empty mode
        // extra defaults to "fillScreen", and isNonFitMode can still turn fitting off.
        boolean isFoldHeightFullScreen = SystemPropertiesUtils.isFoldable();
        String wideScreenFitMode = "";
        if (intent != null) {
            wideScreenFitMode = intent.getStringExtra("wide_screen_fit_mode");
        }
        if (isFoldHeightFullScreen && TextUtils.isEmpty(wideScreenFitMode)) {
            wideScreenFitMode = "fillScreen";
        }
        isWideScreenFit = isFoldHeightFullScreen && !WideScreenUtils
                .isNonFitMode(wideScreenFitMode);

        // Extreme aspect ratios fall back to the normal window flags even in wide-screen mode; the
        // same condition gates the fold handling in onResume and onAttachedToWindow.
        if (isWideScreenFit && !SystemPropertiesUtils.isExtremeAspectRatio(
                getApplicationContext())) {
            applyFullScreen();
            whitenSpacerView();
        } else {
            setupWindowFlags();
        }
        // Views must be bound before anything touches phoneNumberEdit, obtainCodeButton or
        // countDownTimer, since the click handlers and the timer read them.
        initViews();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The request code defaults to -1 when absent and is later passed to setResult as the
        // result code rather than as a request code.
        requestCode = getIntent().getIntExtra("accountRequestCode", -1);
        packageName = getIntent().getStringExtra("package");
        rpkVersion = getIntent().getStringExtra("rpk_version");
        sourcePkg = getIntent().getStringExtra("source_pkg");
        sourceType = getIntent().getStringExtra("source_type");
        loader = new NetDataLoader<>(getApplicationContext());
        resultCallback = new EventPostCallback<>();
        // Registered last, after loader and resultCallback exist, so any posted LoadResult finds a
        // fully initialised activity; onDestroy unregisters it.
        EventBus.getDefault().register(MmsVerifyActivity.this);
    }

    private void initViews() {
        ImageView backBtn = (ImageView) findViewById(R.id.title_back_img);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingContainer = findViewById(R.id.loading_container);
        titleText = (TextView) findViewById(R.id.title_text);
        obtainCodeButton = (VButton) findViewById(R.id.obtain_verify_code_tv);
        obtainCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneNumberEdit.getText().toString();
                if (!isValidPhoneNumber(phoneNumber)) {
                    showToast(getString(R.string.input_phone_num_hint));
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    showNetworkDialog();
                    return;
                }
                toggleSoftInput(v, false);
                // When less than a minute has passed since the last send, no request is made and
                // only a warning toast is shown, yet the countdown below still starts, so the
                // button is locked in both cases.
                if (isSendIntervalElapsed()) {
                    loadingContainer.setVisibility(View.VISIBLE);
                    Map<String, String> params = new HashMap<>();
                    params.put("mobile", phoneNumber);
                    loader.load(MMS_VERIFY_CODE_SEND_URL, params, null, resultCallback);
                    // The send time is stored as soon as the request is issued, before any reply,
                    // so a failed send still counts toward the 60-second limit.
                    AppPrefs.setLastObtainVerifyCodeTime(getApplicationContext(),
                            System.currentTimeMillis());
                    reportEvent("023|001|01|022");
                } else {
                    showToast(getString(R.string.operation_frequent));
                }
                // Starting the timer and setting countingDown before disabling the button keeps
                // the text watcher from re-enabling it while the user keeps typing.
                countDownTimer.start();
                countingDown = true;
                obtainCodeButton.setEnabled(false);
            }
        });

        // On phones the obtain-code button is capped at 90 dp so its countdown text cannot push
        // the phone field narrower; tablets keep the layout width.
        if (!SystemPropertiesUtils.isTablet()) {
            obtainCodeButton
                    .setMaxWidth(DensityUtils.dp2px(MmsVerifyActivity.this, 90.0F));
        }

        phoneNumberEdit = (EditText) findViewById(R.id.input_phone_number_et);
        ImageView phoneClearBtn = (ImageView) findViewById(R.id.phone_num_img_close);
        phoneClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumberEdit.setText("");
                // Clearing the number also disables the obtain-code button directly, even during a
                // countdown; the watcher that fires next re-disables it only when no countdown is
                // running.
                obtainCodeButton.setEnabled(false);
                updateSubmitButton();
            }
        });
        // The phone watcher controls the obtain-code button; the code watcher gets null so it only
        // toggles its clear icon and the submit button.
        phoneWatcher = new InputWatcher(phoneClearBtn, obtainCodeButton);
        phoneNumberEdit.addTextChangedListener(phoneWatcher);

        verifyCodeEdit = (EditText) findViewById(R.id.input_verify_code_et);
        ImageView verifyCodeClearBtn = (ImageView) findViewById(R.id.verify_code_img_close);
        verifyCodeClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeEdit.setText("");
                updateSubmitButton();
            }
        });
        verifyCodeWatcher = new InputWatcher(verifyCodeClearBtn, null);
        verifyCodeEdit.addTextChangedListener(verifyCodeWatcher);

        submitButton = (VButton) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verifyCode = verifyCodeEdit.getText().toString();
                // Only the length is checked, so any six characters pass locally, for example
                // "12ab56"; the server decides whether the code is right.
                if (TextUtils.isEmpty(verifyCode) || verifyCode.length() != 6) {
                    showToast(getString(R.string.input_verify_code_hint));
                    return;
                }

                String phoneNumber = phoneNumberEdit.getText().toString();
                if (!isValidPhoneNumber(phoneNumber)) {
                    showToast(getString(R.string.input_phone_num_hint));
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    showNetworkDialog();
                    return;
                }
                toggleSoftInput(v, false);
                loadingContainer.setVisibility(View.VISIBLE);
                // SystemClock.elapsedRealtime is used rather than wall time so the value is
                // monotonic; it doubles as a request token compared in
                // processVerifyNetLoadDataResult.
                requestTime = SystemClock.elapsedRealtime();
                Map<String, String> params = new HashMap<>();
                params.put("smsCode", verifyCode);
                params.put("mobile", phoneNumber);
                params.put("verifyTime", String.valueOf(requestTime));
                loader.load(MMS_VERIFY_VERIFY_URL, params, null, resultCallback);
            }
        });

        Typeface typef = Typeface.create("sans-serif-medium", Typeface.BOLD);
        titleText.setTypeface(typef);

        // 60000 ms with a 1000 ms tick gives about one label update per second, matching
        // INTERVAL_MILLIS so the button unlocks roughly when another send is allowed.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000, obtainCodeButton);
        // The title starts hidden from accessibility so that, on first focus of the back button,
        // the screen reader announces title and back label together instead of as two items.
        titleText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        backBtn.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                    AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // 拼接生效
                if (View.IMPORTANT_FOR_ACCESSIBILITY_YES != titleText
                        .getImportantForAccessibility()) {
                    // Prepends the title text, for example "Title,Back"; the runnable then makes
                    // the title focusable again after one second, so the merged label is built
                    // only while the title is still hidden.
                    info.setContentDescription(
                            titleText.getText() + "," + info.getContentDescription().toString());
                    titleText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            titleText.setImportantForAccessibility(
                                    View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        }
                    }, 1000L);
                }
            }
        });

        phoneNumberEdit.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                    AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The field's text is spoken through formatForAccessibility so a number like 138
                // is read digit by digit, and the raw text is cleared so it is not announced
                // twice.
                info.setContentDescription(
                        getString(R.string.pho_edit_access) + formatForAccessibility(info.getText()));
                info.setText("");
            }
        });

        verifyCodeEdit.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                    AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription(getString(R.string.verify_edit_access)
                        + formatForAccessibility(info.getText()));
                info.setText("");
            }
        });
        Context context = ResMapManager.byRomVer(MmsVerifyActivity.this);
        int themeColor = ThemeIconUtils.getThemeAccentColor(context);
        obtainCodeButton.setTextColor(themeColor);
        obtainCodeButton.setFillColor(
                context.getResources().getColor(R.color.mms_obtain_verify_code_btn_bg_color_rom14_0));
        // getTextCursorDrawable exists only from Android Q, so the cursor is tinted with the
        // accent colour only when both the ROM version is at least 15 and the SDK is at least Q.
        if (ReflectUtils.getRomVersion() >= 15
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            verifyCodeEdit.getTextCursorDrawable().setTint(themeColor);
            phoneNumberEdit.getTextCursorDrawable().setTint(themeColor);
        }
    }

    /**
     * Draws the layout under the status bar on M and later; dark mode omits the light-status-bar
     * flag so icons stay light on a dark background, while older versions only get a translucent
     * status bar.
     */
    private void setupWindowFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    NightModeHelper.isDarkMode()
                            ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(getResources().getColor(R.color.activity_background));
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Checks only that the text is exactly 11 characters long, not that they are digits, so
     * "13800138000" and "abcdefghijk" both pass.
     */
    private boolean isValidPhoneNumber(String phoneNumber) {
        return !TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11;
    }

    /**
     * Uses the absolute difference, so a stored time ahead of the current clock also blocks
     * sending until the gap reaches 60000 ms; for example last 1000 and now 50000 give 49000,
     * which is too soon.
     */
    private boolean isSendIntervalElapsed() {
        return Math.abs(System.currentTimeMillis() - AppPrefs.getLastObtainVerifyCodeTime(this))
                >= INTERVAL_MILLIS;
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog is built once and reused; onDestroy dismisses it and drops the reference.
     */
    private void showNetworkDialog() {
        if (null == networkDialog) {
            networkDialog = new Dialog(this, R.style.VivoDialogTheme);
            networkDialog.setCanceledOnTouchOutside(false);
            networkDialog.setContentView(R.layout.dialog_set_network_layout);
            Button dialogBtnCancel = (Button) networkDialog.findViewById(R.id.dialog_btn_cancel);
            dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    networkDialog.dismiss();
                }
            });
            Button dialogBtnSet =
                    (Button) networkDialog.findViewById(R.id.dialog_btn_set_network);
            dialogBtnSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    networkDialog.dismiss();
                    try {
                        // Opens the system Settings app by its package; a failure to launch it is
                        // only logged, and the dialog is already dismissed.
                        Intent intent = new Intent("android.settings.SETTINGS");
                        intent.setPackage("com.android.settings");
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.exception(TAG, "start settings failed!", e);
                    }
                }
            });
            Window window = networkDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        networkDialog.show();
    }

    /**
     * Runs on the main thread for every LoadResult posted by EventPostCallback, from either
     * endpoint, and always hides the loading overlay at the end whichever branch ran.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processVerifyNetLoadDataResult(LoadResult loadResult) {
        if (null != loadResult) {
            int resultCode = loadResult.getCode();
            // Here getMessage() carries the request URL and, further down, getUrl() carries the
            // response body; the branches below rely on exactly this mapping.
            String url = loadResult.getMessage(); // url中获取
            // A code of -2 is treated as no network and checked before the URL, so it is reported
            // the same way for both send and verify.
            if (resultCode == -2) { // no network
                showToast(getString(R.string.unable_visit_network));
                reportVerifyResult(packageName, rpkVersion, "1", 200,
                        "send verification code failed, cannot connect to the network");
            } else if (url.startsWith(MMS_VERIFY_CODE_SEND_URL)) {
                if (resultCode == 0) {
                    try {
                        // The body is parsed as JSON and optInt returns 0 when "code" is missing,
                        // which falls into the generic server-error branch.
                        JSONObject origin = new JSONObject(loadResult.getUrl());
                        int result = origin.optInt("code");
                        if (result == 2000) {
                            showToast(getString(R.string.verify_code_send_hint));
                        } else if (result == 616) {
                            showToast(getString(R.string.phone_number_abnormal));
                            reportVerifyResult(packageName, rpkVersion, "1", 616,
                                    "send verification code failed, phone number is abnormal");
                        } else if (result == 20400 || result == 622) {
                            Logger.error(TAG,
                                    "send verify code fail cause illegal phone number, code:"
                                            + result);
                            showToast(getString(R.string.input_phone_num_hint));
                            reportVerifyResult(packageName, rpkVersion, "1", result,
                                    "send verification code failed cause illegal phone number");
                        } else {
                            Logger.error(TAG, "send verify code fail! server code:" + result);
                            showToast(getString(R.string.verify_code_send_fail));
                            reportVerifyResult(packageName, rpkVersion, "1", result,
                                    "send verification code fail! server error");
                        }
                    } catch (JSONException e) {
                        Logger.exception(TAG, "parse send verify code result fail! origin result:"
                                + loadResult.getUrl(), e);
                        showToast(getString(R.string.verify_code_send_fail));
                        reportVerifyResult(packageName, rpkVersion, "1", 200,
                                "parse send verification code result fail");
                    }
                } else {
                    Logger.error(TAG, "verify code send fail! resultCode:"
                            + resultCode + " exception:" + loadResult.getError());
                    showToast(getString(R.string.verify_code_send_fail));
                    reportVerifyResult(packageName, rpkVersion, "1", resultCode,
                            "verification code send fail");
                }
            } else if (url.startsWith(MMS_VERIFY_VERIFY_URL)) {
                if (resultCode == 0) {
                    try {
                        JSONObject origin = new JSONObject(loadResult.getUrl());
                        int result = origin.optInt("code");
                        // A server code of 2000 is necessary but not sufficient: the echoed
                        // data.verifyTime must also equal requestTime, and a missing data object
                        // leaves 0, which never matches a real elapsed-realtime value.
                        if (result == 2000) {
                            long resultTime = 0;
                            JSONObject data = origin.optJSONObject("data");
                            if (null != data) {
                                resultTime = data.optLong("verifyTime");
                            }
                            if (requestTime == resultTime) {
                                reportEvent("023|002|01|022");
                                Intent map = new Intent();
                                map.putExtra("accountOtherPhoneNumber",
                                        phoneNumberEdit.getText().toString());
                                // The caller gets the number under the extra
                                // "accountOtherPhoneNumber", with requestCode used as the result
                                // code.
                                setResult(requestCode, map);
                                finish();
                            } else {
                                showToast(getString(R.string.verify_code_incorrect));
                                reportVerifyResult(packageName, rpkVersion, "1",
                                        200, "verification code incorrect");
                            }
                        } else if (result == 20400) {
                            showToast(getString(R.string.input_phone_num_hint));
                            reportVerifyResult(packageName, rpkVersion, "1", result,
                                    "verification code verify fail cause illegal phone number");
                        } else {
                            Logger.error(TAG, "verify fail! server code:" + result);
                            showToast(getString(R.string.verify_code_incorrect));
                            reportVerifyResult(packageName, rpkVersion, "1", result,
                                    "verification code verify fail! server error");
                        }
                    } catch (JSONException e) {
                        Logger.exception(TAG, "parse result fail! origin result:" + loadResult.getUrl(), e);
                        showToast(getString(R.string.verify_code_request_verify_fail));
                        reportVerifyResult(packageName, rpkVersion, "1", 200,
                                "parse verification code verify result fail");
                    }
                } else {
                    Logger.error(TAG, "verify fail! resultCode:" + resultCode
                            + " exception:" + loadResult.getError());
                    showToast(getString(R.string.verify_code_request_verify_fail));
                    reportVerifyResult(packageName, rpkVersion, "1", resultCode,
                            "verification code verify fail");
                }
            } else {
                Logger.error(TAG, "unsupport url:" + url);
                reportVerifyResult(packageName, rpkVersion, "1", 200,
                        "send or verify verification code failed, unsupport url");
            }
        } else {
            Logger.error(TAG, "loadResult is null!");
            reportVerifyResult(packageName, rpkVersion, "1", 200,
                    "send or verify verification code failed, loadResult is null");
        }
        // The null check covers results arriving before initViews has assigned the overlay.
        if (null != loadingContainer) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a trace event only when both package name and version are present; otherwise it just
     * logs, so missing extras silently drop these events.
     */
    private void reportEvent(String event) {
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(rpkVersion)) {
            Logger.error(TAG, "report pkg:" + packageName + " version :" + rpkVersion);
            HashMap<String, String> extra = new HashMap<>();
            extra.put("package", packageName);
            extra.put("rpk_version", rpkVersion);
            StatisticsReporter
                    .reportTrace(getApplicationContext(), 5, event,
                            extra, true);
        } else {
            Logger.error(TAG,
                    "report fail pkg:" + packageName + " version :" + rpkVersion);
        }
    }

    /**
     * Enables submit whenever both fields are non-empty; length rules are checked only when submit
     * is pressed.
     */
    private void updateSubmitButton() {
        if (TextUtils.isEmpty(phoneNumberEdit.getText())
                || TextUtils.isEmpty(verifyCodeEdit.getText())) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * 开启或关闭软键盘
     *
     * @param view        与focus绑定的输入View
     * @param toggleState 设置开启或关闭软键盘
     */
    private void toggleSoftInput(View view, boolean toggleState) {
        // Passing false hides the keyboard through the view's window token, so the view must be
        // attached for the hide to take effect.
        if (null == view) {
            return;
        }
        if (null != inputMethodManager) {
            if (toggleState) {
                inputMethodManager.showSoftInput(view, 0);
            } else {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } else {
            Logger.error(TAG, "InputMethodManager is null!");
        }
    }

    /**
     * Background colour and status bar tint are reapplied on each resume, since the night mode may
     * have changed while the screen was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isWideScreenFit && !SystemPropertiesUtils.isExtremeAspectRatio(
                getApplicationContext())) {
            applyBackgroundColor();
        }
        applyStatusBarTint();
    }

    /**
     * Window metrics such as the cutout height are reliable only once attached, which is why fold
     * layout and margins are first applied here rather than in onCreate.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isWideScreenFit && !SystemPropertiesUtils.isExtremeAspectRatio(
                getApplicationContext())) {
            navBarWidth = ScreenUtils.getCutoutHeight(getWindow());
            adjustLayoutForFold(getResources().getConfiguration());
            updateSpacerMargin();
            updateContentMargin();
        }
    }

    /**
     * Density is initialised on the new base context before any resources are inflated with it.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        DensityControlUtils.initDensity(MmsVerifyActivity.this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // lastNightMode starts false, so the first change seen in night mode counts as a theme
        // change; it is then refreshed for the next comparison.
        boolean changeTheme = lastNightMode != NightModeHelper.isNightMode(getApplicationContext());
        lastNightMode = NightModeHelper.isNightMode(getApplicationContext());
        // In wide-screen mode the fold padding and margins are recomputed in the same order as on
        // attach, then the background follows the current night mode.
        if (isWideScreenFit) {
            adjustLayoutForFold(newConfig);
            if (changeTheme) {
                whitenSpacerView();
            }
            updateSpacerMargin();
            updateContentMargin();
            applyBackgroundColor();
        }
        applyStatusBarTint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing countingDown and cancelling the timer stop onFinish or onTick from touching
        // views of a destroyed activity.
        countingDown = false;
        if (null != phoneNumberEdit) {
            phoneNumberEdit.removeTextChangedListener(phoneWatcher);
        }
        if (null != verifyCodeEdit) {
            verifyCodeEdit.removeTextChangedListener(verifyCodeWatcher);
        }
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        if (null != networkDialog) {
            networkDialog.dismiss();
            networkDialog = null;
        }
        // Unregistering here pairs with the register in onCreate; results arriving afterwards are
        // not delivered to this instance.
        EventBus.getDefault().unregister(MmsVerifyActivity.this);
    }

    /**
     * 手机验证结果上报
     */
    public void reportVerifyResult(String packageNameStr, String rpkVersionCode,
            String failedStep, int failureType, String errorMessage) {
        Map<String, String> extra = new HashMap<>();
        extra.put("package", packageNameStr);
        extra.put("rpk_version", rpkVersionCode);
        // "0" reports success only; "2" and any other value, including the "1" every call here
        // uses, add failure_type and err_msg.
        if ("0".equals(failedStep)) {
            extra.put("return_result", "0");
        } else if ("2".equals(failedStep)) {
            extra.put("return_result", "2");
            extra.put("failure_type", String.valueOf(failureType));
            extra.put("err_msg", errorMessage);
        } else {
            extra.put("return_result", "1");
            extra.put("failure_type", String.valueOf(failureType));
            extra.put("err_msg", errorMessage);
        }
        extra.put("is_get_phone_num", "1");
        extra.put("is_encrypt", "0");
        extra.put("source_pkg", sourcePkg);
        extra.put("source_type", sourceType);
        StatisticsReporter
                .report(getApplicationContext(), "00121|022", extra,
                        true);
    }

    /**
     * Draws content under a transparent status bar and then inserts a spacer the height of the
     * status bar, so the content is not hidden behind it.
     */
    protected void applyFullScreen() {
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (NightModeHelper.isNightMode(getApplicationContext())) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // The spacer is added outside the M check, so it is inserted on every SDK level.
        addSpacerView();

    }

    private void addSpacerView() {
        ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
        if (parent == null) {
            return;
        }

        // Created only once; later calls keep the existing spacer. It is as wide as the secondary
        // display and as tall as the status bar, and is added at index 0 so it sits above the
        // layout.
        if (spacerView == null) {
            spacerView = new View(getApplicationContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    SystemPropertiesUtils.getSecondaryDisplayWidth(getApplicationContext()),
                    StatusBarUtils.getStatusBarHeight(getApplicationContext()));
            spacerView.setLayoutParams(lp);
            parent.addView(spacerView, 0);
            updateSpacerMargin();
        }
    }

    /**
     * Painted white to match the day background; onConfigurationChanged calls it again only when
     * the night mode actually flipped.
     */
    private void whitenSpacerView() {
        if (spacerView == null) {
            return;
        }

        spacerView.setBackgroundColor(Color.WHITE);
    }

    /**
     * In ROTATION_90 the spacer is shifted right by navBarWidth so it starts past the cutout side;
     * other rotations reset the left margin to 0.
     */
    private void updateSpacerMargin() {
        if (spacerView == null) {
            return;
        }

        int ro = getWindowManager().getDefaultDisplay().getRotation();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) spacerView
                .getLayoutParams();

        if (ro == Surface.ROTATION_90) {
            lp.setMargins(navBarWidth, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        } else {
            lp.setMargins(0, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        }
        spacerView.setLayoutParams(lp);
    }

    /**
     * Shifts the content by half of navBarWidth to balance the cutout; with 88 pixels, ROTATION_90
     * gives left -44 and right 44, ROTATION_270 gives left 44 and right -44, and portrait gives 0
     * and 0.
     */
    private void updateContentMargin() {
        ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
        if (parent == null) {
            return;
        }

        int ro = getWindowManager().getDefaultDisplay().getRotation();

        int leftMargin = 0;
        int rightMargin = 0;
        if (ro == Surface.ROTATION_90) {
            leftMargin = navBarWidth / 2;
            rightMargin = leftMargin;
            leftMargin = -leftMargin;
        } else if (ro == Surface.ROTATION_270) {
            leftMargin = navBarWidth / 2;
            rightMargin = -leftMargin;
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) parent
                .getLayoutParams();
        lp.leftMargin = leftMargin;
        lp.rightMargin = rightMargin;
        parent.setLayoutParams(lp);
    }

    /**
     * Folded devices are locked to portrait with no padding; expanded devices may rotate and the
     * content is centred at the secondary display width.
     */
    protected void adjustLayoutForFold(Configuration configuration) {
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        if (contentView == null) {
            Logger.warn(TAG, "content view in null");
            return;
        }

        // Non-foldable devices are left untouched, and an unknown fold state only logs a warning.
        if (SystemPropertiesUtils.isFoldable()) {
            if (SystemPropertiesUtils.getScreenFoldType(configuration)
                    == ScreenFoldType.FOLD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                contentView.setPadding(0, 0, 0, 0);
            } else if (SystemPropertiesUtils.getScreenFoldType(configuration)
                    == ScreenFoldType.EXPAND) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Half of the spare width goes to each side; for example a 2000-pixel screen and a
                // 1080-pixel secondary width give 460 pixels of padding on each side.
                int padding = (dm.widthPixels
                        - SystemPropertiesUtils.getSecondaryDisplayWidth(getApplicationContext()))
                        / 2;
                contentView.setPadding(padding, 0, padding, 0);
            } else {
                Logger.warn(TAG, "device in unknow status");
            }
        }
    }

    /**
     * Applies only on foldable devices and sets the same colour on the decor view and the
     * navigation bar, dark grey at night and white by day.
     */
    protected void applyBackgroundColor() {
        if (SystemPropertiesUtils.isFoldable()) {
            int newColor;
            if (NightModeHelper.isNightMode(getApplicationContext())) {
                newColor = Color.parseColor("#1b1b1b");
            } else {
                newColor = Color.WHITE;
            }
            getWindow().getDecorView().setBackgroundColor(newColor);
            getWindow().setNavigationBarColor(newColor);
        }
    }

    /**
     * One watcher per field keeps its clear icon in step with the text and, for the phone field
     * only, enables the obtain-code button.
     */
    private class InputWatcher implements TextWatcher {

        private View clearIcon;
        private View targetButton;

        public InputWatcher(View icon, View button) {
            clearIcon = icon;
            targetButton = button;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Submit is refreshed on every edit; the target button is changed only when no countdown
         * is running, so typing never unlocks it early.
         */
        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitButton();
            if (TextUtils.isEmpty(s)) {
                clearIcon.setVisibility(View.GONE);
                if (targetButton != null && !countingDown) {
                    targetButton.setEnabled(false);
                }
            } else {
                clearIcon.setVisibility(View.VISIBLE);
                if (targetButton != null && !countingDown) {
                    targetButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Shows the remaining seconds on the obtain-code button and releases it when time runs out.
     */
    private class CodeCountDownTimer extends CountDownTimer {

        private VButton button;

        public CodeCountDownTimer(long millisInFuture, long countDownInterval, VButton button) {
            super(millisInFuture, countDownInterval);
            this.button = button;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59500 ms remaining shows 59; the first tick of a
            // 60000 ms timer therefore usually shows 59, not 60.
            long num = millisUntilFinished / 1000;
            button.setText(
                    getString(R.string.get_it_again_with_count_down, String.valueOf(num)));
        }

        @Override
        public void onFinish() {
            countingDown = false;
            button.setText(
                    getString(R.string.get_it_again));
            // The button is re-enabled only if a number is still entered; an empty field leaves it
            // disabled until the watcher sees text.
            if (!TextUtils.isEmpty(phoneNumberEdit.getText())) {
                button.setEnabled(true);
            }
        }
    }

    /**
     * Posts both successes and failures as the same LoadResult event, so one subscriber handles
     * every outcome and tells them apart by the result code.
     */
    public static class EventPostCallback<T> implements LoadCallback<T> {

        @Override
        public void onSuccess(LoadResult<T> loadResult) {
            EventBus.getDefault().post(loadResult);
        }

        @Override
        public void onFailure(LoadResult<T> loadResult) {
            EventBus.getDefault().post(loadResult);
        }
    }

    /**
     * Text starting with a digit is split with a comma after each character, for example "138"
     * becomes "1,3,8,", so a screen reader speaks single digits; other text is returned unchanged.
     */
    private String formatForAccessibility(CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        int length = charSequence.length();
        // Only the first character is checked, so "1a2" is also split, giving "1,a,2,".
        if (length > 0 && Character.isDigit(charSequence.charAt(0))) {
            for (int i = 0; i < length; i++) {
                stringBuilder.append(charSequence.charAt(i));
                stringBuilder.append(",");
            }
            return stringBuilder.toString();
        } else {
            return charSequence.toString();
        }
    }

    /**
     * Only in dark mode does this extend the layout behind the navigation bar with a black colour;
     * in light mode nothing is changed here.
     */
    private void applyStatusBarTint() {
        if (NightModeHelper.isDarkMode()) {
            NavigationBarUtils.setExtendToNavigationBar(MmsVerifyActivity.this, null, Color.BLACK,
                    NightModeHelper.isDarkMode());
        }
    }
}
