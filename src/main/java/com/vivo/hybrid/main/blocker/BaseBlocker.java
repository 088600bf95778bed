package com.vivo.hybrid.main.blocker;

import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.dispatch.StartUpOptions;
import com.vivo.hybrid.main.processor.LaunchProcessor;

/**
 * <p>
 * 该类的主要职责是对外暴露 process(LaunchChain chain, StartUpOptions options) 接口
 * </p>
 */
public abstract class BaseBlocker implements LaunchProcessor {
    /**
     * Final so every subclass keeps this check: an interceptType of 4 skips the blocker before
     * shouldIntercept or doIntercept ever runs.
     */
    @Override
    public final int process(LaunchChain chain, StartUpOptions options) {
        // interceptType 为 4 时跳过本拦截器
        if (options.getStatInfo().interceptType == 4) {
            return chain.skipInCallback(options);
        } else {
            // 判断是否需要拦截
            if (!shouldIntercept(options)) {
                // No interception needed, so the chain continues without calling doIntercept.
                return chain.resume(options);
            }
            // 处理拦截
            return doIntercept(chain, options);
        }
    }

    /**
     * 子类使用该方法判断是否需要拦截
     * @param options requestInfo
     * @return true，表示需要拦截
     */
    public abstract boolean shouldIntercept(StartUpOptions options);

    /**
     * 子类决定拦截后的逻辑
     * @param chain lauch progress chain
     * @param options requestInfo
     * @return 拦截成功的返回码
     */
    public abstract int doIntercept(LaunchChain chain, StartUpOptions options);
}
