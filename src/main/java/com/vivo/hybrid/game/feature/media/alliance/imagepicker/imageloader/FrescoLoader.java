package com.vivo.hybrid.game.feature.media.alliance.imagepicker.imageloader;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.ImageLoader;

/**
 * The picker's images through Fresco: grid cells decode at a thumbnail size, a preview at full
 * size.
 */
public class FrescoLoader implements ImageLoader {

    private static final long serialVersionUID = 1L;
    private static final int THUMBNAIL_SIZE = 200;

    @Override
    public void loadImage(SimpleDraweeView simpleDraweeView, Uri uri) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(THUMBNAIL_SIZE, THUMBNAIL_SIZE))
                .build();
        simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(simpleDraweeView.getController())
                .setImageRequest(request)
                .build());
    }

    @Override
    public void clearMemoryCache() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    @Override
    public void loadOriginalImage(SimpleDraweeView simpleDraweeView, Uri uri) {
        simpleDraweeView.setImageURI(uri);
    }
}
