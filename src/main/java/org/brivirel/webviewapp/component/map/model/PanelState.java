/*
 * Panel visibility flag plus optional ItemInfo, which keeps a title, subtitle and list of strings,
 * all set through plain setters.
 */
package org.brivirel.webviewapp.component.map.model;

import java.util.ArrayList;

public class PanelState {

    public boolean visible;
    public ItemInfo info;

    public PanelState() {
    }

    public void setInfo(ItemInfo info) {
        this.info = info;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public static class ItemInfo {

        public String title;
        public String subtitle;
        public ArrayList<String> items;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        /**
         * Stores the caller's list itself, so later changes to that list show here.
         */
        public void setItems(ArrayList<String> items) {
            this.items = items;
        }
    }
}
