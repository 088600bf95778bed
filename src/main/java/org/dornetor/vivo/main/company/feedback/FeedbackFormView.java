/*
 * Form half of the feedback page. It watches the content and contact fields and enables submit
 * only when validation passes and no submission is pending. On click it sends the form data plus
 * the stored package details to the controller. The submitting flag, set on click and cleared in
 * onResult, keeps the button off while a request runs; success clears both fields and shows a
 * toast, failure shows an error toast.
 */
package org.dornetor.vivo.main.company.feedback;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

import org.dornetor.vivo.R;

/**
 * Controls the ui of feedback form
 */
public class FeedbackFormView extends FeedbackContract.FeedbackView
        implements TextWatcher, View.OnClickListener {
    EditText contentInput;
    EditText contactInput;
    Button submitButton;
    private long rpkId;
    private String packageName;
    private String rpkName;
    private String pkgIconUrl;
    private Context appContext;
    private boolean submitting;

    public FeedbackFormView(EditText input, EditText contact, Button submitBtn,
                            String packageName, long rpkId, String rpkName, String pkgIconUrl) {
        contentInput = input;
        contactInput = contact;
        submitButton = submitBtn;
        this.packageName = packageName;
        this.rpkId = rpkId;
        this.rpkName = rpkName;
        this.pkgIconUrl = pkgIconUrl;
        // The field's context must be an Activity; only its application context is kept, for
        // toasts.
        appContext = ((Activity) input.getContext()).getApplicationContext();
        input.addTextChangedListener(this);
        contact.addTextChangedListener(this);
        // This object is the text watcher for both fields and the click handler for the button.
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onResult(boolean success) {
        // Cleared before the attach check, so later edits can re-enable the button even when the
        // page was detached.
        submitting = false;
        // A detached field means the page has left the window, so no views are updated and no
        // toast is shown.
        if (!contentInput.isAttachedToWindow()) {
            return;
        }
        submitButton.setEnabled(true);
        if (success) {
            contentInput.setText("");
            contactInput.setText("");
            Toast.makeText(appContext, R.string.dornetor_feedback_submit_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(appContext, R.string.dornetor_feedback_submit_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        String content = contentInput.getText().toString();
        String contact = contactInput.getText().toString();
        // The package details come from the constructor, unchanged by edits.
        String packageName = this.packageName;
        long rpkId = this.rpkId;
        String rpkName = this.rpkName;
        String pkgIconUrl = this.pkgIconUrl;
        // Set before the call so that afterTextChanged won't re-enable the button while the
        // request runs.
        submitting = true;
        submitButton.setEnabled(false);
        // view is the bound FeedbackController, which forwards to the presenter.
        view.submit(content, contact, packageName, rpkId, rpkName, pkgIconUrl);
    }

    /**
     * Checks in order: trimmed content is non-empty, contact is non-empty, contact is 5 to 11
     * digits. The first failure returns false and, when showError is true, shows its own toast.
     */
    private boolean validateInput(boolean showError) {
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            if (showError) {
                Toast.makeText(appContext, R.string.dornetor_feedback_content_hint,  Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        String contact = contactInput.getText().toString();
        if (TextUtils.isEmpty(contact)) {
            if (showError) {
                Toast.makeText(appContext, R.string.dornetor_feedback_contact_hint,  Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        // Pattern.matches must match the whole string. Example: "12345" passes, while "1234",
        // "123456789012" and "12a45" fail.
        if (!Pattern.matches("\\d{5,11}", contact)) {
            if (showError) {
                Toast.makeText(appContext, R.string.dornetor_feedback_error_contact,  Toast.LENGTH_SHORT).show();
            }
            return false;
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
        // Runs after every edit of either field and rechecks the input without toasts.
        if (validateInput(false) && !submitting) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }
}
