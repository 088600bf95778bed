/*
 * Shows the real-name registration dialog, which collects a name and an ID number and passes both
 * to a confirm callback. onInflate picks a landscape or portrait layout, and setWindow makes the
 * window full screen on portrait phones. initView then fills in the texts, wires the buttons and
 * attaches one TextWatcher that keeps the confirm button enabled only while both fields hold text.
 * show and dismiss report the dialog's visibility to GameRuntime and GameOnAuthDialogHelper. The
 * setters for remind text and tourist timeout are read in initView, so they only take effect when
 * set before it runs.
 */
package com.vivo.hybrid.game.runtime.realname;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.feature.manager.GameOnAuthDialogHelper;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppRealNameManager;
import com.vivo.hybrid.game.utils.ActionThrottle;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.view.os.GameOsButton;
import com.vivo.hybrid.game.view.os.GameOsEdittext;

public class RealnameRegisterDialog extends AbstractGameOsDialog {
    private static final String TAG = "RealnameRegisterDialog";
    /**
     * Receives the tapped view and the raw text of both fields; the text is not trimmed, and the
     * confirm button is only enabled while both fields are non-empty.
     */
    public interface OnConfirmListener {
        void onConfirm(View view, String name, String id);
    }

    /**
     * Shown in the remind TextView as given; a null value leaves that view empty.
     */
    private String mRemind;
    protected View.OnClickListener mOnExitListener;
    private GameOsEdittext mName;
    private GameOsEdittext mId;
    private OnConfirmListener mOnConfirmListener;
    /**
     * When false, which is the default, initView hides the subtitle header, though its text is
     * still set.
     */
    private boolean mIsTouristTimeout = false;

    /**
     * Stays null until initView binds it, so showLoading does nothing before that.
     */
    private LinearLayout loadingProgressLayout;

    /**
     * Kept as a field so the shared TextWatcher can update its enabled state after every edit.
     */
    private GameOsButton confirmBtn;

    public RealnameRegisterDialog(Activity activity, String title) {
        // The app id comes from the running GameRuntime, so one must already exist when this
        // dialog is built.
        super(activity, GameRuntime.getInstance().getAppId());
        mDialogTag = TAG;
        initRealName();
    }

    public void setIsTouristTimeout(boolean isTimeout) {
        mIsTouristTimeout = isTimeout;
    }

