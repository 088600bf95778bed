/*
 * Alert dialog built on one fixed layout whose title, message, checkbox, custom content and button
 * panels become visible only when their setter is called. Text and listeners go to the views
 * cached in initViews. Each button click goes through ButtonClickListener, which calls the
 * caller's listener and then dismisses the dialog. Custom content can only be supplied as a layout
 * resource, which is inflated into the custom panel.
 */
package org.brivirel.vcard.runtime;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class VcardAlertDialog extends Dialog implements Checkable2 {
    private TextView titleView;
    private TextView messageView;
    private CheckBox checkBox;
    private View checkBoxPanel;
    private View buttonGroup;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;

    public VcardAlertDialog(Context context) {
        super(context, R.style.HapTheme_Dialog);
        initViews();
    }

    private void initViews() {
        // Calls the superclass version because this class's own setContentView(int) inflates into
        // the custom panel, which does not exist until this layout is set.
        super.setContentView(R.layout.vcard_alert_dialog);
        // Stretches the window to full width while its height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        titleView = (TextView) findViewById(R.id.vcard_alertTitle);
        messageView = (TextView) findViewById(R.id.vcard_message);
        checkBox = (CheckBox) findViewById(android.R.id.checkbox);
        checkBoxPanel = findViewById(R.id.vcard_checkboxPanel);
        positiveButton = (Button) findViewById(android.R.id.button1);
        negativeButton = (Button) findViewById(android.R.id.button2);
        neutralButton = (Button) findViewById(android.R.id.button3);
        buttonGroup = findViewById(R.id.vcard_buttonGroup);
    }

    @Override
    public void setContentView(int layoutResId) {
        ViewGroup customPanel = (ViewGroup) findViewById(android.R.id.custom);
        // Adds the layout under the custom panel instead of replacing the dialog's layout, so
        // repeated calls stack content.
        LayoutInflater.from(getContext()).inflate(layoutResId, customPanel, true);
        findViewById(R.id.vcard_customPanel).setVisibility(View.VISIBLE);
    }

    @Override
    public void setContentView(View view) {
        // View-based content is refused; only a layout resource can be added.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTitle(CharSequence title) {
        // The super call keeps the window title in step with the visible title text.
        super.setTitle(title);
        titleView.setText(title);
        findViewById(R.id.vcard_topPanel).setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        findViewById(R.id.vcard_contentPanel).setVisibility(View.VISIBLE);
    }

    public void setCheckBox(boolean checked, CharSequence text) {
        checkBoxPanel.setVisibility(View.VISIBLE);
        checkBox.setChecked(checked);
        checkBox.setText(text);
        // Drops the button group's top padding while the checkbox panel is shown; the left, right
        // and bottom padding are kept.
        this.updateButtonGroupPadding();
    }

    public void setCheckBox(boolean checked, int textId) {
        this.setCheckBox(checked, this.getContext().getString(textId));
    }

    @Override
    public boolean isChecked() {
        // A hidden checkbox reads as unchecked, whatever its own checked state.
        return this.checkBoxPanel.getVisibility() == View.VISIBLE && this.checkBox.isChecked();
    }

    public void setButton(int whichButton, CharSequence text, final OnClickListener listener) {
        // Any whichButton other than positive, negative or neutral is ignored, and no button is
        // shown.
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                applyButton(positiveButton, whichButton, text, listener);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                applyButton(negativeButton, whichButton, text, listener);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                applyButton(neutralButton, whichButton, text, listener);
                break;
        }
    }

    public void setButton(int whichButton, int textId, OnClickListener listener) {
        setButton(whichButton, getContext().getString(textId), listener);
    }

    private void applyButton(Button button, int whichButton, CharSequence text, final OnClickListener listener) {
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        this.bindButton(button, whichButton, listener);
    }

    /**
     * Protected so a subclass can bind buttons differently; the default wraps the listener
     * together with the button id.
     */
    protected void bindButton(Button button, int whichButton, final OnClickListener listener) {
        button.setOnClickListener(new ButtonClickListener(listener, whichButton));
    }

    private void updateButtonGroupPadding() {
        this.buttonGroup.setPadding(this.buttonGroup.getPaddingLeft(), 0, this.buttonGroup.getPaddingRight(), this.buttonGroup.getPaddingBottom());
    }

    private class ButtonClickListener implements android.view.View.OnClickListener {
        private OnClickListener listener;
        private int which;

        public ButtonClickListener(final OnClickListener listener, int which) {
            this.listener = listener;
            this.which = which;
        }

        @Override
        public void onClick(View v) {
            // A null listener is allowed; the click then only dismisses the dialog.
            if (this.listener != null) {
                this.listener.onClick(VcardAlertDialog.this, this.which);
            }

            // Dismisses after the listener runs, so the listener can still read isChecked and the
            // views.
            VcardAlertDialog.this.dismiss();
        }
    }
}
