/*
 * A WebView that calls one optional listener after each draw, so callers can react once content
 * has been rendered.
 */
package com.vivo.wallet.pay.plugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PayWebView extends WebView {

    private OnDisplayListener displayListener;

    public PayWebView(Context context) {
        super(context);
    }

    public PayWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PayWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener runs after every draw pass, not only the first, so it may fire many times;
     * setting it to null stops the calls.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (displayListener != null) {
            displayListener.onDisplay();
        }
    }

    public void setOnDisplayListener(OnDisplayListener listener) {
        displayListener = listener;
    }

    public interface OnDisplayListener {
        void onDisplay();
    }
}
