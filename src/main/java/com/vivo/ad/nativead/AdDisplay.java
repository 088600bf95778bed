/*
 * Lifecycle contract for a displayable ad, with prepare, show, refresh and dismiss steps.
 */
package com.vivo.ad.nativead;

public interface AdDisplay {
    void dismiss();

    void prepare();

    void refresh();

    void show();
}
