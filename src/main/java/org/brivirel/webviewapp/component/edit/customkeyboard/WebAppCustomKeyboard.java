package org.brivirel.webviewapp.component.edit.customkeyboard;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.EditText;

/** The CustomKeyboardManager singleton as the web-app activity manager calls it. */
public class WebAppCustomKeyboard {

    private static final WebAppCustomKeyboard INSTANCE = new WebAppCustomKeyboard();

    public static WebAppCustomKeyboard getInstance() {
        return INSTANCE;
    }

    public void bindActivity(Activity activity) {
        CustomKeyboardManager.getInstance().bindActivity(activity);
    }

    /** Told when the custom keyboard is shown (with the field and its height) and hidden. */
    public interface StateListener {
        void onShown(EditText focusView, int keyboardHeight);

        void onHidden();
    }

    public void setStateListener(final StateListener listener) {
        CustomKeyboardManager.getInstance().setStateListener(
                listener == null ? null : new CustomKeyboardManager.KeyboardStateListener() {
                    @Override
                    public void onShown(EditText editText, int realKeyHeight) {
                        listener.onShown(editText, realKeyHeight);
                    }

                    @Override
                    public void onHidden() {
                        listener.onHidden();
                    }
                });
    }

    public void release() {
        CustomKeyboardManager.getInstance().release();
    }

    public boolean isShowing() {
        return CustomKeyboardManager.getInstance().isShowing();
    }

    public boolean dismissOnTouchOutside(MotionEvent event) {
        return CustomKeyboardManager.getInstance().dismissOnTouchOutside(event);
    }

    public void hide() {
        CustomKeyboardManager.getInstance().hide();
    }
}
