/*
 * Check box on top of VCheckBox where every constructor, after the superclass has finished, runs
 * the same setup so each instance uses a fixed check background color instead of the system color.
 */
package com.vivo.hybrid.game.view.os;

import android.content.Context;
import android.util.AttributeSet;

import com.torviria.widget.selection.VCheckBox;
import com.vivo.hybrid.game.runtime.R;

public class GameOsCheckBox extends VCheckBox {

    public GameOsCheckBox(Context context) {
        super(context);
        initCheckBox();
    }

    public GameOsCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCheckBox();
    }

    public GameOsCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCheckBox();
    }

    public GameOsCheckBox(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
        initCheckBox();
    }

    public GameOsCheckBox(Context context, int themeRes) {
        super(context, themeRes);
        initCheckBox();
    }

    /**
     * Turns off following the system color and then sets the check background from the
     * text_color_FBC200 color resource; it runs after super, on a fully built widget.
     */
    private void initCheckBox() {
        setFollowSystemColor(false);
        setCheckBackgroundColor(getContext().getResources().getColor(R.color.text_color_FBC200));
        }
    }
