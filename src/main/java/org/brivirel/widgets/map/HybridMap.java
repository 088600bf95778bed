package org.brivirel.widgets.map;

/**
 * A map of a quick-app page, made by the map provider (MapProvider) for the page's host context and, on a
 * card, for the card's info.
 */
public class HybridMap {
    protected final org.brivirel.bridge.RunningApp hybridContext;
    protected final org.brivirel.component.c.ComponentCallback cardInfo;

    public HybridMap(org.brivirel.bridge.RunningApp hybridContext, org.brivirel.component.c.ComponentCallback cardInfo) {
        this.hybridContext = hybridContext;
        this.cardInfo = cardInfo;
    }
}
