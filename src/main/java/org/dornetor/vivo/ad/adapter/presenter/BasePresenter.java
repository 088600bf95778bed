/*
 * Shared lifecycle for ad presenters. A constructor binds the event and stores the optional extra,
 * then calls the subclass's buildAdParams followed by createAdInstance, but only when both
 * activity and builder are non-null. Subclasses answer show callbacks through the null-tolerant
 * notify helpers and call release when destroyed.
 */
package org.dornetor.vivo.ad.adapter.presenter;

import android.app.Activity;

import org.dornetor.bridge.AdCallback;
import org.dornetor.bridge.ApiResult;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.ad.adapter.params.BaseParams;

public abstract class BasePresenter<T extends BaseParams> {
    /**
     * 广告位构建参数
     */
    protected BaseParams.Builder adParamsBuilder;

    protected Activity activity = null;

    // 额外参数（Banner中为布局属性）
    protected Object extraEvent;

    /**
     * 广告状态：0-初始，1-就绪，2-展示，3-隐藏，4-关闭，5-出错
     */
    protected int state = 0;

    /**
     * 标识该presenter是否已销毁
     */
    protected boolean destroyed = false;

    BasePresenter(Activity activity, BaseParams.Builder adParamsBuilder, Object event) {
        // The event is bound before initPresenter so that buildAdParams can already use it, as the
        // banner container does.
        bindEvent(event);
        initPresenter(activity, adParamsBuilder);
    }

    /**
     * 原子event事件
     * @param activity 依赖的activity
     * @param adParamsBuilder T的构建器
     * @param event 原子event
     * @param extraEvent 额外参数
     */
    BasePresenter(Activity activity, BaseParams.Builder adParamsBuilder, Object event, Object extraEvent) {
        bindEvent(event);
        // Stored before initPresenter for the same reason: the banner presenter reads its layout
        // from it in buildAdParams.
        this.extraEvent = extraEvent;
        initPresenter(activity, adParamsBuilder);
    }

    private void initPresenter(Activity activity, BaseParams.Builder adParamsBuilder) {
        if (activity == null) {
            SdkLogger.debug("BaseAdPresenter", "activity can not be null");
            // An early return leaves activity null and skips both hooks, so no params or ad object
            // exist; the banner's show and hide then return at once.
            return;
        }
        if (adParamsBuilder == null) {
            SdkLogger.debug("BaseAdPresenter", "adUnitId can not be null");
            return;
        }
        this.activity = activity;
        this.adParamsBuilder = adParamsBuilder;
        buildAdParams();    //构建广告参数
        createAdInstance();
    }

    protected abstract void bindEvent(Object iEvent);

    /**
     * 构建AdParams
     */
    protected abstract void buildAdParams();

    /**
     * 创建Ad
     */
    protected abstract void createAdInstance();

    protected void notifySuccess(AdCallback callback) {
        if (callback != null) {
            callback.onResult(ApiResult.SUCCESS);
        }
    }

    protected void notifyFailure(AdCallback callback) {
        if (callback != null) {
            callback.onResult(ApiResult.FAILURE);
        }
    }

    protected void release() {
        // After this, activity is null, which the banner presenter's show and hide treat like an
        // uninitialized presenter.
        activity = null;
        adParamsBuilder = null;
        extraEvent = null;
    }

}
