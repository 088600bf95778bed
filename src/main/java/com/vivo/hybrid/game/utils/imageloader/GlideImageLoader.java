package com.vivo.hybrid.game.utils.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.a.a.c.b.o;
import com.a.a.g.e_2;
import com.a.a.g.f_2;
import com.a.a.i_2;
import com.a.a.j;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void load(final ImageView view, final String url, ImageOptions imageOptions, final ImageLoadListener listener) {
        if(view == null) {
            return;
        }
        Context context = view.getContext();
        j requestManager = com.a.a.c_2.c(context);
        f_2 reqeustOptions = new f_2();
        if (imageOptions != null) {
            reqeustOptions = applyOptions(context, reqeustOptions, imageOptions);
        }
        i_2<Drawable> requestBuilder = requestManager.a(url);
        if (listener != null) {
            requestBuilder.a(new e_2<Drawable>() {
                @Override
                public boolean a(o e, Object model, com.a.a.g.a.i target, boolean isFirstResource) {
                    listener.onLoadFailed(url, view, e);
                    return false;
                }

                @Override
                public boolean a(Drawable resource, Object model, com.a.a.g.a.i target, com.a.a.c.a_2 dataSource, boolean isFirstResource) {
                    if (resource != null) {
                        listener.onLoadSuccess(view, resource);
                    } else {
                        listener.onLoadSuccess(view, null);
                    }
                    return false;
                }
            });
        }
        requestBuilder.a(reqeustOptions).a(view);

    }

    private f_2 applyOptions(Context context, f_2 options, ImageOptions imageOptions) {
        if (imageOptions.fallbackResId != null) {
            options = options.c(imageOptions.fallbackResId);
        }
        if (imageOptions.placeholderResId != -1) {
            options = options.b(imageOptions.placeholderResId);
        }
        if (imageOptions.errorResId != -1) {
            options = options.b(imageOptions.errorResId);
        }
        if (imageOptions.cornerRadius > 0) {
            options = options.a(new RoundedCornersTransformation(context, imageOptions.cornerRadius));
        }
        return options;
    }
}
