/*
 * Exposes page actions to web content: starting and stopping pull-down refresh, and setting the
 * refresh header's text style and background color. handleAction dispatches on the action name to
 * one private method per action. Each method takes the host from the request, looks up the page
 * manager and reports SUCCESS or ERROR through the request's callback. Work that touches views is
 * posted to the activity's UI thread, so the callback usually fires after handleAction has
 * returned.
 */
package org.brivirel.webviewfeature.page;

import android.graphics.Color;
import android.util.Log;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebAppHost;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewapp.extentions.Extension2;
import org.brivirel.webviewapp.extentions.Extensions;
import org.brivirel.webviewapp.extentions.Parameter;
import org.brivirel.webviewapp.page.WebPageManager;
import org.brivirel.webviewapp.view.PageView;
import org.brivirel.webviewapp.view.RefreshHeaderView;
import org.json.JSONException;

@Extensions(
        value = {
                @Extension2(name = "startPullDownRefresh"),
                @Extension2(name = "stopPullDownRefresh"),
                @Extension2(
                        name = "setBackgroundTextStyle",
                        results = @Parameter(name = "textStyle", values = {"dark", "light"})),
                @Extension2(name = "setBackgroundColor", results = @Parameter(name = "backgroundColor"))})
public class PageExtension extends WebFeatureExtension {

    private final String defaultTextStyle = "light";
    // Style codes passed to RefreshHeaderView.setStyle; any textStyle other than exactly "light"
    // maps to darkStyle.
    private int darkStyle = 0;
    private int lightStyle = 1;

    // Each known action answers only later, through the request callback (null here). An unknown
    // action returns ERROR and never calls the callback.
    @Override
    protected Response2 handleAction(Request2 request) throws JSONException {

        String action = request.getAction();
        if (action.equals("startPullDownRefresh")) {
            Log.i("PageExtension", "action:startPullDownRefresh");
            invokeStartPullDownRefresh(request);
        } else if (action.equals("stopPullDownRefresh")) {
            Log.i("PageExtension", "action:stopPullDownRefresh");
            invokeStopPullDownRefresh(request);
        } else if (action.equals("setBackgroundTextStyle")) {
            Log.i("PageExtension", "action:setBackgroundTextStyle");
            applyBackgroundTextStyle(request);
        } else if (action.equals("setBackgroundColor")) {
            Log.i("PageExtension", "action:setBackgroundColor");
            applyBackgroundColor(request);
        } else {
            Log.i("PageExtension", "action not supported.");
            return Response2.ERROR;
        }

        return null;
    }

