/*
 * EditText that can hold a NativeComponent and, on every resize, passes the new and old width and
 * height to that component's adjustScroll when it is a TextArea; a null or other component gets
 * only the standard resize handling.
 */
package org.brivirel.webviewapp.component.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import org.brivirel.webviewapp.component.NativeComponent;
import org.brivirel.webviewapp.component.textarea.TextArea;

public class WebEditText extends EditText {

    private static final String TAG = WebEditText.class.getSimpleName();

    private NativeComponent mComponent;

    public NativeComponent getmComponent() {
        return mComponent;
    }

    public void setmComponent(NativeComponent mComponent) {
        this.mComponent = mComponent;
    }

    public WebEditText(Context context) {
        super(context);
    }

    public WebEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // super runs first so the view's own size handling is done before the text area adjusts
        // its scroll.
        super.onSizeChanged(w, h, oldw, oldh);
        if (mComponent instanceof TextArea) {
            ((TextArea) mComponent).adjustScroll(w, h, oldw, oldh);
        }
    }
}
