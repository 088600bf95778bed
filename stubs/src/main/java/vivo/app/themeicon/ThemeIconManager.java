// Stand-in for the system-colour members of vivo.app.themeicon.ThemeIconManager of the vendor
// framework, which com.vivo.framework.themeicon.ThemeIconManager builds on. No vendor theme service
// runs here: they answer "no system colour" (-1, as the callers' caches start) and take no listener.
package vivo.app.themeicon;

public class ThemeIconManager {

    public int getSystemColorMode() {
        return -1;
    }

    public int getSystemPrimaryColor() {
        return -1;
    }

    public int getSystemSecondaryColor() {
        return -1;
    }

    public boolean registerSystemColorChangeListener(SystemColorListener listener) {
        return false;
    }
}
