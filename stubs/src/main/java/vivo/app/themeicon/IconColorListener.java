// Stand-in for vivo.app.themeicon.IconColorListener of the vendor framework: told when the icon
// colours change. No vendor theme service runs here, so it is never called.
package vivo.app.themeicon;

public interface IconColorListener {
    void onIconColorChanged(int colorMode, int iconBackColor, int iconForeColor, int iconMainColor,
            boolean iconIsBackColorBright, boolean iconIsMonoStyle);
}
