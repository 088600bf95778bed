package org.brivirel.vcard.render;

/**
 * The render actions of one page.
 */
public class PageActionBatch extends RenderActionBatch {
    public final int pageId;

    public PageActionBatch(int pageId) {
        this.pageId = pageId;
    }
}
