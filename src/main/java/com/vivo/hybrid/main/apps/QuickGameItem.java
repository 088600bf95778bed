/*
 * Marks an AppItem as a quick game: isQuickGame() returns true, so the JSON writers store appType
 * 3 and the readers rebuild this class.
 */
package com.vivo.hybrid.main.apps;

public class QuickGameItem extends AppItem {

    private QuickGameItem(String packageName, String initialTitle) {
        super(packageName, initialTitle);
    }

    @Override
    public boolean isQuickGame() { return true; }
    static QuickGameItem createQuickGameItem(String packageName, String initialTitle) {
        return new QuickGameItem(packageName, initialTitle);
    }
}
