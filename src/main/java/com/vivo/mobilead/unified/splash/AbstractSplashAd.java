package com.vivo.mobilead.unified.splash;

import android.content.Context;
import android.widget.LinearLayout;

import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.manager.RpkManager;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.UnifiedReleasable;

/**
 * 开屏广告的抽象类
 */
public abstract class AbstractSplashAd extends UnifiedReleasable {

    protected UnifiedVivoSplashListener adListener;
    protected LinearLayout container;

    /**
     * These are global RpkManager settings, so the most recently constructed ad's params win.
     */
    public AbstractSplashAd(Context context, AdParams adParams, UnifiedVivoSplashListener listener) {
        super(context, adParams);
        RpkManager.getInstance().setGameVerCode(adParams.getRpkGameVerCode());
        RpkManager.getInstance().setGamePkgName(adParams.getRpkGamePkgName());
        this.adListener = listener;
        this.container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void release() {
        super.release();
        if (container != null) {
            container.removeAllViews();
        }
    }

    /**
     * Defaults for subclasses without download info: -1 and null.
     */
    public int getAppDownloadState2(){
        return -1;
    }

    public AppInfo getAppInfo(){
        return null;
    }

    @Override
    protected long getTimeout() {
        // Clamps the fetch timeout to 3000..5000 ms. For example, 1000 becomes 3000, 4000 stays
        // 4000, and 8000 becomes 5000.
        return adParams.getFetchTimeout() < 3000 ? 3000 : (adParams.getFetchTimeout() > 5000 ? 5000 : adParams.getFetchTimeout());
    }

    @Override
    protected int getAdType() {
        return 2;
    }

    /**
     * 3-开屏
     *
     * @return 对应广告的position参数。
     */
    @Override
    protected String getPosition() {
        return "3";
    }


    /**
     * 展示广告。
     */
    public  void showAd(){

    }
}
