/*
 * ImageLoader backed by Glide: load builds request options from ImageOptions, optionally wraps the
 * caller's listener, and starts the request into the ImageView using the view's Context.
 */
package com.vivo.hybrid.game.utils.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void load(final ImageView view, final String url, ImageOptions imageOptions, final ImageLoadListener listener) {
        // A null view returns without calling the listener.
        if(view == null) {
            return;
        }
        Context context = view.getContext();
        RequestManager requestManager = Glide.with(context);
        // Without ImageOptions the request runs with default RequestOptions.
        RequestOptions reqeustOptions = new RequestOptions();
        if (imageOptions != null) {
            reqeustOptions = applyOptions(context, reqeustOptions, imageOptions);
        }
        RequestBuilder<Drawable> requestBuilder = requestManager.load(url);
        if (listener != null) {
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    listener.onLoadFailed(url, view, e);
                    // Returning false lets Glide go on to show the error drawable; the listener
                    // only observes.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (resource != null) {
                        // The listener gets the loaded drawable; returning false below still lets
                        // Glide set it into the view.
                        listener.onLoadSuccess(view, resource);
                    } else {
                        listener.onLoadSuccess(view, null);
                    }
                    return false;
                }
            });
        }
        // The listener must be attached before into, which starts the load.
        requestBuilder.apply(reqeustOptions).into(view);

    }

    private RequestOptions applyOptions(Context context, RequestOptions options, ImageOptions imageOptions) {
        if (imageOptions.fallbackResId != null) {
            options = options.fallback(imageOptions.fallbackResId);
        }
        // -1 marks an unset placeholder or error id, matching the ImageOptions defaults.
        if (imageOptions.placeholderResId != -1) {
            options = options.placeholder(imageOptions.placeholderResId);
        }
        if (imageOptions.errorResId != -1) {
            options = options.error(imageOptions.errorResId);
        }
        // Radius is in dp; 0 or the default -1 adds no transformation.
        if (imageOptions.cornerRadius > 0) {
            options = options.transform(new RoundedCornersTransformation(context, imageOptions.cornerRadius));
        }
        return options;
    }
}
