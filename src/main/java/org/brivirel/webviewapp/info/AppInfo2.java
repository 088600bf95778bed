package org.brivirel.webviewapp.info;

/** WebAppInfo under the name the web-view runtime's pages, navigator and threads use. */
public class AppInfo2 extends WebAppInfo {

    /** The address the app's entry page is served under (WebResourceHelper's server prefix). */
    public String getUrl() {
        String path = getEntryPagePath();
        if (path == null) {
            return null;
        }
        return "https://quickapp-server/" + (path.startsWith("/") ? path.substring(1) : path);
    }
}
