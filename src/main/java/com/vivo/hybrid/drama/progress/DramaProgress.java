/*
 * Tracks a mutable progress count against a total fixed at construction, plus an optional title
 * that can be set later.
 */
package com.vivo.hybrid.drama.progress;

public class DramaProgress {
    private int progress;
    private int total;
    private String title;

    public DramaProgress(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