    // The page manager is looked up inside the UI-thread runnable, so even its null check and
    // ERROR reply run on the UI thread. The boolean from startPullDownRefresh decides between
    // SUCCESS and ERROR.
    private void invokeStartPullDownRefresh(final Request2 request) {
        final WebAppHost host = (WebAppHost) request.getNativeInterface();
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebPageManager pageManager = host.getPageManager();
                if (pageManager == null) {
                    Log.e("PageExtension", "page Manager is null.");
                    request.getCallback().callback(Response2.ERROR);
                    return;
                }
                if (pageManager.startPullDownRefresh()) {
                    Log.i("PageExtension", "invokeStartPulldownRefresh successfully");
                    request.getCallback().callback(Response2.SUCCESS);
                } else {
                    Log.i("PageExtension", "invokeStartPulldownRefresh fail");
                    request.getCallback().callback(Response2.ERROR);
                }
            }
        });
    }

    // Mirrors invokeStartPullDownRefresh, with stopPullDownRefresh's boolean deciding the reply.
    private void invokeStopPullDownRefresh(final Request2 request) {
        final WebAppHost host = (WebAppHost) request.getNativeInterface();
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebPageManager pageManager = host.getPageManager();
                if (pageManager == null) {
                    Log.e("PageExtension", "page Manager is null.");
                    request.getCallback().callback(Response2.ERROR);
                    return;
                }
                if (pageManager.stopPullDownRefresh()) {
                    Log.i("PageExtension", "invokeStopPulldownRefresh successfully");
                    request.getCallback().callback(Response2.SUCCESS);
                } else {
                    Log.i("PageExtension", "invokeStopPulldownRefresh fail");
                    request.getCallback().callback(Response2.ERROR);
                }
            }
        });
    }

    private void applyBackgroundTextStyle(final Request2 request) throws JSONException {
        // optString yields an empty string when textStyle is absent, and that value falls to the
        // dark branch below.
        final String textStyle = request.getJSONParams().optString("textStyle");

        final WebAppHost host = (WebAppHost) request.getNativeInterface();
        // Unlike the refresh actions, the page manager and top page view are read on the calling
        // thread, so these ERROR replies come from that thread; only the header change is posted
        // to the UI thread.
        WebPageManager pageManager = host.getPageManager();
        if (pageManager == null) {
            Log.e("PageExtension", "page Manager is null.");
            request.getCallback().callback(Response2.ERROR);
            return;
        }
        // A null top page gets ERROR at once, and nothing is posted to the UI thread.
        final PageView pageView = pageManager.getTopPageView();
        if (pageView != null) {
            Log.i("PageExtension", "currentPageView is not null");
            host.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The header is cast to RefreshHeaderView, and a page with no header gets
                    // ERROR.
                    RefreshHeaderView refreshHeader = (RefreshHeaderView) pageView
                            .getRefreshLayout().getRefreshHeader();
                    if (refreshHeader != null) {
                        // The comparison is case-sensitive: "light" gives lightStyle (1), while
                        // "dark", "Light" or a missing value all give darkStyle (0).
                        if (textStyle.equals("light")) {
                            Log.i("PageExtension", "mode light");
                            refreshHeader.setStyle(lightStyle);
                        } else {
                            Log.i("PageExtension", "mode dark");
                            refreshHeader.setStyle(darkStyle);
                        }
                        request.getCallback().callback(Response2.SUCCESS);
                    } else {
                        request.getCallback().callback(Response2.ERROR);
                    }
                }
            });
        } else {
            Log.i("PageExtension", "currentPageView is null");
            request.getCallback().callback(Response2.ERROR);
        }
    }

    // Follows the same lookup path as applyBackgroundTextStyle; the color string is parsed only
    // later, inside the UI-thread runnable.
    private void applyBackgroundColor(final Request2 request) throws JSONException {
        String backgroundColor = request.getJSONParams().optString("backgroundColor");
        final WebAppHost host = (WebAppHost) request.getNativeInterface();
        WebPageManager pageManager = host.getPageManager();
        if (pageManager == null) {
            Log.e("PageExtension", "page Manager is null.");
            request.getCallback().callback(Response2.ERROR);
            return;
        }
        final PageView pageView = pageManager.getTopPageView();
        if (pageView != null) {
            Log.i("PageExtension", "currentPageView is not null");
            host.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RefreshHeaderView refreshHeader = (RefreshHeaderView) pageView
                            .getRefreshLayout().getRefreshHeader();
                    if (refreshHeader != null) {
                        try {
                            // Color.parseColor accepts forms like "#RRGGBB", "#AARRGGBB" or a
                            // color name; a malformed value such as "#12" throws
                            // IllegalArgumentException, which sends ERROR and skips the SUCCESS
                            // reply.
                            refreshHeader.setBackgroundColor(Color.parseColor(backgroundColor));
                        } catch (IllegalArgumentException e) {
                            Log.e("PageExtension", "invalid backgroundColor: " + backgroundColor);
                            request.getCallback().callback(Response2.ERROR);
                            return;
                        }
                        request.getCallback().callback(Response2.SUCCESS);
                    } else {
                        request.getCallback().callback(Response2.ERROR);
                    }
                }
            });
        } else {
            Log.i("PageExtension", "currentPageView is null");
            request.getCallback().callback(Response2.ERROR);
        }
    }

    @Override
    public String getFeatureName() {
        return "system.page";
    }
}
