package com.vivo.mobilead.unified.exitpopups;

import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * 退出弹窗广告事件回调
 */
public interface UnifiedVivoExitPopUpsListener {
    /**
     * 广告数据加载成功，等待展示
     */
    void onAdLoaded(String event);

    /**
     * 广告失败
     * @param error 错误信息
     */
    void onAdFailed(String event, VivoAdError error);

    /**
     * 广告展示
     */
    void onAdShow();

    /**
     * 广告被点击
     * @param clickInfo 点击参数
     */
    void onAdClicked(ClickInfo clickInfo);

    /**
     * 点击了关闭按钮
     */
    void onCloseClicked();

    /**
     * 点击了退出按钮
     */
    void onExitClicked();

    /**
     * 弹出广告展示
     */
    void onPopShow();

    /**
     * 点击了 Hybrid 不感兴趣
     */
    void onHybridDislikeClicked();
}
