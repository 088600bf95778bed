/*
 * Activity where the user enters an 11-character phone number, requests an SMS code and submits
 * the 6-character code. Both requests go through NetDataLoader with a ResultPoster, which posts
 * each LoadResult on EventBus. processVerifyNetLoadDataResult receives it on the main thread and
 * tells the two requests apart by URL prefix. A successful verification returns the number under
 * accountOtherPhoneNumber, with the incoming accountRequestCode as the result code. Code requests
 * are throttled by a timestamp in AppPrefs plus a 60 s countdown, and the shared counting flag
 * stops the text watchers from re-enabling the obtain-code label mid-countdown.
 */
package org.dornetor.features.service.account.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.features.service.account.R;
import org.dornetor.sdk.util.SdkLogger;

public class MmsVerifyActivity extends AppCompatActivity {

    private static final String TAG = "MmsVerifyActivity";

    private static final String URL_SMS = "https://service.example/mobile-verify/sms-code";
    private static final String URL_TOKEN = "https://service.example/mobile-verify/verify-code";

    /**
     * Minimum gap between code requests and length of the countdown: 60 * 1000 ms = 60 s.
     */
    private static final long REFRESH_CODE_INTERVAL = 60 * 1000;

    private int requestCode;
    private String packageName;
    private String rpkVersion;
    /**
     * True while the countdown runs. ClearIconWatcher reads it to leave the obtain-code label
     * alone; onFinish and onDestroy clear it.
     */
    private boolean counting = false;

    private EditText phoneNumberEdit;
    private ClearIconWatcher phoneNumberWatcher;

    private EditText verifyCodeEdit;
    private ClearIconWatcher verifyCodeWatcher;
    private TextView obtainCodeView;
    private Button submitButton;
    private View loadingView;
    private Dialog networkDialog;

