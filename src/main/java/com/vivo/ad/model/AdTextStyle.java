/*
 * Holds an ad's text strings and three font sizes. Each font-size setter clamps its argument into
 * a fixed range instead of rejecting it. Until a setter runs, a size reads as Java's default 0 and
 * each string reads as null.
 */
package com.vivo.ad.model;

public class AdTextStyle {
    private int primaryFontSize;
    private int secondaryFontSize;
    private int tertiaryFontSize;
    private String title;
    private String subtitle;
    private String source;
    private String author;

    public AdTextStyle() {
    }

    public int getPrimaryFontSize() {
        return primaryFontSize;
    }

    public int getSecondaryFontSize() {
        return secondaryFontSize;
    }

    /**
     * Keeps the size within 18 to 20: 16 is stored as 18, 25 as 20, and 19 is kept unchanged.
     */
    public void setTertiaryFontSize(int tertiaryFontSize) {
        if (tertiaryFontSize < 18) {
            this.tertiaryFontSize = 18;
        } else if (tertiaryFontSize > 20) {
            this.tertiaryFontSize = 20;
        } else {
            this.tertiaryFontSize = tertiaryFontSize;
        }
    }

    public int getTertiaryFontSize() {
        return tertiaryFontSize;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getAuthor() {
        return author;
    }

    public String getSource() {
        return source;
    }

    /**
     * Keeps the size within 24 to 30: 10 is stored as 24, 32 as 30, and 27 is kept unchanged.
     */
    public void setPrimaryFontSize(int primaryFontSize) {
        if (primaryFontSize < 24) {
            this.primaryFontSize = 24;
        } else if (primaryFontSize > 30) {
            this.primaryFontSize = 30;
        } else {
            this.primaryFontSize = primaryFontSize;
        }
    }

    /**
     * Keeps the size within 14 to 18: 12 is stored as 14, 20 as 18, and 16 is kept unchanged.
     */
    public void setSecondaryFontSize(int secondaryFontSize) {
        if (secondaryFontSize < 14) {
            this.secondaryFontSize = 14;
        } else if (secondaryFontSize > 18) {
            this.secondaryFontSize = 18;
        } else {
            this.secondaryFontSize = secondaryFontSize;
        }
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

}
