/*
 * Builds the feedback screen for one game package. It reads the icon URL, numeric id and package
 * name from the launching intent. It then takes the display name and version data from the cached
 * app info for that package. The input views and these values go to a FeedbackFormModel, which is
 * wrapped in a FeedbackView and started. Separately, a counter under the content box shows the
 * typed length against 200 and turns red once the text is longer.
 */
package com.vivo.hybrid.game.main.feedback;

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
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.mygame.BaseActivity;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;

public class FeedbackActivity extends BaseActivity {
    private TextView charCountView;
    private FeedbackView presenter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Fresco is set up lazily in the main process; the icon's drawee view needs it.
        FrescoUtils.initialize(this);
        setContentView(R.layout.feedback_activity_game);
        StatusBarUtils.setTransparentStatusBar(this, R.id.status_bar_background);
        // initViews has to run after setContentView, because every findViewById here, including
        // the one inside getTitleBar, searches the layout that was just inflated.
        initViews();
    }

    private void initViews() {
        getTitleBar().setStyleAndTitle(1, R.string.title_bar_game_back_text);

        charCountView = findViewById(R.id.input_char_count);
        // Starts the counter at "0/200" before any typing. The 200 matches the limit that
        // CharCountWatcher compares against.
        charCountView.setText(String.valueOf(0) + "/" + String.valueOf(200));
        EditText contentInput = findViewById(R.id.feedback_content);
        contentInput.addTextChangedListener(new CharCountWatcher());
        EditText contactInput = findViewById(R.id.feedback_contact);
        Button submitButton = findViewById(R.id.submit_feedback_btn);
        TextView appName = findViewById(R.id.feedback_app_name);
        SimpleDraweeView iconImage = findViewById(R.id.feedback_app_img);
        String iconUrl = getIntent().getStringExtra("PARAM_ICON_URL");
        // When the extra is missing or empty, setImageURI is not called, so the image view keeps
        // whatever the layout gives it.
        if (!TextUtils.isEmpty(iconUrl)) {
            iconImage.setImageURI(iconUrl);
        }

        // The id defaults to 0 when the intent carries no such extra.
        long rpkId = getIntent().getLongExtra("PARAM_RPK_ID", 0);
        String rpkPackageName = getIntent().getStringExtra("PARAM_PACKAGE_NAME");
        // The cache entry for the package supplies the name shown on screen, plus the version code
        // (passed on as a string) and the version name that travel with each submission.
        AppInfo appInfo = CacheStorage.getInstance(getApplicationContext()).getCache(rpkPackageName).getAppInfo();
        appName.setText(appInfo.getName());

        FeedbackFormModel formModel = new FeedbackFormModel(contentInput, contactInput, submitButton,
                rpkPackageName, rpkId, String.valueOf(appInfo.getVersionCode()), appInfo.getVersionName());
        presenter = new FeedbackView(formModel);
        // The form model has already attached its own listeners to the inputs and the button in
        // its constructor; this wires up the presenter side.
        presenter.start();
    }

    /**
     * Only updates the counter text and colour and never limits input. For example, 201 characters
     * show "201/200" in red, and deleting one character turns the counter grey again.
     */
    class CharCountWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            charCountView.setText(String.valueOf(s.length() + "/" + String.valueOf(200)));
            if (s.length() > 200) {
                charCountView.setTextColor(Color.RED);
            } else {
                charCountView.setTextColor(getResources().getColor(R.color.text_color_999999));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
