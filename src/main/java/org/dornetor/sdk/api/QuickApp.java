package org.dornetor.sdk.api;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import org.json.JSONObject;

/**
 * quickapp 对象接口
 */
public interface QuickApp {

    /**
     * 获取 quickapp 视图对象
     * @return 返回 quickapp 视图对象
     */
    View getView();

    /**
     * 监听 onBackPressed 事件
     * @return 返回事件消耗与否
     */
    boolean goBack();

    /**
     * 监听 onActivityResult 请求码
     * @param requestCode 请求码
     * @param resultCode 处理结果码
     * @param intent 数据对象
     */
    void onActivityResult(int requestCode, int resultCode, Intent intent);

    /**
     * 监听 onRequestPermissionsResult 事件
     * @param requestCode 请求码
     * @param permissions 权限名称
     * @param grantResults 权限申请结果
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * 监听 onConfigurationChanged 事件
     * @param configuration 配置对象
     */
    void onConfigurationChanged(Configuration configuration);

    /**
     * 监听 invoke 事件
     * @param params 参数
     * @return 返回执行结果
     */
    Object invoke(JSONObject params);

    /**
     * 判断某个方法是否存在
     * @param action 方法名
     * @return 返回是否存在
     */
    boolean isMethodExist(String action);

    /**
     * 销毁 quickapp 容器
     */
    void destroy();

    /**
     * quickapp 卸载回调方法
     * @param quickAppPackageName quickapp 包名
     */
    void onUninstall(String quickAppPackageName);

}
