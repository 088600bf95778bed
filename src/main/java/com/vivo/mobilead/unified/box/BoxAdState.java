/*
 * Holds one AdItem2 together with a mutable shown flag and count; this is the object passed to
 * BoxAdStateListener.
 */
package com.vivo.mobilead.unified.box;

import com.vivo.ad.model.AdItem2;

public class BoxAdState {
    private boolean shown = false;
    private int count = 0;
    /**
     * Set only by the constructor; shown and count start as false and 0.
     */
    private AdItem2 adModel;

    public BoxAdState(AdItem2 adItem)
    {
        adModel = adItem;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }


    public boolean isShown() {
        return shown;
    }


    public AdItem2 getAdModel() {
        return adModel;
    }
}
