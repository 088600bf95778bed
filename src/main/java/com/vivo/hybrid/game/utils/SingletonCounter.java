package com.vivo.hybrid.game.utils;

/**
 * 计数器（饿汉式单例）
 */
public class SingletonCounter {

    // 饿汉式单例实例（类加载阶段即初始化）
    private static final SingletonCounter instance = new SingletonCounter();

    private int count = 0;

    private int total = 0;

    /**
     * 静态初始化方法，用于强制触发类加载。
     *
     * <p>调用 {@code SingletonCounter.init()} 时可确保实例被加载到 JVM 中。</p>
     */
    public static void init() {
    }

    /**
     * 私有构造函数，防止外部实例化。
     */
    private SingletonCounter() {
    }
}
