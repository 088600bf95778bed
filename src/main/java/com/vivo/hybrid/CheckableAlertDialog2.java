/*
 * Builds an alert dialog from one fixed layout whose sections are made visible only when a setter
 * fills them in: title, message, icon, checkbox, a custom panel and up to three buttons. The
 * constructor sets the layout and caches the child views, so every setter afterwards only writes
 * to those cached views. Each button click reports to its listener and then dismisses the dialog.
 * The icon is loaded off the main thread by a nested task that holds the context and image view
 * only weakly and applies a rounded drawable once loading finishes.
 */
package com.vivo.hybrid;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.vivo.hybrid.common.util.AccessibilityUtils;
import com.vivo.hybrid.common.util.StatusBarUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.common.view.AdaptiveDialog;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.platform.adapter.R;

import java.lang.ref.WeakReference;

import org.brivirel.common.utils.BitmapUtils;
import org.brivirel.runtime.CheckableDialog;

public class CheckableAlertDialog2 extends AdaptiveDialog implements CheckableDialog {
    private View buttonPanel;
    private ImageView iconView;
    private CheckBox checkBox;
    private View checkboxPanel;
    private Button leftButton;
    private Button middleButton;
    private Button rightButton;
    private TextView titleView;
    private TextView linkView;
    private TextView messageView;

    public CheckableAlertDialog2(Context context) {
        // Views are looked up straight after the layout is set, so every setter can rely on the
        // cached view fields being filled.
        super(context, R.style.VivoHapTheme_Dialog);
        initViews(context);
        this.context = context;
    }

    protected void initViews(Context context) {
        Window window = this.getWindow();
        // A window feature has to be requested before any content is set on the window, so this
        // step comes before setLayout.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        // Goes through setLayout rather than setContentView, because this class overrides
        // setContentView(int) to inflate into the custom panel instead.
        setLayout(context, R.layout.alert_dialog_os2_0);
        StatusBarUtils.setDialogPosition(context, window);

        // The bottom dialog animation is set only when isOs13OrLater is false; otherwise the
        // window keeps its default animation.
        if (!SystemPropertiesUtils.isOs13OrLater()) {
            window.setWindowAnimations(R.style.bottomDialogWindowAnim);
        }

        this.titleView = (TextView) findViewById(R.id.alertTitle);
        this.messageView = (TextView) findViewById(R.id.message);
        this.iconView = (ImageView) findViewById(R.id.dialogIcon);
        this.linkView = (TextView) findViewById(R.id.dialogLink);
        // The checkbox and the three buttons use framework ids: button1, button2 and button3
        // become the left, middle and right buttons.
        this.checkBox = (CheckBox) findViewById(android.R.id.checkbox);
        this.checkboxPanel = findViewById(R.id.checkboxPanel);
        this.leftButton = (Button) findViewById(android.R.id.button1);
        this.middleButton = (Button) findViewById(android.R.id.button2);
        this.rightButton = (Button) findViewById(android.R.id.button3);
        this.buttonPanel = findViewById(R.id.buttonGroup);
    }

    protected void setLayout(Context context, int layoutResId) {
        // Calls the superclass version directly, so the whole dialog layout is set and the
        // override below is bypassed.
        super.setContentView(layoutResId);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Inflates the given layout into the android.R.id.custom container and attaches it, then
        // shows the surrounding custom panel; a second call adds a second layout beside the first.
        ViewGroup customPanel = (ViewGroup) findViewById(android.R.id.custom);
        LayoutInflater.from(getContext()).inflate(layoutResId, customPanel, true);
        findViewById(R.id.customPanel).setVisibility(View.VISIBLE);
    }

    @Override
    public void setContentView(View view) {
        // Only layout resources are accepted as custom content; passing a View object always
        // throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
        // The title panel is made visible only here, so a dialog given no title keeps whatever
        // visibility the layout gives that panel.
        findViewById(R.id.topPanel).setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    public void setMessage(CharSequence message) {
        this.messageView.setText(message);
        // Likewise, the content panel is shown only once a message is set.
        findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getString(messageId));
    }

    public void setIcon(Uri iconUri) {
        // A null Uri starts no load, yet the icon view is still made visible below with whatever
        // image it already holds.
        if (iconUri != null) {
            IconLoadTask task = new IconLoadTask(getContext(), iconView, iconUri);
            task.execute();
        }

        this.iconView.setVisibility(View.VISIBLE);
    }

