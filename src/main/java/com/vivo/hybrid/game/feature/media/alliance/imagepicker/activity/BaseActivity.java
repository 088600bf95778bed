package com.vivo.hybrid.game.feature.media.alliance.imagepicker.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The picker screens' frame: read the configuration, and when it allows, show the layout, set up
 * the views and listeners, then load the data. When the configuration says the screen is not
 * needed (initConfig returns false), the views are left alone.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initConfig()) {
            return;
        }
        setContentView(bindLayout());
        initView();
        initListener();
        getData();
    }

    protected abstract int bindLayout();

    protected abstract boolean initConfig();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void getData();
}
