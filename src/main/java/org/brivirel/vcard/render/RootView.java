package org.brivirel.vcard.render;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.brivirel.vcard.bridge.CardHost;

/**
 * The view a card is drawn in. The host's card view extends it.
 */
public abstract class RootView extends FrameLayout {

    public RootView(Context context) {
        super(context);
    }

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract CardHost getHybridManager();

    /**
     * Loads the card page the url names.
     */
    public abstract void load(String url);
}
