package org.brivirel.vcard.common.utils;

import android.content.Context;
import android.net.Uri;

import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.BaseRequestListener;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.card.sdk.utils.CardLogger;

/**
 * The card runtime's image pipeline (Fresco): set up once per process, its memory caches cleared
 * when the system trims memory, and the script threads told when an image they asked for is in
 * the disk cache.
 */
public class MemoryTrimHandler {

    private static final String TAG = "MemoryTrimHandler";

    /** A script thread that sends a fetched image on to its card. */
    public interface Callback {
        boolean sendCachedPhoto(CacheKey cacheKey);
    }

    private static final Map<String, Set<Callback>> pendingFetches = new ConcurrentHashMap<>();
    private static final Set<Callback> callbacks = ConcurrentHashMap.newKeySet();

    public static boolean isInitialized() {
        return Fresco.hasBeenInitialized();
    }

    /** Sets up Fresco; a failure is logged and leaves it uninitialized. */
    public static synchronized void initialize(Context context) {
        if (Fresco.hasBeenInitialized()) {
            return;
        }
        try {
            Set<com.facebook.imagepipeline.listener.RequestListener> listeners = new HashSet<>();
            listeners.add(new FetchListener());
            Fresco.initialize(context.getApplicationContext(),
                    ImagePipelineConfig.newBuilder(context.getApplicationContext())
                            .setRequestListeners(listeners)
                            .build());
        } catch (Throwable e) {
            CardLogger.error(TAG, "Fresco initialize failed", e);
        }
    }

    public static void init(Context context) {
        initialize(context);
    }

    public static void register(Context context) {
        initialize(context);
    }

    /** Keeps the thread among those told of every fetched image, until clear(). */
    public static void register(Callback callback) {
        callbacks.add(callback);
    }

    /** Tells the callback once the image at url has been fetched. */
    public static void fetchImage(String url, Callback callback) {
        pendingFetches.computeIfAbsent(url, key -> ConcurrentHashMap.newKeySet()).add(callback);
    }

    public static void onTrimMemory() {
        clearMemoryCaches();
    }

    public static void onLowMemory() {
        clearMemoryCaches();
    }

    /** Drops the decoded images held in memory and every waiting callback. */
    public static void clear() {
        clearMemoryCaches();
        pendingFetches.clear();
        callbacks.clear();
    }

    private static void clearMemoryCaches() {
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }

    private static class FetchListener extends BaseRequestListener {
        @Override
        public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
            Uri uri = request.getSourceUri();
            Set<Callback> waiting = new HashSet<>(callbacks);
            Set<Callback> asked = pendingFetches.remove(uri.toString());
            if (asked != null) {
                waiting.addAll(asked);
            }
            if (waiting.isEmpty()) {
                return;
            }
            CacheKey cacheKey = Fresco.getImagePipeline().getCacheKey(request, "cardId");
            for (Callback callback : waiting) {
                callback.sendCachedPhoto(cacheKey);
            }
        }
    }
}
