/*
 * Chains several image postprocessors into one, feeding each step's output bitmap to the next and
 * combining their names and cache keys. create picks the simplest form for the list size. process
 * manages the closeable references between steps and returns a reference to the last step's
 * bitmap.
 */
package org.brivirel.widgets.view.image;

import android.graphics.Bitmap;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.MultiCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.Postprocessor;

import java.util.LinkedList;
import java.util.List;

/** Combine multi postprocessors work sequentially. */
public class MultiPostprocessor implements Postprocessor {
    private final List<Postprocessor> postprocessors;

    private MultiPostprocessor(final List<Postprocessor> postprocessors) {
        // Copies the list, so later changes to the caller's list do not alter the chain.
        this.postprocessors = new LinkedList<>(postprocessors);
    }

    /**
     * An empty list gives null and a single postprocessor is returned as is; only two or more are
     * wrapped, so process never runs on an empty chain.
     */
    public static Postprocessor create(final List<Postprocessor> postprocessors) {
        final int size = postprocessors.size();
        if (size == 0) {
            return null;
        } else if (size == 1) {
            return postprocessors.get(0);
        } else {
            return new MultiPostprocessor(postprocessors);
        }
    }

    @Override
    public String getName() {
        StringBuilder postProcessorNames = new StringBuilder();
        for (Postprocessor postprocessor : postprocessors) {
            if (postProcessorNames.length() > 0) {
                postProcessorNames.append(",");
            }
            postProcessorNames.append(postprocessor.getName());
        }
        // For example, names A and B produce "MultiPostProcessor (A,B)".
        postProcessorNames.insert(0, "MultiPostProcessor (");
        postProcessorNames.append(")");
        return postProcessorNames.toString();
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        final LinkedList<CacheKey> cacheKeys = new LinkedList<>();
        for (Postprocessor postprocessor : postprocessors) {
            // push adds at the head, so keys end up in reverse order: for A then B the key list is
            // [B, A].
            cacheKeys.push(postprocessor.getPostprocessorCacheKey());
        }
        return new MultiCacheKey(cacheKeys);
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        CloseableReference<Bitmap> sourceRef = null;
        CloseableReference<Bitmap> destRef = null;
        try {
            for (Postprocessor postprocessor : postprocessors) {
                if (sourceRef != null) {
                    // Use the output of the last postprocessor(the last postprocessed bitmap) as the
                    // source bitmap for the current postprocessor.
                    sourceBitmap = sourceRef.get();
                }
                destRef = postprocessor.process(sourceBitmap, bitmapFactory);
                CloseableReference.closeSafely(sourceRef);
                // Keeps a cloned reference to this step's output as the next step's input, after
                // closing the previous input reference.
                sourceRef = destRef.clone();
            }
            // Returns a fresh clone because the finally block closes destRef.
            return destRef.clone();
        } finally {
            CloseableReference.closeSafely(destRef);
        }
    }
}
