/*
 * Holds the style attributes of one TTML element and merges them with an ancestor's. Boolean-like
 * attributes use -1 for unset, 0 for off and 1 for on, and the colors carry separate has-flags, so
 * inherit can tell a deliberate value from a missing one and fill only the gaps. Setters return
 * this for chaining, and several of them assert that chainedStyle is still null.
 */
package com.vivo.ad.mobilead;

import com.google.android.exoplayer2.util.Assertions;

import android.text.Layout;

final class TtmlStyle {
    /**
     * -1 means unset. The constructor starts bold, italic, linethrough, underline and fontWeight
     * there, while fontSize starts at 0 and the strings and alignment start at null.
     */
    private int linethrough;
    private int underline;
    private int bold;
    private int italic;
    private int fontWeight;
    private int fontColor;
    private boolean hasFontColor;
    private String fontFamily;
    private float fontSize;
    private String rubyText;
    private Layout.Alignment textAlign;
    private TtmlStyle chainedStyle;
    private int backgroundColor;
    private boolean hasBackgroundColor;


    public TtmlStyle() {
        this.bold = -1;
        this.italic = -1;
        this.linethrough = -1;
        this.underline = -1;
        this.fontWeight = -1;
    }

    public TtmlStyle setLinethrough(boolean linethrough) {
        // checkState throws IllegalStateException when chainedStyle is non-null; the same guard
        // sits on the other boolean setters, setFontFamily and setFontColor.
        Assertions.checkState(this.chainedStyle == null);
        this.linethrough = linethrough ? 1 : 0;
        return this;
    }

    public TtmlStyle setUnderline(boolean underline) {
        Assertions.checkState(this.chainedStyle == null);
        this.underline = underline ? 1 : 0;
        return this;
    }

    public TtmlStyle setBold(boolean bold) {
        Assertions.checkState(this.chainedStyle == null);
        this.bold = bold ? 1 : 0;
        return this;
    }

    public TtmlStyle setItalic(boolean italic) {
        Assertions.checkState(this.chainedStyle == null);
        this.italic = italic ? 1 : 0;
        return this;
    }

    public int getFontWeight() {
        return this.fontWeight;
    }

    public String getRubyText() {
        return this.rubyText;
    }

    public int getStyleFlags() {
        // Returns -1 only when both flags are unset. Otherwise bit 1 is linethrough and bit 2 is
        // underline, so linethrough on with underline unset gives 1, underline alone gives 2, both
        // give 3, and both explicitly off give 0.
        return this.linethrough == -1 && this.underline == -1 ? -1 : (this.linethrough == 1 ? 1 : 0) | (this.underline == 1 ? 2 : 0);
    }

    public Layout.Alignment getTextAlign() {
        return this.textAlign;
    }

    public boolean hasBackgroundColorSet() {
        return this.hasBackgroundColor;
    }

    public boolean hasFontColorSet() {
        return this.hasFontColor;
    }

    public boolean isBold() {
        return this.bold == 1;
    }

    public boolean isItalic() {
        return this.italic == 1;
    }

    public TtmlStyle setFontFamily(String fontFamily) {
        Assertions.checkState(this.chainedStyle == null);
        this.fontFamily = fontFamily;
        return this;
    }

    public int getFontColor() {
        // Throws rather than returning a default, so callers check hasFontColorSet first;
        // getBackgroundColor works the same way.
        if (!this.hasFontColor) {
            throw new IllegalStateException("Font color has not been defined.");
        } else {
            return this.fontColor;
        }
    }

    public String getFontFamily() {
        return this.fontFamily;
    }

    public float getFontSize() {
        return this.fontSize;
    }

    public TtmlStyle setFontWeight(int fontWeight) {
        this.fontWeight = fontWeight;
        return this;
    }

    public int getBackgroundColor() {
        if (this.hasBackgroundColor) {
            return this.backgroundColor;
        } else {
            throw new IllegalStateException("Background color has not been defined.");
        }
    }

    public TtmlStyle setFontColor(int color) {
        Assertions.checkState(this.chainedStyle == null);
        this.fontColor = color;
        this.hasFontColor = true;
        return this;
    }

    public TtmlStyle setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        this.hasBackgroundColor = true;
        return this;
    }

    public TtmlStyle setRubyText(String rubyText) {
        this.rubyText = rubyText;
        return this;
    }

    public TtmlStyle inherit(TtmlStyle ancestor) {
        // Always passes true, so the background color is inherited as well.
        return this.inheritFrom(ancestor, true);
    }

    private TtmlStyle inheritFrom(TtmlStyle ancestor, boolean inheritBackground) {
        if(ancestor != null) {
            if(!this.hasFontColor && ancestor.hasFontColor) {
                // Goes through setFontColor, so the chainedStyle assertion also applies during
                // inheritance.
                this.setFontColor(ancestor.fontColor);
            }

            if(this.linethrough == -1) {
                this.linethrough = ancestor.linethrough;
            }

            if(this.underline == -1) {
                this.underline = ancestor.underline;
            }

            if(this.fontFamily == null) {
                this.fontFamily = ancestor.fontFamily;
            }

            if(this.bold == -1) {
                this.bold = ancestor.bold;
            }

            if(this.italic == -1) {
                this.italic = ancestor.italic;
            }

            if(this.textAlign == null) {
                this.textAlign = ancestor.textAlign;
            }

            // Font size is copied together with font weight, and only when weight is unset, so a
            // child that set its own weight keeps its own size even if it never set one; e.g. a
            // child with weight 700 and size 0 stays at 0.
            if(this.fontWeight == -1) {
                this.fontWeight = ancestor.fontWeight;
                this.fontSize=ancestor.fontSize;
            }

            if(inheritBackground && !this.hasBackgroundColor && ancestor.hasBackgroundColor) {
                this.setBackgroundColor(ancestor.backgroundColor);
            }
        }

        return this;
    }

    public TtmlStyle setTextAlign(Layout.Alignment textAlign) {
        this.textAlign = textAlign;
        return this;
    }

    public TtmlStyle setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return this;
    }
}
