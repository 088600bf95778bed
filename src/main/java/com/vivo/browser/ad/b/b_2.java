package com.vivo.browser.ad.b;

/**
 * One native ad of the browser's ad SDK: its texts and pictures, and the reports of its exposure
 * and clicks. No ad service is reachable here, so none is ever loaded.
 */
public class b_2 {
    private final String title;
    private final String description;
    private final String iconUrl;
    private final String imageUrl;
    private final int interactionType;

    public b_2(String title, String description, String iconUrl, String imageUrl, int interactionType) {
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.interactionType = interactionType;
    }

    /** title */
    public String a() {
        return title;
    }

    /** description */
    public String b() {
        return description;
    }

    /** icon url */
    public String c() {
        return iconUrl;
    }

    /** image url */
    public String d() {
        return imageUrl;
    }

    /** interaction type */
    public int e() {
        return interactionType;
    }

    /** exposure report: there is no ad service to report to (not supported) */
    public void f() {
    }

    /** click report at x, y: there is no ad service to report to (not supported) */
    public void a(int x, int y) {
    }
}
