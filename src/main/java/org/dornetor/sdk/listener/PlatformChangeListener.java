package org.dornetor.sdk.listener;

/**
 * 平台改变消息通知
 */
public interface PlatformChangeListener {
  /**
   * 平台版本信息更新
   */
  void onPlatformChanged();
}