    public void showCheckBox(boolean checked, CharSequence title) {
        // Shows the checkbox row and removes the button panel's top padding; title must not be
        // null, since its toString result is passed to the accessibility delegate.
        this.checkboxPanel.setVisibility(View.VISIBLE);
        this.checkBox.setChecked(checked);
        this.checkBox.setText(title);
        fixButtonPanelPadding();
        AccessibilityUtils.setCheckBoxDelegate(getContext(), this.checkBox, title.toString());
    }

    public boolean isCheckBoxChecked() {
        // Reports false while the checkbox row is not visible, even if the box itself is checked.
        return this.checkboxPanel.getVisibility() == View.VISIBLE && this.checkBox.isChecked();
    }

    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        // Maps DialogInterface button ids to views: positive to the left button, negative to the
        // middle one, neutral to the right one; any other id is ignored.
        switch (whichButton) {
            case BUTTON_POSITIVE:
                configureButton(this.leftButton, whichButton, text, listener);
                break;
            case BUTTON_NEGATIVE:
                configureButton(this.middleButton, whichButton, text, listener);
                break;
            case BUTTON_NEUTRAL:
                configureButton(this.rightButton, whichButton, text, listener);
                break;
        }
    }

    private void configureButton(Button buttonView, int whichButton, CharSequence text,
            DialogInterface.OnClickListener listener) {
        buttonView.setVisibility(View.VISIBLE);
        buttonView.setText(text);
        bindButtonListener(buttonView, whichButton, listener);
    }

    protected void bindButtonListener(Button button, int whichButton, DialogInterface.OnClickListener listener) {
        button.setOnClickListener(new ButtonClickListener(listener, whichButton));
    }

    private void fixButtonPanelPadding() {
        // Keeps the left, right and bottom padding and sets only the top padding to zero.
        this.buttonPanel.setPadding(
                this.buttonPanel.getPaddingLeft(),
                0,
                this.buttonPanel.getPaddingRight(),
                this.buttonPanel.getPaddingBottom());
    }

    /**
     * Forwards a click to the dialog listener with this dialog and the button id, then always
     * dismisses, even when no listener was given.
     */
    private class ButtonClickListener implements View.OnClickListener {
        private int whichButton;
        private DialogInterface.OnClickListener listener;

        public ButtonClickListener(DialogInterface.OnClickListener listener, int whichButton) {
            this.listener = listener;
            this.whichButton = whichButton;
        }

        @Override
        public void onClick(View view) {
            if (this.listener != null) {
                listener.onClick(CheckableAlertDialog2.this, whichButton);
            } else {
                Logger.warn("CheckableAlertDialog", "onClick listener is null");
            }
            dismiss();
        }
    }

    /**
     * Decodes the icon on a background thread and applies it on the main thread; the weak
     * references let the context and view be collected while the task is still pending.
     */
    private static class IconLoadTask extends AsyncTask<Void, Void, Drawable> {
        private WeakReference<Context> contextRef;
        private WeakReference<ImageView> viewRef;
        private Uri iconUri;

        public IconLoadTask(Context context, ImageView iconImage, Uri iconUri) {
            this.contextRef = new WeakReference<>(context);
            this.viewRef = new WeakReference<>(iconImage);
            this.iconUri = iconUri;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            return loadIcon(params);
        }

        protected Drawable loadIcon(Void... params) {
            Context context = this.contextRef.get();

            // Returns null when the context has already been collected, and onPostExecute then
            // logs this and skips the update.
            if (context != null && this.iconUri != null) {
                return loadDrawable(context, this.iconUri);
            } else {
                Logger.info("CheckableAlertDialog", "context is null or mIconUri is null");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            showIcon(drawable);
        }

        protected void showIcon(Drawable drawable) {
            if (drawable != null) {
                // If the image view was collected before loading finished, the drawable is
                // dropped.
                ImageView iconImage = this.viewRef.get();

                if (iconImage != null) {
                    iconImage.setImageDrawable(drawable);
                } else {
                    Logger.info("CheckableAlertDialog", "iconImage is null");
                }
            } else {
                Logger.info("CheckableAlertDialog", "drawable is null");
            }
        }

        public static Drawable loadDrawable(Context context, Uri iconUri) {
            // A null bitmap gives a null drawable, so the icon view keeps its previous image.
            Bitmap bitmap = BitmapUtils.loadIcon(context, iconUri);

            if (bitmap == null) {
                return null;
            } else {
                return toRoundedDrawable(context, bitmap);
            }
        }

        public static Drawable toRoundedDrawable(Context context, Bitmap bitmap) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            // The corner radius comes from a dimension resource in pixels and is applied to a
            // drawable wrapping the loaded bitmap.
            drawable.setCornerRadius(
                    context.getResources().getDimensionPixelSize(R.dimen.shortcut_dialog_img_coner));
            return drawable;
        }
    }
}