    @Override
    protected void onInflate() {
        // mIsLand selects the landscape layout; the portrait layout is used otherwise.
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_realname_register_dialog_land, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_realname_register_dialog, null);
        }
    }

    @Override
    protected void setWindow() {
        // 1.提前设置dialog布局大小，可以在显示dialog之前就是最终大小，此处PAD不做适配
        if (!GameScreenUtils.isVivoPad() && !mIsLand && getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 2.限制输入框键盘顶起布局
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // 3. decorView padding置为0
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // The cutout-mode field only exists from API 28, so older devices keep their default
            // cutout handling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // The same full-screen size is written into the attributes so that setAttributes,
            // which applies the whole object, keeps the MATCH_PARENT layout.
            attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attrs.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(attrs);
        }
    }

    @Override
    protected void initView() {
        TextView statementTitle = (TextView) mView.findViewById(R.id.font_75s_title);
        TextView statementSubTitle = (TextView) mView.findViewById(R.id.tv_realname_register_header);
        TextView statement = (TextView) mView.findViewById(R.id.tv_realname_register_statement);
        TextView remind = (TextView) mView.findViewById(R.id.tv_realname_register_remind);
        confirmBtn = (GameOsButton) mView.findViewById(R.id.btn_realname_register_goto);
        GameOsButton exitButton = (GameOsButton) mView.findViewById(R.id.btn_realname_exit);

        mName = (GameOsEdittext) mView.findViewById(R.id.et_realname_register_name);
        mId = (GameOsEdittext) mView.findViewById(R.id.et_realname_register_id);
        // Sets the starting state before the watchers are attached, because the watcher only fires
        // when text changes.
        confirmBtn.setEnabled(isEnabled());
        // The same watcher instance serves both fields, and each check reads both fields again.
        mName.addTextChangedListener(textWatcher);
        mName.setEditTextCursorTint(ColorStateList.valueOf(Color.parseColor("#FAC800")), PorterDuff.Mode.SRC_IN);
        mId.setEditTextCursorTint(ColorStateList.valueOf(Color.parseColor("#FAC800")), PorterDuff.Mode.SRC_IN);
        mId.addTextChangedListener(textWatcher);

        loadingProgressLayout = (LinearLayout) mView.findViewById(R.id.ll_loading_progress);

        // At font level 6 or higher, each label and its input are stacked vertically instead of
        // side by side.
        if (FontSizeUtils.getFontLevel(mView.getContext()) >= 6) {
            LinearLayout customReserve = (LinearLayout) mView.findViewById(R.id.ll_realname_register_id);
            customReserve.setOrientation(LinearLayout.VERTICAL);
            LinearLayout ll_realname_register_name = (LinearLayout) mView.findViewById(R.id.ll_realname_register_name);
            ll_realname_register_name.setOrientation(LinearLayout.VERTICAL);
        }

        if (statementTitle != null){
            statementTitle.setText(titleText);
        }

        if (statementSubTitle != null) {
            if (!mIsTouristTimeout) {
                statementSubTitle.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(headerText)) {
                statementSubTitle.setText(headerText);
            }
        }

        if (statement != null && !TextUtils.isEmpty(statementText)) {
            // statementText is parsed as HTML, so tags in it are rendered rather than shown as
            // text.
            statement.setText(Html.fromHtml(statementText));
        }

        if (remind != null) {
            remind.setText(mRemind);
        }

        if (confirmBtn != null) {
            confirmBtn.setText(confirmText);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mOnConfirmListener) {
                        // 增加点击间隔
                        if (ActionThrottle.isRapidRepeat()) {
                            return;
                        }
                        // Reads the fields at tap time, so the callback always gets the current
                        // text.
                        mOnConfirmListener.onConfirm(v, mName.getText().toString(),
                                mId.getText().toString());
                    }
                }
            });
        }

        if (exitButton != null) {
            exitButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(cancleText)) {
                exitButton.setText(cancleText);
            }
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mOnExitListener) {
                        mOnExitListener.onClick(v);
                    }
                }
            });
        }
        // FLAG_SECURE keeps the typed name and ID out of screenshots and screen recordings, except
        // while debug mode is open.
        if (getWindow() != null && !DebugManager.getInstance().isDebugOpen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        if (!mIsLand) {
            GameScreenUtils.isVivoPad();
        }
        // 横屏时输入法回车键设为"完成"
        if (mIsLand
                && !GameScreenUtils.isLargeScreenOnAndroid14(getContext())) {
            mName.setImeOptions(EditorInfo.IME_ACTION_DONE);
            mId.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    @Override
    public void setOnConfirmListener(View.OnClickListener listener) {
        // Stores a plain click listener in the base field onConfirmListener; the confirm button
        // set up in initView calls mOnConfirmListener, which the overload below sets.
        this.onConfirmListener = listener;
    }

    public void setRemind(String remind) {
        mRemind = remind;
    }

    public void setOnExitListener(View.OnClickListener listener) {
        mOnExitListener = listener;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        mOnConfirmListener = listener;
    }

    /**
     * true shows the loading layout and false removes it from layout using GONE.
     */
    public void showLoading(boolean show) {
        if (loadingProgressLayout != null) {
            loadingProgressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns true when at least one field has text; for example, name "A" with an empty ID gives
     * true. Any exception, such as the fields not yet being bound, gives false.
     */
    public boolean isTaped() {
        try {
            String name = mName.getText().toString();
            String id = mId.getText().toString();

            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(id)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Requires both fields to be non-empty; if initView has not bound the fields, the exception is
     * caught and the result is false.
     */
    private boolean isEnabled() {
        try {
            String name = mName.getText().toString();
            String id = mId.getText().toString();

            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Guards against a text change arriving before initView has bound the button.
            if (confirmBtn == null) {
                return;
            }
            confirmBtn.setEnabled(isEnabled());
        }

    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Asks ShieldAppRealNameManager for its tip dialog with false each time this dialog
        // regains focus; the time-up dialog passes true instead.
        if (hasFocus) {
            ShieldAppRealNameManager.getInstance().showShieldAppTipDialog(false);
        }
    }

    @Override
    public void show() {
        // The runtime flag is set only after super.show, so it is set only once the show call has
        // returned.
        super.show();
        GameRuntime.getInstance().setRealnameShow(true);
        // Status 2 is reported on show and status 4 on dismiss.
        GameOnAuthDialogHelper.getInstance().setAuthDialogStatus(2);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        GameRuntime.getInstance().setRealnameShow(false);
        GameOnAuthDialogHelper.getInstance().setAuthDialogStatus(4);
    }
}
