package org.brivirel.runtime;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;

import org.brivirel.bridge.HybridView;

/**
 * The activity an app runs in: the app is named by the launch intent's "EXTRA_APP", and its view
 * is the hybrid view registered with it.
 */
public class RuntimeActivity extends Activity {

    public static final String EXTRA_APP = "EXTRA_APP";
    public static final String EXTRA_PATH = "EXTRA_PATH";
    public static final String EXTRA_SOURCE = "EXTRA_SOURCE";

    protected HybridView hybridView;

    public String getPackage() {
        return getIntent() == null ? null : getIntent().getStringExtra(EXTRA_APP);
    }

    /** The package of the app running in this activity. */
    public String getRunningPackage() {
        return getPackage();
    }

    public HybridView getHybridView() {
        return hybridView;
    }

    public void registerHybridView(HybridView hybridView) {
        this.hybridView = hybridView;
    }

    /** The platform's activity-start hook sees each start first; it is started here only when the hook did not. */
    @Override
    public void startActivity(Intent intent) {
        if (!org.brivirel.a_2.a(this, intent)) {
            super.startActivity(intent);
        }
    }

    /** The frame the activity's content is laid out in. */
    public ViewGroup getContentView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    /** Lays the content out for the configuration; the base draws it edge to edge. */
    public void updateContentViewPadding(Configuration newConfig) {
        getContentView().setPadding(0, 0, 0, 0);
    }
}
