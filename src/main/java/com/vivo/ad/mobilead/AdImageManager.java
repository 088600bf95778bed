package com.vivo.ad.mobilead;

import android.text.TextUtils;

import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.Logger;

/**
 * Loads the images of an ad (icons, covers, GIFs) off the main thread: a material not in the
 * material cache is downloaded into it first, then read back, a GIF as its bytes and any other
 * image decoded. The result or the failure comes back on the main thread.
 */
public class AdImageManager {
    private static final String TAG = "AdImageManager";

    private static final class Holder {
        static final AdImageManager INSTANCE = new AdImageManager();
    }

    public static AdImageManager getInstance() {
        return Holder.INSTANCE;
    }

    private AdImageManager() {
    }

    public void loadImage(final String url, final ImageCallback callback) {
        if (TextUtils.isEmpty(url)) {
            fail(callback, new VivoAdError("图片地址为空", 40214));
            return;
        }
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                AdInfoParser parser = AdInfoParser.getInstance();
                if (!parser.isCached(url)) {
                    DownloadRequest request = new DownloadRequest(url, parser.getFilePath(url), null, null);
                    try {
                        new DownloadTask(request).requestWithRetry(2);
                        parser.markDownloaded(url);
                    } catch (DownloadException e) {
                        Logger.error(TAG, "image download failed: " + e.getErrorMsg());
                        fail(callback, new VivoAdError(e.getErrorMsg(), e.getErrorCode()));
                        return;
                    }
                }
                final ImageLoadResult result = AdUtils2.createMaterialInfo(url);
                if (!result.isLoaded()) {
                    fail(callback, new VivoAdError("图片加载失败", 40214));
                    return;
                }
                if (callback != null) {
                    TaskExecutor.runOnUiThread(new SafeRunnable() {
                        @Override
                        public void safelyRun() {
                            callback.onImageLoaded(result);
                        }
                    });
                }
            }
        });
    }

    public void load(String url, ImageCallback callback) {
        loadImage(url, callback);
    }

    private static void fail(final ImageCallback callback, final VivoAdError error) {
        if (callback == null) {
            return;
        }
        TaskExecutor.runOnUiThread(new SafeRunnable() {
            @Override
            public void safelyRun() {
                callback.onImageLoadFailed(error);
            }
        });
    }
}
