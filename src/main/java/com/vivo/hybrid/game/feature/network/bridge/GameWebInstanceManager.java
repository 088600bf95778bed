package com.vivo.hybrid.game.feature.network.bridge;

import com.vivo.hybrid.game.bridge.Extension;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.JavaSerializeObject;
import com.vivo.hybrid.log.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class GameWebInstanceManager {
    private static final String TAG = "WebInstanceManager";
    protected static final String NATIVE_TYPE = "_nativeType";
    protected static final String NAME = "name";
    protected static final String INST_ID = "instId";

    /**
     * Holder defers creating the singleton until getInstance is first called, and class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static final GameWebInstanceManager instance = new GameWebInstanceManager();
    }

    private AtomicLong mIndex = new AtomicLong(0);

    private ConcurrentHashMap<Long, IInstance> mCacheInstanceHap = new ConcurrentHashMap<Long, IInstance>();

    private GameWebInstanceManager() {

    }

    /**
     * 获取 单例
     */
    public static GameWebInstanceManager getInstance() {
        return Holder.instance;
    }

    /**
     * 创建一个 instance 和 server端的 feature 对接
     *
     * @param instance 注意一定对应一个 feature
     * @return 返回 对应 server、client 端的 map 数据
     */
    public JavaSerializeObject createInstance(IInstance instance) {
        // Ids start at 1 and are never reused, so an id the client holds cannot point at a later
        // instance.
        long index = mIndex.incrementAndGet();
        // The id sent to the client is the same key stored in the map below.
        JavaSerializeObject result = createInstanceObject(instance.getFeatureName(), index);
        mCacheInstanceHap.put(index, instance);
        Logger.log(TAG,"create instance , current size is " + mCacheInstanceHap.size());
        return result;
    }

    /**
     * 根据 instId 来释放 对应的 instance
     * @param instId 在 createInstance 时创建
     */
    public void removeInstance(long instId) {
        // Unknown or already removed ids give null, so release runs at most once per instance.
        IInstance instance = mCacheInstanceHap.remove(instId);
        if (instance != null) {
            instance.release();
        }
        Logger.log(TAG,"remove instance , id is " + instId + ", current size is " + mCacheInstanceHap.size());
    }

    /**
     * 清除所有的 instance
     */
    public void clear() {
        Logger.log(TAG,"clear instances , current size is " + mCacheInstanceHap.size());
        // An entry removed concurrently makes remove return null, hence the check.
        for (long id : mCacheInstanceHap.keySet()) {
            IInstance item = mCacheInstanceHap.remove(id);
            if (item != null) {
                item.release();
            }
        }
    }

    /**
     * 根据 instanceId 获取 对应的 instance
     */
    public IInstance getInstance(long instanceId) {
        return mCacheInstanceHap.get(instanceId);
    }

    /**
     * 一般用来统计 已经创建的 实例
     */
    public int getInstanceCount() {
        return mCacheInstanceHap.size();
    }

    /**
     * 创建 和对端 feature 母体对接的 js 对象
     *
     * @param featureName feature name
     * @param instId 注意 这里的 instId 和 client 端是 一致的key
     * @return 返回 可用于 client 端交互参数
     */
    private JavaSerializeObject createInstanceObject(final String featureName, final long instId) {
        final JavaSerializeObject JavaSerializeObject = new JavaSerializeObject();
        JavaSerializeObject.put(NAME, featureName);
        JavaSerializeObject.put(INST_ID, instId);
        // The enum ordinal is what gets sent, so reordering Extension.NativeType changes the value
        // the client receives.
        JavaSerializeObject.put(NATIVE_TYPE, Extension.NativeType.INSTANCE.ordinal());
        return JavaSerializeObject;
    }

    public interface IInstance {
        /**
         * release resource
         */
        void release();

        /**
         * get feature name
         */
        String getFeatureName();

        static final String WEB_PROGRESS_SEPARATOR = "_";
    }

}
