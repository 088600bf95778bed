/*
 * Contract for one ad item handed to NativeAdExtListener. Beyond the fields NativeResponse also
 * exposes, it adds several image URLs with their dimensions, a material mode, download state and a
 * download listener. It also covers bidding notifications, view registration, and media start,
 * pause and destroy.
 */
package com.vivo.ad.nativead;

import android.graphics.Bitmap;
import android.view.View;

import com.vivo.ad.feedback.FeedBackView;
import com.vivo.ad.fiveelement.AppElement;
import com.vivo.ad.view.IActionView;
import com.vivo.ad.view.nativead.NativeVideoView;
import com.vivo.ad.view.nativead.VivoNativeAdContainer;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.unified.base.callback.MediaListener;

import java.util.List;

public interface NativeResponseExt {
    /**
     * MODE_UNKNOW is -1, outside the 1 to 6 range the other six constants cover, and the values do
     * not follow declaration order.
     */
    public static final int MODE_GROUP = 1;
    public static final int MODE_LARGE = 2;
    public static final int MODE_LARGE_VERTICAL = 6;
    public static final int MODE_SMALL = 3;
    public static final int MODE_UNKNOW = -1;
    public static final int MODE_VIDEO = 4;
    public static final int MODE_VIDEO_VERTICAL = 5;

    void bindCloseView(ClosePosition closePosition);

    void destroy();

    int getAPPStatus();

    IActionView getActionView();

    Bitmap getAdLogo();

    int getAdType();

    int getAppDownloadState();

    AppInfo getAppInfo();

    AppElement getAppMiitInfo();

    String getBtnText();

    String getDesc();

    String getIconUrl();

    /**
     * Returns a raw int array, and this interface fixes neither its length nor its order.
     */
    int[] getImgDimensions();

    List<String> getImgUrls();

    int getMaterialMode();

    int getPrice();

    String getPriceLevel();

    String getRequestId();

    String getTitle();

    boolean hasActionData();

    boolean isGifIconUrl();

    void pause();

    /**
     * The overloads differ only in the optional extras they bind: a FeedBackView, a
     * NativeVideoView with its MediaListener, or a list of filter views. Each overload takes the
     * container, a view list and a single view first.
     */
    void registerView(VivoNativeAdContainer vivoNativeAdContainer, List<View> list, View view);

    void registerView(VivoNativeAdContainer vivoNativeAdContainer, List<View> list, View view, FeedBackView feedBackView);

    void registerView(VivoNativeAdContainer vivoNativeAdContainer, List<View> list, View view, NativeVideoView nativeVideoView,
            MediaListener mediaListener);

    void registerView(VivoNativeAdContainer vivoNativeAdContainer, List<View> list, View view, NativeVideoView nativeVideoView,
            MediaListener mediaListener, FeedBackView feedBackView);

    void registerView(VivoNativeAdContainer vivoNativeAdContainer, List<View> list, View view, NativeVideoView nativeVideoView,
            MediaListener mediaListener, List<View> filterViews);

    void registerView(VivoNativeAdContainer vivoNativeAdContainer, List<View> list, View view, List<View> filterViews);

    void sendLossNotification(int i, int i2);

    void sendWinNotification(int price);

    void setDownloadListener(AppDownloadListener appDownloadListener);

    void start();
}
