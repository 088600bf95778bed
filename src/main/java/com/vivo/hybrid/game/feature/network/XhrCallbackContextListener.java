/*
 * Adds the owner's object id and a way to clear its native request cache.
 */
package com.vivo.hybrid.game.feature.network;

/**
 * 提供接口给Xhr，用于CallbackContext注册、反注册、执行Callback回调，获取CallbackContext，以及删除Native的xhr缓存
 */
public interface XhrCallbackContextListener extends WebCallbackContextListener{
    public String getObjectId();
    public void onDeleteXhrCache();
}
