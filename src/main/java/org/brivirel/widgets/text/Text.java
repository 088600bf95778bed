package org.brivirel.widgets.text;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import java.util.Map;

import org.brivirel.component.Container;
import org.brivirel.component.constants.Attributes;
import org.brivirel.runtime.HapEngine;
import org.brivirel.widgets.view.text.TextLayoutView;

/** The text component: a line (or lines) of text in the page's font size and color. */
public class Text extends Container {
    private static final String DEFAULT_FONT_SIZE = "30px";
    private static final String DEFAULT_COLOR = "#8a000000";

    private String text = "";
    private int fontSize;
    private int color = Color.parseColor(DEFAULT_COLOR);
    private int lines = -1;

    public Text(HapEngine hapEngine, Context context, Container parent, int ref,
            org.brivirel.component.c.ComponentCallback callback, Map<String, Object> savedState) {
        super(hapEngine, context, parent, ref, callback, savedState);
        fontSize = Attributes.getFontSize(hapEngine, null, getDefaultFontSize(), this);
    }

    @Override
    protected View createViewImpl() {
        return createTextView();
    }

    /** Creates the text's host view. */
    protected TextLayoutView createTextView() {
        TextLayoutView view = new TextLayoutView(mContext);
        view.setComponent(this);
        view.setGravity(getTextGravity());
        return view;
    }

    /** Takes the default font size and color again, as the class (getDefaultFontSize(), getDefaultColor()) gives them. */
    protected void resetToDefaultStyle() {
        fontSize = Attributes.getFontSize(mHapEngine, getPage(), getDefaultFontSize(), this);
        color = org.brivirel.common.utils.ColorHelper.toColor(getDefaultColor(), Color.parseColor(DEFAULT_COLOR));
        applyStyle();
    }

    @Override
    public void afterCreateViewImpl() {
        applyStyle();
    }

    @Override
    protected boolean setAttribute(String attribute, Object value) {
        switch (attribute) {
            case "value":
            case "content":
                setText(Attributes.getString(value, ""));
                return true;
            case "fontSize":
                int defaultFontSize = Attributes.getFontSize(mHapEngine, getPage(), getDefaultFontSize(), this);
                setFontSize(Attributes.getFontSize(mHapEngine, getPage(), Attributes.getString(value, getDefaultFontSize()),
                        defaultFontSize, this));
                return true;
            case "color":
                setColor(Attributes.getString(value, getDefaultColor()));
                return true;
            case "lines":
                lines = Attributes.getInt(mHapEngine, value, -1);
                applyStyle();
                return true;
            default:
                return super.setAttribute(attribute, value);
        }
    }

    /** The gravity of the text in its view. */
    protected int getTextGravity() {
        return Gravity.CENTER_VERTICAL | Gravity.START;
    }

    /** The text shown. */
    public String getText() {
        return text;
    }

    /** The default font size. */
    protected String getDefaultFontSize() {
        return DEFAULT_FONT_SIZE;
    }

    /** The default color. */
    protected String getDefaultColor() {
        return DEFAULT_COLOR;
    }

    /** The font size in pixels. */
    public int getFontSize() {
        return fontSize;
    }

    /** Sets the font size in pixels. */
    public void setFontSize(int size) {
        fontSize = size;
        applyStyle();
    }

    /** Sets the text color; a color that does not parse keeps the default. */
    public void setColor(String colorValue) {
        color = org.brivirel.common.utils.ColorHelper.toColor(colorValue, Color.parseColor(DEFAULT_COLOR));
        applyStyle();
    }

    /** Sets the text shown. */
    public void setText(String value) {
        text = value == null ? "" : value;
        if (hostView instanceof TextLayoutView) {
            ((TextLayoutView) hostView).setText(text);
        }
    }

    private void applyStyle() {
        if (!(hostView instanceof TextLayoutView)) {
            return;
        }
        TextLayoutView view = (TextLayoutView) hostView;
        if (fontSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
        view.setTextColor(color);
        if (lines > 0) {
            view.setMaxLines(lines);
            view.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            view.setMaxLines(Integer.MAX_VALUE);
        }
        view.setText(text);
    }
}
