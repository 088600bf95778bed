/*
 * Single-method callback that receives a BoxAdState.
 */
package com.vivo.mobilead.unified.box;

public interface BoxAdStateListener {

    public void onStateChanged(BoxAdState adState);
}
