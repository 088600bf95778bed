// Stand-in for com.image.loader.ImageLoader of a vendor image loading library, which no registry
// serves: with(context).load(url).into(view), handed on to Glide.
package com.image.loader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class ImageLoader {

    private final RequestManager mManager;

    private ImageLoader(RequestManager manager) {
        mManager = manager;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context));
    }

    public Request load(String url) {
        return new Request(mManager, url);
    }

    public static class Request {
        private final RequestManager manager;
        private final String url;

        Request(RequestManager manager, String url) {
            this.manager = manager;
            this.url = url;
        }

        public void into(ImageView view) {
            manager.load(url).into(view);
        }
    }
}
