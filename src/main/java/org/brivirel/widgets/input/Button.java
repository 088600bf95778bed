package org.brivirel.widgets.input;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import org.brivirel.component.Component;
import org.brivirel.component.Container;
import org.brivirel.component.constants.Attributes;
import org.brivirel.component.view.b.ClickGesture;
import org.brivirel.runtime.HapEngine;
import org.brivirel.widgets.view.text.TextLayoutView;

/**
 * The button component: a centred text whose taps are its "click" event (through the gesture of
 * its host view), with the page's text (value/content), color and font size.
 */
public class Button extends Component {
    private static final String DEFAULT_FONT_SIZE = "37.5px";
    private static final String DEFAULT_COLOR = "#de000000";

    private String text = "";

    public Button(HapEngine hapEngine, Context context, Container parent, int ref,
            org.brivirel.component.c.ComponentCallback callback, Map<String, Object> savedState) {
        super(hapEngine, context, parent, ref, callback, savedState);
    }

    @Override
    protected View createViewImpl() {
        return createButtonView();
    }

    /** Creates the host view: the text, its default style (applyDefaultStyle(TextView)) and its tap gesture. */
    protected TextView createButtonView() {
        final TextLayoutView view = new TextLayoutView(mContext);
        view.setComponent(this);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        applyDefaultStyle(view);
        view.setGesture(new ClickGesture(this));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view.getGesture() != null) {
                    view.getGesture().onTap();
                }
            }
        });
        return view;
    }

    /** The default font size and color of the button's text. */
    protected void applyDefaultStyle(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                Attributes.getFontSize(mHapEngine, getPage(), DEFAULT_FONT_SIZE, this));
        textView.setTextColor(org.brivirel.common.utils.ColorHelper.toColor(DEFAULT_COLOR, Color.BLACK));
    }

    @Override
    protected boolean setAttribute(String attribute, Object value) {
        switch (attribute) {
            case "value":
            case "content":
                setText(Attributes.getString(value, ""));
                return true;
            case "color":
                if (hostView instanceof TextView) {
                    ((TextView) hostView).setTextColor(org.brivirel.common.utils.ColorHelper.toColor(
                            Attributes.getString(value, DEFAULT_COLOR), Color.BLACK));
                }
                return true;
            case "fontSize":
                int defaultSize = Attributes.getFontSize(mHapEngine, getPage(), DEFAULT_FONT_SIZE, this);
                setFontSize(Attributes.getFontSize(mHapEngine, getPage(), Attributes.getString(value, DEFAULT_FONT_SIZE),
                        defaultSize, this));
                return true;
            default:
                return super.setAttribute(attribute, value);
        }
    }

    /** Sets the font size in pixels. */
    public void setFontSize(int fontSizePx) {
        if (fontSizePx > 0 && hostView instanceof TextView) {
            ((TextView) hostView).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizePx);
        }
    }

    /** Sets the text shown. */
    public void setText(String value) {
        text = value == null ? "" : value;
        if (hostView instanceof TextView) {
            ((TextView) hostView).setText(text);
        }
    }

    /** The text color now shown, as "#aarrggbb"; the default before the view exists. */
    public String getTextColor() {
        if (hostView instanceof TextView) {
            return org.brivirel.common.utils.ColorHelper.colorToString(((TextView) hostView).getCurrentTextColor());
        }
        return DEFAULT_COLOR;
    }
}
