package com.vivo.hybrid.ad.feed.loader;

import android.content.Context;

import com.vivo.hybrid.ad.feed.widget.Ad;
import com.vivo.hybrid.ad.feed.widget.position.PositionBase;

import java.util.Set;

import org.brivirel.bridge.HybridView;
import org.brivirel.component.Component;

/**
 * 负责管理信息流广告数据
 */
public interface FeedAdDataProvider {

    /**
     * 绑定WebView
     * @param hybridView WebView
     */
    void attachWebView(HybridView hybridView);

    /**
     * 组件销毁时调用
     * @param ref ad-item id
     * @param component ads-list component
     */
    void onComponentDestroy(String ref, Component component);


    /**
     * 根据广告id，获取封装的广告数据
     * @param adId 广告id
     * @return 广告数据对象
     */
    FeedAdData getAdData(String adId);


    /**
     * 注册可点击区域
     * @param context 上下文
     * @param adId ad-item id
     * @param ad ad-item component
     * @param iconAreas 可点击区域
     * @param installArea 安装按钮容器
     * @param videoArea 视频容器
     * @param logoArea logoView容器
     * @param animationArea 动画区域容器
     * @param textArea 文本区域容器
     * @param closePosition 关闭按钮位置
     * @param appInfoPosition app信息位置
     * @param privacyPosition privacy位置
     */
    void registerClickableAreas(Context context, String adId, Ad ad, Set<Component> iconAreas, Component installArea,
        Component videoArea, Component logoArea, Component animationArea, Component textArea, String closePosition, PositionBase appInfoPosition,
        PositionBase privacyPosition);

}
