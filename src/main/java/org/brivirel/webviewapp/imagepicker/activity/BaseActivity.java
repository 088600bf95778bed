package org.brivirel.webviewapp.imagepicker.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The picker screens' frame: the layout (getLayoutId) is shown, then its views are found
 * (initViews), their listeners set (bindListeners) and the media loaded (loadData).
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        bindListeners();
        loadData();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void bindListeners();

    protected abstract void loadData();
}
