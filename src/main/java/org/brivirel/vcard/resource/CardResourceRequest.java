package org.brivirel.vcard.resource;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.brivirel.vcard.source.AppSource;

/** A file of the card runtime the script engine reads: a path in the given context's assets. */
public class CardResourceRequest extends AppSource {
    private final Context context;
    private final String path;

    public CardResourceRequest(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public Context getContext() {
        return context;
    }

    public String getPath() {
        return path;
    }

    @Override
    public InputStream open() throws IOException {
        return context.getAssets().open(path);
    }

    @Override
    public String toString() {
        return "CardResourceRequest(" + path + ")";
    }
}
