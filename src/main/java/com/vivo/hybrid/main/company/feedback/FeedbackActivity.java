/*
 * Shows a feedback form for one quick app. The static starter packs the package name, icon URL,
 * app id and a game flag into the intent, and onCreate reads them back to fill the title bar, icon
 * and app name. The app name and version come from the cached package's app info, so the package
 * is expected to be in PackageCache. The inputs and submit button go to a FeedbackFormView, which
 * is wrapped in a FeedbackController and started. From then on validation and submission run in
 * those classes, and this activity only keeps the live character counter.
 */
package com.vivo.hybrid.main.company.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.StatusBarUtils;
import com.vivo.hybrid.main.activity.BaseActivity;

import org.brivirel.cache.PackageCache;
import org.brivirel.model.BaseAppInfo;

/**
 * 提交反馈页面
 *
 */
public class FeedbackActivity extends BaseActivity {
    /**
     * Intent extra keys shared by start and initViews. Renaming one side alone would make the
     * activity read the defaults (null, 0 or false).
     */
    private static final String PARAM_PACKAGE_NAME = "PARAM_PACKAGE_NAME";
    private static final String PARAM_ICON_URL = "PARAM_ICON_URL";
    private static final String PARAM_RPK_ID = "PARAM_RPK_ID";
    private static final String PARAM_RPK_GAME = "PARAM_RPK_GAME";

    private TextView charCountView;
    private boolean gameMode;

    private FeedbackController presenter;

    /**
     * 启动 FeedbackActivity
     *
     * @param context     上下文 {@link Context}
     * @param rpkId       应用 id
     * @param packageName 快应用 packageName
     * @param iconUrl     快应用 iconUrl
     * @param gameMode    true:游戏，决定标题栏返回文字
     */
    public static void start(final Context context, long rpkId, String packageName,
                             String iconUrl, boolean gameMode) {
        // Nothing is launched without a context or with an empty package name, because initViews
        // looks the package up in the cache by that name.
        if (context != null && !TextUtils.isEmpty(packageName)) {
            Intent intent = new Intent(context, FeedbackActivity.class);
            intent.putExtra(PARAM_PACKAGE_NAME, packageName);
            intent.putExtra(PARAM_ICON_URL, iconUrl);
            intent.putExtra(PARAM_RPK_ID, rpkId);
            intent.putExtra(PARAM_RPK_GAME, gameMode);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the app icon is a drawee view: Fresco before the layout
        org.brivirel.common.utils.FrescoInitializer.initialize(this);
        setContentView(R.layout.feedback_activity);
        StatusBarUtils.setTransparentStatusBar(this, R.id.status_bar_background);
        // Read before initViews, which picks the back text from it. A missing extra means
        // non-game.
        gameMode = getIntent().getBooleanExtra(PARAM_RPK_GAME, false);
        initViews();
    }

    private void initViews() {
        if (gameMode) {
            // Both branches use style 1 and differ only in the back-text string resource.
            getTitleBar().setStyleAndTitle(1, R.string.title_bar_game_back_text);
        } else {
            getTitleBar().setStyleAndTitle(1, R.string.title_bar_back_text);
        }
        charCountView = findViewById(R.id.input_char_count);
        // Starts at 0/200 because the content box is empty; the watcher updates it after that.
        charCountView.setText(String.valueOf(0) + "/" + String.valueOf(200));
        EditText contentInput = findViewById(R.id.feedback_content);
        contentInput.addTextChangedListener(new CharCountWatcher());
        EditText contactInput = findViewById(R.id.feedback_contact);
        Button submitButton = findViewById(R.id.submit_feedback_btn);
        TextView appNameView = findViewById(R.id.feedback_app_name);
        SimpleDraweeView appIconView = findViewById(R.id.feedback_app_img);
        String iconUrl = getIntent().getStringExtra(PARAM_ICON_URL);
        // Without an icon URL the drawee keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(iconUrl)) {
            appIconView.setImageURI(iconUrl);
        }
        // An absent id extra gives 0.
        long rpkId = getIntent().getLongExtra(PARAM_RPK_ID, 0);
        String packageName = getIntent().getStringExtra(PARAM_PACKAGE_NAME);
        // readAppInfo supplies the display name and both version values sent with the feedback.
        // The version code is turned into a string for the form.
        BaseAppInfo appInfo = PackageCache.getInstance(getApplicationContext()).getCachedPackage(packageName).readAppInfo();
        appNameView.setText(appInfo.getName());
        FeedbackFormView formView = new FeedbackFormView(contentInput, contactInput, submitButton,
                packageName, rpkId, String.valueOf(appInfo.getVersionCode()), appInfo.getVersionName());
        // The controller is started only after the form constructor has registered its listeners
        // on the inputs and button.
        presenter = new FeedbackController(formView);
        presenter.start();
    }

    /**
     * Keeps the "n/200" counter in step with the content box. It only changes the counter's text
     * and colour and never blocks input. Example: pasting 201 characters shows "201/200" in red,
     * and deleting one goes back to "200/200" in grey.
     */
    class CharCountWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // s is the whole current text, so its length is the total count, not the size of the
            // edit.
            charCountView.setText(String.valueOf(s.length()) + "/" + String.valueOf(200));
            if(s.length()>200){
                charCountView.setTextColor(Color.RED);
            }else{
                charCountView.setTextColor(getResources().getColor(R.color.text_color_999999));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
