package org.brivirel.webviewapp.component.edit.customkeyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/** The on-screen keyboard the page's number, digit and id-card fields type with. */
public class CustomKeyboardView extends KeyboardView {

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Closes any key popup and stops telling the listener of keys. */
    public void destroy() {
        closing();
        setOnKeyboardActionListener(null);
    }
}
