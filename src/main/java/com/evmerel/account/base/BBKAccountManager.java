package com.evmerel.account.base;

import android.content.Context;

public class BBKAccountManager {
    private static volatile BBKAccountManager sInstance;

    public static BBKAccountManager getInstance() {
        if (sInstance == null) {
            synchronized (BBKAccountManager.class) {
                if (sInstance == null) {
                    sInstance = new BBKAccountManager();
                }
            }
        }
        return sInstance;
    }

    public static BBKAccountManager getInstance(Context context) {
        return getInstance();
    }
}
