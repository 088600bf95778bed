/*
 * Keeps a small number of pre-opened connections per registered host through the video proxy cache
 * manager, and skips hosts whose negotiated protocol is not http/1.1. addHost records a schema and
 * host and asks for a top-up at once. init starts a dedicated handler thread and subscribes to
 * connection-pool changes, and each change triggers a top-up for registered hosts below the
 * target. Top-up requests travel as messages to PreConnectHandler, which subtracts connections
 * already in flight and runs each remaining preconnect on the shared task thread. Requests made
 * before init, or on an instance whose init body did not run, are dropped because the handler is
 * still null.
 */
package com.vivo.playengine.engine.util;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.playengine.engine.util.base.BBKLog;
import com.vivo.playengine.engine.util.base.ThreadUtils;
import com.vivo.playengine.model.PlayContext;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 为加入的Host维持预连接，协议不是http/1.1的Host会被过滤，不再预连接
 */
public class PreConnectionManger {
    private static final String TAG = "PreConnectionManger";

    private static final String HTTP_1_1_VERSION = "http/1.1";
    /**
     * Origin tags for a request, carried through to the handler only for logging: FROM_INIT comes
     * from addHost and FROM_CONN_POLL from the pool listener.
     */
    private static final int FROM_INIT = 0x1;
    private static final int FROM_CONN_POLL = 0x2;

    /*预连接数*/
    private static final int COUNT_OF_PRE_CONNECT = 2;
    private static PreConnectionManger sPreConnectionManger;
    /**
     * This flag is static, so the body of init runs once per process rather than once per
     * instance; a second instance from create() keeps a null handler and drops every request.
     */
    private static boolean isInit = false;

    /**
     * Fixed at true, so every ENABLE guard below passes; setting it false turns notifyProtocal,
     * addHost and init into no-ops.
     */
    private static final boolean ENABLE = true;

    /**
     * Set by init and read by each preconnect task to reach the proxy cache manager; it is null
     * until init runs.
     */
    private PlayContext ctx;
    /*预连接创建的Looper*/
    private PreConnectHandler mPreConnectNewHandler;
    /*需要预连接的Host*/
    private Set<PreconnectEntity> mPreConnetHosts;
    /*不做预连接的Host，协议不是http/1.1时自动添加*/
    private Set<String> mFilterHosts;

    /**
     * Both sets are copy-on-write, so the pool listener can iterate them on the task thread while
     * other calls add to them without locking.
     */
    private PreConnectionManger() {
        this.mPreConnetHosts = new CopyOnWriteArraySet<>();
        this.mFilterHosts = new CopyOnWriteArraySet<>();
    }

    /**
     * 黑名单
     *
     * @param host
     */
    private void addFilterHost(String host) {
        // The contains check only keeps the log line from repeating; the set itself already
        // ignores duplicates.
        if (mFilterHosts.contains(host)) {
            return;
        }
        BBKLog.d(TAG, "add filter host:" + host);
        mFilterHosts.add(host);
    }

    /**
     * 初始化
     *
     * @return
     */
    public static PreConnectionManger create() {
        // Returns a new instance on each call, and that instance opens no connection until init
        // has run.
        return new PreConnectionManger();
    }

