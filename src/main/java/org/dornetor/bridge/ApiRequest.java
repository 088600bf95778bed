package org.dornetor.bridge;

import org.brivirel.bridge.NativeInterface;
import org.brivirel.bridge.Request;
import org.brivirel.model.AppInfo;

/**
 * One call of a feature action, as org.brivirel.bridge.Request, under the names the features of
 * this bridge use: the app's directories and info, and the host of the pages it came from.
 */
public class ApiRequest extends Request {

    public AppDataPaths getAppDataPaths() {
        return new AppDataPaths(getApplicationContext().getContext(),
                getApplicationContext().getPackage());
    }

    public AppInfo getAppInfo() {
        return getApplicationContext().getAppInfo();
    }

    /** The host of the app's pages, which knows their activity. */
    public NativeInterface getPages() {
        return getNativeInterface();
    }

    public NativeInterface getContext() {
        return getNativeInterface();
    }
}
