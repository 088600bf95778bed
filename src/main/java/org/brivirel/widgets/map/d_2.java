package org.brivirel.widgets.map;

/**
 * A map of a quick-app page, made by the map provider (c_2) for the page's host context and, on a
 * card, for the card's info.
 */
public class d_2 {
    protected final org.brivirel.bridge.RunningApp hybridContext;
    protected final org.brivirel.component.c.b_2 cardInfo;

    public d_2(org.brivirel.bridge.RunningApp hybridContext, org.brivirel.component.c.b_2 cardInfo) {
        this.hybridContext = hybridContext;
        this.cardInfo = cardInfo;
    }
}
