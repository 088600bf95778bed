/*
 * Binds the content and contact inputs and the submit button. Typing in either field re-validates
 * and toggles the button. A click sends the fields, plus the stored package and version data, up
 * through view.submit. onResult then clears the fields or shows an error toast. The submitting
 * flag ties these together by keeping the button off between a click and its result.
 */
package com.vivo.hybrid.main.company.feedback;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vivo.hybrid.R;

import java.util.regex.Pattern;

public class FeedbackFormView extends FeedbackContract.FeedbackControllerBase
    implements TextWatcher, View.OnClickListener {

    EditText contentInput;
    EditText contactInput;
    Button submitButton;

    private Context context;
    private String packageName;
    private long rpkId;
    private String versionCode;
    private String versionName;
    /**
     * True from a click until onResult; while it is set, afterTextChanged never enables the
     * button.
     */
    private boolean submitting;

    public FeedbackFormView(EditText contentInput, EditText contactInput, Button submitButton,
                            String packageName, long rpkId, String versionCode, String versionName) {
        this.contentInput = contentInput;
        this.contactInput = contactInput;
        this.submitButton = submitButton;
        this.packageName = packageName;
        this.rpkId = rpkId;
        this.versionCode = versionCode;
        this.versionName = versionName;
        // The application context is kept for toasts, so they can still show when onResult arrives
        // after the activity has closed. The cast assumes the inputs were inflated by an Activity.
        this.context = ((Activity) contentInput.getContext()).getApplicationContext();

        contentInput.addTextChangedListener(this);
        contactInput.addTextChangedListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Validates silently (false), so typing never pops toasts.
        boolean enableSubmit = validateInput(false);
        if (enableSubmit && !submitting) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onResult(boolean success) {
        submitting = false;
        // A result that arrives after the screen is torn down only clears the flag and leaves the
        // detached views alone.
        if (!contentInput.isAttachedToWindow()) {
            return;
        }
        submitButton.setEnabled(true);
        if (success) {
            // Clearing the fields fires afterTextChanged, which turns the button off again just
            // after the line above enabled it, because the content is now empty.
            contentInput.setText("");
            contactInput.setText("");
            Toast.makeText(context, R.string.feedback_submit_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.feedback_submit_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        String content = contentInput.getText().toString();
        String contact = contactInput.getText().toString();
        String packageName = this.packageName;
        String versionCode = this.versionCode;
        String versionName = this.versionName;
        // Set before the button is disabled and the call is made, so a text change during the
        // request cannot re-enable the button.
        submitting = true;
        submitButton.setEnabled(false);
        view.submit(content, contact, packageName, rpkId, versionCode, versionName);
    }

    private boolean validateInput(boolean showError) {
        // Content is trimmed, so whitespace alone counts as empty; the contact is not trimmed.
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            if (showError) {
                Toast.makeText(context, R.string.feedback_content_hint, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        String contact = contactInput.getText().toString();
        if (TextUtils.isEmpty(contact)) {
            if (showError) {
                Toast.makeText(context, R.string.feedback_contact_hint, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        // The whole contact must be 5 to 11 digits. "12345" and "12345678901" pass; "1234",
        // "123456789012" and anything with a "+" or space fail.
        if (!Pattern.matches("\\d{5,11}", contact)) {
            if (showError) {
                Toast.makeText(context, R.string.feedback_error_contact, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }
}