    private InputMethodManager inputMethodManager;
    private NetDataLoader<Void> netLoader;
    /**
     * One callback is shared by both requests; replies reach this activity through EventBus rather
     * than through the callback directly.
     */
    private ResultPoster<Void> resultCallback;
    private CodeCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dornetor_activity_mms_verify);
        setupStatusBar();
        bindViews();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // The request code defaults to -1 when absent and is later handed back as the result
            // code in setResult.
            requestCode = getIntent().getIntExtra("accountRequestCode", -1);
            packageName = getIntent().getStringExtra("package");
            rpkVersion = getIntent().getStringExtra("rpk_version");
        } catch (Exception e) {
            SdkLogger.error(TAG, "onCreate failed!", e);
            // Returning here skips creating the loader and the callback and skips the EventBus
            // registration below.
            return;
        }

        netLoader = new NetDataLoader<>(getApplicationContext());
        resultCallback = new ResultPoster<>();

        // Registration is what lets processVerifyNetLoadDataResult receive the results that
        // ResultPoster posts; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * The listeners below use phoneNumberEdit and countDownTimer, which are assigned further down
     * this method. That works because clicks can only happen after onCreate has finished.
     */
    private void bindViews() {
        ((ImageView) findViewById(R.id.title_back_img)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingView = findViewById(R.id.loading_container);

        obtainCodeView = (TextView) findViewById(R.id.obtain_verify_code_tv);
        obtainCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneNumberEdit.getText().toString();
                if (!isPhoneValid(phone)) {
                    showToast(getString(R.string.dornetor_input_phone_num_hint));
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    showNetworkDialog();
                    return;
                }

                toggleKeyboard(view, false);

                // The throttle reads a persisted timestamp, so it still holds if the screen is
                // closed and reopened. The timestamp is written when the request is sent, not when
                // it succeeds.
                if (!canSendCode()) {
                    showToast(getString(R.string.dornetor_operation_frequent));
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    Map<String, String> p = new HashMap<>();
                    p.put("mobile", phone);
                    netLoader.load(URL_SMS, p, null, resultCallback);

                    AppPrefs.setLastObtainVerifyCodeTime(getApplicationContext(), System.currentTimeMillis());
                    reportEvent("023|001|01|022");
                }

                // The countdown starts and the label is disabled in both branches, so a throttled
                // tap also locks the label for a new 60 s.
                countDownTimer.start();
                counting = true;
                obtainCodeView.setEnabled(false);
            }
        });

        phoneNumberEdit = (EditText) findViewById(R.id.input_phone_number_et);
        ImageView phoneNumIcon = (ImageView) findViewById(R.id.phone_num_img_close);
        phoneNumIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumberEdit.setText("");
                // Clearing the phone field disables the obtain-code label even during a countdown.
                // The watcher, by contrast, leaves the label alone while counting.
                obtainCodeView.setEnabled(false);
                updateSubmitState();
            };
        });
        // Outside a countdown, the watcher enables the obtain-code label only while the phone
        // field has text, and it shows the clear icon under the same condition.
        phoneNumberWatcher = new ClearIconWatcher(phoneNumIcon, obtainCodeView);
        phoneNumberEdit.addTextChangedListener(phoneNumberWatcher);

        verifyCodeEdit = (EditText) findViewById(R.id.input_verify_code_et);
        ImageView verifyCodeIcon = (ImageView) findViewById(R.id.verify_code_img_close);
        verifyCodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeEdit.setText("");
                updateSubmitState();
            };
        });
        // No dependent view is given, so the code field drives only its clear icon and the submit
        // state.
        verifyCodeWatcher = new ClearIconWatcher(verifyCodeIcon, null);
        verifyCodeEdit.addTextChangedListener(verifyCodeWatcher);

        submitButton = (Button) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String verifyCode = verifyCodeEdit.getText().toString();
                // Only the length is checked, so any 6-character text, for example 12ab34, is sent
                // to the server.
                if (TextUtils.isEmpty(verifyCode) || verifyCode.length() != 6) {
                    showToast(getString(R.string.dornetor_input_verify_code_hint));
                    return;
                }
                String phoneNumber = phoneNumberEdit.getText().toString();
                if (!isPhoneValid(phoneNumber)) {
                    showToast(getString(R.string.dornetor_input_phone_num_hint));
                    return;
                }

                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    showNetworkDialog();
                    return;
                }

                toggleKeyboard(view, false);

                loadingView.setVisibility(View.VISIBLE);
                Map<String, String> p = new HashMap<>();
                p.put("smsCode", verifyCode);
                p.put("mobile", phoneNumber);
                netLoader.load(URL_TOKEN, p, null, resultCallback);
            };
        });

        // Ticks every 1000 ms for 60000 ms, and each tick relabels the obtain-code view.
        countDownTimer = new CodeCountDownTimer(REFRESH_CODE_INTERVAL, 1000, obtainCodeView);
    }

    /**
     * On API 23 and later, content is laid out under a transparent status bar with dark icons.
     * Earlier versions fall back to the translucent-status flag.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Accepts exactly 11 characters; the characters themselves are not examined.
     */
    private boolean isPhoneValid(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
            return false;
        }
        return true;
    }

    private boolean canSendCode() {
        // Math.abs measures the distance either way, so a stored time 30 s in the future blocks
        // like one 30 s in the past. For example, a last request at 1000000 ms and now at 1045000
        // ms gives 45000 < 60000, which returns false.
        return Math.abs(System.currentTimeMillis() - AppPrefs.getLastObtainVerifyCodeTime(this)) >= REFRESH_CODE_INTERVAL;
    }

    private void showToast(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog is built once, anchored at the bottom and full width, and reused on later calls;
     * onDestroy dismisses it and clears the field.
     */
    private void showNetworkDialog() {
         if (networkDialog == null) {
             networkDialog = new Dialog(this, R.style.VivoDialogTheme);
             networkDialog.setCanceledOnTouchOutside(false);
             networkDialog.setContentView(R.layout.dornetor_dialog_set_network_layout);
             ((Button) networkDialog.findViewById(R.id.dialog_btn_cancel)).setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     networkDialog.dismiss();
                 }
             });
             ((Button) networkDialog.findViewById(R.id.dialog_btn_set_network)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     networkDialog.dismiss();
                     // The dialog is already dismissed here, so if no settings screen can be
                     // started, only a log entry remains.
                     try {
                         Intent intent = new Intent("android.settings.SETTINGS");
                         startActivity(intent);
                     } catch (Exception e) {
                         SdkLogger.error(TAG, "start settings failed!", e);
                     }
                }
             });
             Window dialogWindow = networkDialog.getWindow();
             dialogWindow.setGravity(Gravity.BOTTOM);
             dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
         }
         networkDialog.show();
    }

    /**
     * Runs on the main thread for each LoadResult posted on the default bus while this activity is
     * registered. The URL prefix decides which request the result answers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processVerifyNetLoadDataResult(LoadResult<Void> result){
        if (result != null) {
            int resultCode = result.getCode();
            // The URL is read from getMessage and the response body from getUrl. The prefix checks
            // and JSON parsing below depend on that pairing.
            String url = result.getMessage();
            // -2 shows the unable-to-reach-network toast for either request. Other non-zero codes
            // go to the per-URL failure branches.
            if (resultCode == -2) {
                showToast(getString(R.string.dornetor_unable_visit_network));
            } else {
                if (url.startsWith(URL_SMS)) {
                    if (resultCode == 0) {
                        try {
                            JSONObject response = new JSONObject(result.getUrl());
                            int serverCode = response.optInt("code");
                            // 2000 confirms that the code was sent, and 616, 622 and 20400 map to
                            // phone-number messages. Any other code fails the send, including a
                            // missing code, which optInt reads as 0.
                            if (serverCode == 2000) {
                                showToast(getString(R.string.dornetor_verify_code_send_hint));
                            } else if (serverCode == 616) {
                                showToast(getString(R.string.dornetor_phone_number_abnormal));
                            } else if (serverCode == 20400 || serverCode == 622) {
                                SdkLogger.error(TAG, "send verify code fail cause illegal phone number, code:" + serverCode);
                                showToast(getString(R.string.dornetor_input_phone_num_hint));
                            } else {
                                SdkLogger.error(TAG, "send verify code fail! server code:" + serverCode);
                                showToast(getString(R.string.dornetor_verify_code_send_fail));
                            }
                        } catch (JSONException e) {
                            SdkLogger.error(TAG, "parse send verify code result fail! origin result:" + result.getUrl(), e);
                            showToast(getString(R.string.dornetor_verify_code_send_fail));
                        }
                    } else {
                        SdkLogger.error(TAG, "verify code send fail! resultCode:" + resultCode + " exception:" + result.getError());
                        showToast(getString(R.string.dornetor_verify_code_send_fail));
                    }
                } else if (url.startsWith(URL_TOKEN)) {
                    if (resultCode == 0) {
                        try {
                            JSONObject response = new JSONObject(result.getUrl());
                            int serverCode = response.optInt("code");
                            // Only 2000 returns the number to the caller and closes the screen.
                            // 20400 asks for a valid phone, and any other code is shown as a wrong
                            // verification code.
                            if (serverCode == 2000) {
                                reportEvent("023|002|01|022");
                                Intent intent = new Intent();
                                intent.putExtra("accountOtherPhoneNumber", phoneNumberEdit.getText().toString());
                                setResult(requestCode, intent);
                                finish();
                            } else if (serverCode == 20400) {
                                showToast(getString(R.string.dornetor_input_phone_num_hint));
                            } else {
                                SdkLogger.error(TAG, "verify fail! server code:" + serverCode);
                                showToast(getString(R.string.dornetor_verify_code_incorrect));
                            }
                        } catch (JSONException e) {
                            SdkLogger.error(TAG, "parse result fail! origin result:" + result.getUrl(), e);
                            showToast(getString(R.string.dornetor_verify_code_request_verify_fail));
                        }
                    } else {
                        SdkLogger.error(TAG, "verify fail! resultCode:" + resultCode + " exception:" + result.getError());
                        showToast(getString(R.string.dornetor_verify_code_request_verify_fail));
                    }
                } else {
                    SdkLogger.error(TAG, "unsupport url:" + url);
                }
            }
        } else {
            SdkLogger.error(TAG, "loadResult is null!");
        }
        // The loading overlay is hidden for every outcome, including a null result, since both
        // click paths show it before loading.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing is reported unless the launching intent supplied both package and rpk_version.
     */
    private void reportEvent(String eventId) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(rpkVersion)) {
            SdkLogger.error(TAG, "report fail pkg:" + packageName + " version :" + rpkVersion);
            return;
        }
        SdkLogger.error(TAG, "report pkg:" + packageName + " version :" + rpkVersion);
        HashMap<String, String> p = new HashMap<>();
        p.put("package", packageName);
        p.put("rpk_version", rpkVersion);
        StatisticsReporter.reportTrace(getApplicationContext(), 5, eventId, p, true);
    }

    private void updateSubmitState() {
        // Submit only requires both fields to be non-empty; the length checks run on click.
        if (TextUtils.isEmpty(phoneNumberEdit.getText()) || TextUtils.isEmpty(verifyCodeEdit.getText())) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * This class only calls it with on set to false, to hide the keyboard before a request.
     */
    private void toggleKeyboard(View view, boolean on) {
        if (view == null) {
            return;
        }
        if (inputMethodManager != null) {
            if (on) {
                inputMethodManager.showSoftInput(view, 0);
            } else {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } else {
            SdkLogger.error(TAG, "InputMethodManager is null!");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        counting = false;
        if (phoneNumberEdit != null) {
            phoneNumberEdit.removeTextChangedListener(phoneNumberWatcher);
        }
        if (verifyCodeEdit != null) {
            verifyCodeEdit.removeTextChangedListener(verifyCodeWatcher);
        }
        // Cancelling stops further ticks and onFinish, which would otherwise update views of a
        // destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (networkDialog != null) {
            networkDialog.dismiss();
            networkDialog = null;
        }
        EventBus.getDefault().unregister(this);
    }

    private class CodeCountDownTimer extends CountDownTimer {

        private  TextView timerLabel;

        public CodeCountDownTimer(long millisInFuture, long countDownInterval, TextView view) {
            super(millisInFuture, countDownInterval);
            timerLabel = view;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59400 ms left shows 59.
            long leftTime = millisUntilFinished/1000;
            timerLabel.setText(getString(R.string.dornetor_get_it_again_with_count_down, String.valueOf(leftTime)));
        }

        @Override
        public void onFinish() {
            counting = false;
            timerLabel.setText(getString(R.string.dornetor_get_it_again));
            // Like the watcher, this re-enables the label only when a phone number is present.
            if (!TextUtils.isEmpty(phoneNumberEdit.getText())) {
                timerLabel.setEnabled(true);
            }
        }
    }

    private class ClearIconWatcher implements TextWatcher {

        private View clearIcon;
        private View dependentView;//enabled with the text while no count down runs

        public ClearIconWatcher(View clearIcon, View depends) {
            this.clearIcon = clearIcon;
            this.dependentView = depends;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateSubmitState();
            // While counting, typing does not touch the dependent view; onFinish sets its state
            // when the countdown ends.
            if (TextUtils.isEmpty(editable)) {
                clearIcon.setVisibility(View.GONE);
                if (dependentView != null && !counting) {
                    dependentView.setEnabled(false);
                }
            } else {
                clearIcon.setVisibility(View.VISIBLE);
                if (dependentView != null && !counting) {
                    dependentView.setEnabled(true);
                }
            }
        }
    }

    /**
     * Posts both outcomes unchanged to the default EventBus, so a single subscriber handles
     * success and failure. Being static, it holds no reference to the activity.
     */
    public static class ResultPoster<T> implements DataLoader2.LoadCallback<T> {

        @Override
        public void onSuccess(LoadResult<T> result) {
            EventBus.getDefault().post(result);
        }

        @Override
        public void onFailure(LoadResult<T> result) {
            EventBus.getDefault().post(result);
        }
    }
}