    /**
     * 协议不是http/1.1时，把url的Host加入过滤名单
     *
     * @param pcm
     * @param url
     * @param protocol
     */
    @SuppressWarnings("ConstantConditions")
    public static void notifyProtocal(PreConnectionManger pcm, String url, String protocol) {
        if (!ENABLE) {
            return;
        }
        // An empty url or protocol, a null manager, or a url not starting with http (which also
        // admits https) leaves the filter unchanged.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(protocol)) {
            return;
        } else if (pcm == null) {
            return;
        } else if (!url.startsWith("http")) {
            return;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }
        // Any protocol string other than exactly http/1.1 filters the host, e.g. h2 adds it; the
        // comparison is case-sensitive, so HTTP/1.1 would filter too.
        if (!protocol.equals(HTTP_1_1_VERSION)) {
            pcm.addFilterHost(host);
        }
    }

    /**
     * 按空闲连接数补足预连接
     *
     * @param schema
     * @param host
     * @param idleCount
     */
    private void preConnectByIdleCount(String schema, String host, int idleCount, @FROM int from) {
        if (!ENABLE) {
            return;
        }
        // Filtered hosts stay registered in mPreConnetHosts, but every later top-up for them stops
        // here.
        if (mFilterHosts.contains(host)) {//在过滤的Host里面
            BBKLog.d(TAG, "filter host :" + host);
            return;
        }
        // The requested count is the target minus idle connections, e.g. idle 1 asks for 2 - 1 =
        // 1, and addHost passes 0 to ask for 2.
        sendPreconnectMsg(schema, host, PreConnectionManger.COUNT_OF_PRE_CONNECT - idleCount, from);
    }

    private void sendPreconnectMsg(String schema, String host, int count, @FROM int from) {
        // Read once into a local so the null check and the send use the same reference.
        PreConnectHandler preConnectHandler = mPreConnectNewHandler;
        if (preConnectHandler == null) {
            return;
        }
        preConnectHandler.sendMessage(schema, host, count, from);
    }

    public void addHost(String schema, String host) {
        if (!ENABLE) {
            return;
        }

        if (TextUtils.isEmpty(schema) || TextUtils.isEmpty(host)) {
            return;
        }
        PreconnectEntity entity = new PreconnectEntity(schema, host);
        // PreconnectEntity equality compares host only, so a second call with the same host and
        // another schema is ignored.
        if (mPreConnetHosts.contains(entity)) {
            return;
        }
        mPreConnetHosts.add(new PreconnectEntity(schema, host));
        preConnectByIdleCount(schema, host, 0, FROM_INIT);//第一次调用会从本Host的链接池中的链接为0开始
    }

    /**
     * 创建预连接线程，并监听连接池的变化（只执行一次）
     */
    public void init(PlayContext ctx) {
        if (!ENABLE) {
            return;
        }
        if (isInit) {
            return;
        } else {
            this.ctx = ctx;
            isInit = true;
            if (mPreConnectNewHandler == null) {
                HandlerThread thread = new HandlerThread("PreConnect Thread");
                // The thread must be started before getLooper, which returns null for a thread
                // that is not yet alive.
                thread.start();
                mPreConnectNewHandler = new PreConnectHandler(thread.getLooper());
            }
            // Hosts seeded into the filter set are never pre-connected; the second group is added
            // only when ctx.isEnableH2() is true.
            mFilterHosts.add("papi.funshion.com");
            if (ctx.isEnableH2()) {
                mFilterHosts.add("s2-10739.ssscdn.com");
                mFilterHosts.add("cdcn01videostatic.kaixinkan.com.cn");
                mFilterHosts.add("cdcn02videostatic.kaixinkan.com.cn");
                mFilterHosts.add("cdcn09videostatic.kaixinkan.com.cn");
                mFilterHosts.add("videocodecstatic.kaixinkan.com.cn");
            }
            // The listener moves to the task thread before scanning; each value in the map is read
            // per host and passed on as that host's idle count.
            ctx.getVideoProxyCacheManager().addConnectionListener((map) -> ThreadUtils.getTaskThread().execute(() -> {
                // A null or empty map skips every host, whereas a host absent from a non-empty map
                // is treated as having 0.
                if (map == null || map.size() == 0) {
                    return;
                }
                //从连接池中计算需要的
                for (PreconnectEntity entity : mPreConnetHosts) {
                    String host = entity.host;
                    String schema = entity.schema;
                    Integer integer = map.get(host);
                    if (integer == null) {
                        integer = 0;
                    }
                    if (TextUtils.isEmpty(host) || TextUtils.isEmpty(schema)) {//error data
                        continue;
                    }
                    // Only counts 0 and 1 reach the top-up; 2 or more already meet the target, and
                    // negative values are ignored.
                    if (integer < 0 || integer >= COUNT_OF_PRE_CONNECT) {
                        continue;
                    }
                    preConnectByIdleCount(schema, host, integer, FROM_CONN_POLL);
                }
            }));
        }
    }

    /**
     * 实现预连接算法的线程
     */
    private class PreConnectHandler extends Handler {
        /**
         * In-flight preconnect count per host, written by the handler thread and by the
         * task-thread workers, hence the concurrent map and atomic counters.
         */
        private Map<String, AtomicInteger> mHostConnecting = new ConcurrentHashMap<>();

        public PreConnectHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message carries a PreconnectEntity built by sendMessage below; the what code
            // is not checked.
            super.handleMessage(msg);
            PreconnectEntity entity = (PreconnectEntity) msg.obj;
            computeAndPreConnect(entity);
        }

        private void computeAndPreConnect(PreconnectEntity entity) {
            // The counter is created on the handler thread before any task for this host is
            // queued, so the lookup inside preconnect finds it.
            AtomicInteger atomicInteger = mHostConnecting.get(entity.host);
            if (atomicInteger == null) {
                atomicInteger = new AtomicInteger(0);
                mHostConnecting.put(entity.host, atomicInteger);
            }
            /*计算连接数*/
            int wantToConnect = entity.count - atomicInteger.get();//计算我比潜在的想要的预连接还要多
            // Example: a request for 2 while 1 is still in flight starts 1 more; with 2 or more in
            // flight nothing starts.
            if (wantToConnect > 0) {
                BBKLog.d(TAG, "want to connect count : %d, host: %s,from: %d",
                        wantToConnect, entity.host, entity.from);
                /*发起call*/
                for (int i = 0; i < wantToConnect; i++) {
                    preconnect(entity.schema, entity.host, entity.from);
                }
            }
        }

        /**
         * Runs on the task thread; the host counter is raised for the length of the proxy
         * preconnect call and lowered in finally, whether the call returned or threw.
         */
        void preconnect(final String schema, final String host, final int from) {
            ThreadUtils.getTaskThread().execute(() -> {
                AtomicInteger atomicInteger = null;
                try {
                    BBKLog.d(TAG, "before preconnect host: %s, from: %d", host, from);
                    atomicInteger = mHostConnecting.get(host);
                    atomicInteger.getAndAdd(1);
                    PreConnectionManger.this.ctx.getVideoProxyCacheManager().preconnect(schema, host);
                    BBKLog.d(TAG, "after preconnect host: %s success!", host);
                } catch (Exception e) {
                    BBKLog.d(TAG, "after preconnect host: %s failed!", host);
                    e.printStackTrace();
                } finally {
                    if (atomicInteger != null) {
                        atomicInteger.addAndGet(-1);
                    }
                }
            });
        }

        public void sendMessage(String schema, String host, int count, @FROM int from) {
            // The what code is 0, and the entity carries the count already reduced by idle
            // connections.
            sendMessage(obtainMessage(0, new PreconnectEntity(schema, host, count, from)));
        }
    }

    /**
     * Marker for the origin tags; it declares no allowed values, so nothing checks what is passed.
     */
    public @interface FROM {
    }

    /**
     * Serves two roles: the two-argument form is a registry entry in mPreConnetHosts with count
     * and from left at 0, and the four-argument form is a handler message payload.
     */
    private static class PreconnectEntity {
        String schema;
        String host;
        int count;
        @FROM
        int from;

        public PreconnectEntity(String schema, String host) {
            this.schema = schema;
            this.host = host;
        }

        public PreconnectEntity(String schema, String host, int count, @FROM int from) {
            this.schema = schema;
            this.host = host;
            this.count = count;
            this.from = from;
        }


        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PreconnectEntity)) {
                return false;
            }
            PreconnectEntity other = (PreconnectEntity) obj;
            // Equality ignores schema, count and from.
            return host.equals(other.host);
        }
    }
}
