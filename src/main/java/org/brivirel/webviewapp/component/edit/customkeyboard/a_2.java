package org.brivirel.webviewapp.component.edit.customkeyboard;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.EditText;

/** The CustomKeyboardManager singleton under the names the web-app activity manager calls. */
public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(Activity activity) {
        CustomKeyboardManager.getInstance().bindActivity(activity);
    }

    /** Told when the custom keyboard is shown (with the field and its height) and hidden. */
    public interface b_2 {
        void a(EditText focusView, int keyboardHeight);

        void a();
    }

    public void a(final b_2 listener) {
        CustomKeyboardManager.getInstance().setStateListener(
                listener == null ? null : new CustomKeyboardManager.KeyboardStateListener() {
                    @Override
                    public void onShown(EditText editText, int realKeyHeight) {
                        listener.a(editText, realKeyHeight);
                    }

                    @Override
                    public void onHidden() {
                        listener.a();
                    }
                });
    }

    public void b() {
        CustomKeyboardManager.getInstance().release();
    }

    public boolean c() {
        return CustomKeyboardManager.getInstance().isShowing();
    }

    public boolean a(MotionEvent event) {
        return CustomKeyboardManager.getInstance().dismissOnTouchOutside(event);
    }

    public void d() {
        CustomKeyboardManager.getInstance().hide();
    }
}
