/*
 * Creates a ViewKey with a fresh random UUID token and the given label, then triggers a refresh on
 * the view's hybrid manager.
 */
package org.brivirel.vcard.bridge;

import android.graphics.Bitmap;

import java.util.UUID;

public class HybridViewRefresher {
    public HybridViewRefresher() {
    }

    public void refreshHybridView(HybridView view, String label, Bitmap bitmap) {
        ViewKey key = new ViewKey();
        key.setToken(UUID.randomUUID().toString());
        key.setLabel(label);
        view.getHybridManager().refresh();
    }
}
