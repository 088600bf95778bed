package com.vivo.hybrid.game.runtime.realname.data;

import android.content.Context;

import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;

import java.util.HashMap;

/** A loader of the game runtime's server data: asynchronous with a callback, or synchronous. */
public abstract class DataLoader<T> {

    protected Context mContext;

    public DataLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Loads url with params off the main thread; requestMethod 1 posts a form, others get. */
    public abstract void loadData(String url, HashMap<String, String> params, UnionDataParser<T> parser,
            DataLoadedCallback<T> callback, int requestMethod);

    /** Loads url with params on the calling thread; null when the load may not run. */
    public abstract LoadResult<T> loadDataSync(String url, HashMap<String, String> params, UnionDataParser<T> parser);

    /** Told on the main thread how a load ended. */
    public interface DataLoadedCallback<T> extends DataLoader2.LoadCallback<T> {
    }
}
