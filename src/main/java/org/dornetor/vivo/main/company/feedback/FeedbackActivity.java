/*
 * Feedback page for one rpk. launch packs the package, icon URL, id and game flag into intent
 * extras, and onCreate reads them back. From them it sets the title by the game flag, shows the
 * header icon and the app name from the cache, and builds the form view and its controller. A
 * separate watcher keeps a live count of the content length against a 200-character mark and turns
 * it red beyond that.
 */
package org.dornetor.vivo.main.company.feedback;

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
import com.vivo.hybrid.common.util.StatusBarUtils;

import org.brivirel.cache.CacheStorage;
import org.brivirel.model.AppInfo;
import org.dornetor.vivo.R;
import org.dornetor.vivo.main.activity.BaseActivity;

/**
 * Page for feedback
 */
public class FeedbackActivity extends BaseActivity {
    /**
     * Drives only the counter text and its colour; the watcher doesn't block input past this
     * length.
     */
    private static final int MAX_CHAR_COUNT = 200;
    private FeedbackControllerImpl controller;
    private TextView charCountView;
    private boolean isGame;

    /**
     * To launch the page
     *
     * @param context        context
     * @param rpkId          id of the rpk
     * @param packageName    package of the rpk
     * @param appImgUrl      icon of the rpk
     */
    public static void launch(Context context, long rpkId, String packageName, String appImgUrl,
                              boolean isGame) {
        // Without a context or a non-empty package name no page opens, since the package name is
        // the cache key in onCreate.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("PARAM_PACKAGE_NAME", packageName);
        intent.putExtra("PARAM_ICON_URL", appImgUrl);
        // Stored as a long and read back with getLongExtra, so both ends must keep the long type.
        intent.putExtra("PARAM_RPK_ID", rpkId);
        intent.putExtra("PARAM_RPK_GAME", isGame);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dornetor_feedback_activity);
        StatusBarUtils.setTransparentStatusBar(this, R.id.status_bar_background);
        // Read before initViews because the title choice depends on it.
        isGame = getIntent().getBooleanExtra("PARAM_RPK_GAME", false);
        initViews();
    }

    private void initViews() {
        int titleStringRes;
        if (isGame) {
            titleStringRes = R.string.dornetor_title_bar_game_back_text;
        } else {
            titleStringRes = R.string.dornetor_title_bar_back_text;
        }
        getTitleBar().setStyleAndTitle(1, titleStringRes);

        charCountView = (TextView) findViewById(R.id.input_char_count);
        // Starts at "0/200" before any text is typed.
        charCountView.setText(String.valueOf(0) + "/" + String.valueOf(MAX_CHAR_COUNT));
        EditText contentInput = (EditText) findViewById(R.id.feedback_content);
        contentInput.addTextChangedListener(new CharCountWatcher());
        EditText contactInput = (EditText) findViewById(R.id.feedback_contact);
        Button submitButton = (Button) findViewById(R.id.submit_feedback_btn);
        TextView appNameView = (TextView) findViewById(R.id.feedback_app_name);
        SimpleDraweeView appIconView = (SimpleDraweeView) findViewById(R.id.feedback_app_img);
        // An empty or missing URL leaves the icon view with its default image.
        String iconUrl = getIntent().getStringExtra("PARAM_ICON_URL");
        if (!TextUtils.isEmpty(iconUrl)) {
            appIconView.setImageURI(iconUrl);
        }
        // Defaults to 0 if the extra is missing.
        long rpkId = getIntent().getLongExtra("PARAM_RPK_ID", 0);
        String pkg = getIntent().getStringExtra("PARAM_PACKAGE_NAME");
        // The name, rpkName and form icon URL come from the cached AppInfo for this package, not
        // from the intent; the intent's icon URL is used only for the header image. getCache is
        // used directly, so this page relies on a cache entry for the package.
        AppInfo app = CacheStorage.getInstance(getApplicationContext()).getCache(pkg).getAppInfo();
        appNameView.setText(app.getName());
        controller = new FeedbackControllerImpl(new FeedbackFormView(contentInput,
                contactInput, submitButton, pkg, rpkId, String.valueOf(app.getRpkName()), app.getIconUrl()));
        // Starts the controller once the form view is wired to its fields.
        controller.start();
    }

    /**
     * Attached only to the content field; it refreshes the counter on each change.
     */
    class CharCountWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: 205 characters show "205/200" in red, while 200 show "200/200" in the grey
            // colour.
            charCountView.setText(String.valueOf(s.length() + "/" + String.valueOf(MAX_CHAR_COUNT)));
            if (s.length() > MAX_CHAR_COUNT) {
                charCountView.setTextColor(Color.RED);
            } else {
                charCountView.setTextColor(getResources().getColor(R.color.text_color_999999));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
