package com.vivo.hybrid.game.runtime.hapjs.runtime;

import android.content.res.Configuration;

/** Told when the game's activity received a configuration change. */
public interface IConfigChangeCallBack {
    void callBack(Configuration configuration);
}
