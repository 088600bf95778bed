/*
 * Owns the form widgets. Any edit to either field re-checks the form: the submit button is enabled
 * only if the trimmed content is non-empty and the contact is 5 to 11 digits. A click disables the
 * button and passes the field values and the stored game identity to the bound view. When the
 * result returns, the button is re-enabled, both fields are cleared on success, and a toast
 * reports the outcome, unless the content field is no longer attached to a window.
 */
package com.vivo.hybrid.game.main.feedback;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.ToastUtils;

import java.util.regex.Pattern;

public class FeedbackFormModel extends FeedbackContract.ModelBase implements TextWatcher, View.OnClickListener {
    EditText contentInput;
    EditText contactInput;
    Button submitButton;
    private String packageName;
    private long rpkId;
    private String versionCode;
    private String versionName;
    private Context context;

    public FeedbackFormModel(EditText contentInput, EditText contactInput, Button submitButton, String packageName, long rpkId, String versionCode, String versionName) {
        this.contentInput = contentInput;
        this.contactInput = contactInput;
        this.submitButton = submitButton;
        this.packageName = packageName;
        this.rpkId = rpkId;
        this.versionCode = versionCode;
        this.versionName = versionName;

        // The content field's context must be an Activity, or this cast throws. Toasts use the
        // application context taken from it.
        Activity activity = (Activity) contentInput.getContext();
        this.context = activity.getApplicationContext();
        // One listener serves both fields, so editing either one re-validates the whole form.
        contentInput.addTextChangedListener(this);
        contactInput.addTextChangedListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onResult(boolean succ) {
        // view destroyed
        if (!contentInput.isAttachedToWindow()) {
            return;
        }

        // Undoes the disable from onClick, which blocks a second submit while a request is
        // pending.
        submitButton.setEnabled(true);
        if (succ) {
            // Clearing the fields fires afterTextChanged. Validation then fails on the empty
            // content, so after a success the button ends up disabled again despite the line
            // above.
            contentInput.setText("");
            contactInput.setText("");
            ToastUtils.makeToast(context, R.string.feedback_submit_success, Toast.LENGTH_SHORT).show();
        } else {
            ToastUtils.makeToast(context, R.string.feedback_submit_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        String content = contentInput.getText().toString();
        String contact = contactInput.getText().toString();
        String packageName = this.packageName;
        long rpkId = this.rpkId;
        String versionCode = this.versionCode;
        String versionName = this.versionName;

        // No validation is done here, because the button can only be enabled when
        // validateInput(false) passed on the latest edit.
        submitButton.setEnabled(false);

        view.submit(content, contact, packageName, rpkId, versionCode, versionName);
    }

    /**
     * Checks the rules in order and stops at the first failure; verifyIllegal decides whether that
     * failure also shows a toast. Content is trimmed but the contact is not, and Pattern.matches
     * needs the whole string to match. So "12345" passes, while "1234", a 12-digit number, "12345
     * " and "+8612345" all fail.
     */
    private boolean validateInput(boolean verifyIllegal) {
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            if (verifyIllegal) {
                ToastUtils.makeToast(context, R.string.feedback_content_hint, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        String contact = contactInput.getText().toString();
        if (TextUtils.isEmpty(contact)) {
            if (verifyIllegal) {
                // At font level 6 or above a different hint string is shown.
                if (FontSizeUtils.getFontLevel(context) >= 6) {
                    ToastUtils.makeToast(context, R.string.feedback_contact_hint_big_font, Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.makeToast(context, R.string.feedback_contact_hint, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        } else {
            if (!Pattern.matches("\\d{5,11}", contact)) {
                if (verifyIllegal) {
                    ToastUtils.makeToast(context, R.string.feedback_error_contact, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Re-runs validation silently on every change, so the button state always reflects the
        // current text of both fields.
        if (validateInput(false)) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }
}
