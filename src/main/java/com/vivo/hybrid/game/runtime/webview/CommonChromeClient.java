/*
 * Serves the runtime's web pages as a chrome client. For file choosing, full-screen video and
 * geolocation prompts, it hands the request to mWebCallBack when that is a BaseWebCallBack and to
 * the parent otherwise. It also builds file Uris for captured images and asks for the camera
 * permission on newer Android versions.
 */
package com.vivo.hybrid.game.runtime.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.view.View;
import android.webkit.ValueCallback;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.vivo.ic.multiwebview.HtmlWebChromeClient;
import com.vivo.ic.webkit.GeolocationPermissions;
import com.vivo.ic.webkit.WebChromeClient;
import com.vivo.ic.webkit.WebView;

import java.io.File;

public class CommonChromeClient extends HtmlWebChromeClient {

    public CommonChromeClient(Context context) {
        super(context);
    }

    /**
     * From Android N a content Uri comes from FileProvider with this fixed authority, which must
     * match a provider declared in the manifest. Older versions use a plain file Uri.
     */
    @Override
    public Uri generateFileUri(File image) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(mContext, "com.vivo.hybrid", image);
        } else {
            return Uri.fromFile(image);
        }
    }

    /**
     * From Android M, a missing camera permission starts a request with code 1 and returns true.
     * The context is cast to Activity, so it must be one. With the permission granted it returns
     * false, and below M the parent decides.
     */
    @Override
    public boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.CAMERA},
                        1);
                return true;
            }
            return false;
        } else {
            return super.checkCameraPermission();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (mWebCallBack instanceof BaseWebCallBack) {
            ((BaseWebCallBack) mWebCallBack).onGeolocationPermissionsShowPrompt(origin, callback);
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }


    /**
     * Without a BaseWebCallBack, it installs a VM policy built from an empty builder, which
     * replaces the current one, and then uses the parent chooser.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if(mWebCallBack instanceof BaseWebCallBack){
            //通知app作出文件选择回调(app提供文件选择,作出回调)
            return ((BaseWebCallBack)mWebCallBack).onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }else{
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }


    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    /**
     * 全屏播放视频
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view,requestedOrientation,callback);
    }

    /**
     * 全屏播放视频
     */
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if(mWebCallBack instanceof BaseWebCallBack){
            ((BaseWebCallBack)mWebCallBack).onShowCustomView(view,callback);
        }else{
            super.onShowCustomView(view, callback);
        }
    }

    /**
     * 隐藏全屏视图
     */
    @Override
    public void onHideCustomView() {
        if(mWebCallBack instanceof BaseWebCallBack){
            ((BaseWebCallBack)mWebCallBack).onHideCustomView();
        }else{
            super.onHideCustomView();
        }
    }
}
