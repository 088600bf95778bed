package org.brivirel.webviewapp.info;

/** WebAppInfo under the name the web-view runtime's pages, navigator and threads use. */
public class AppInfo2 extends WebAppInfo {
}
