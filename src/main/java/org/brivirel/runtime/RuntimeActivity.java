package org.brivirel.runtime;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.util.UUID;

import org.brivirel.bridge.HybridView;
import org.brivirel.model.AppInfo;
import org.brivirel.source.AppSource;

/**
 * The activity an app runs in: the app is named by the launch intent's "EXTRA_APP", and its view
 * is the hybrid view registered with it.
 */
public class RuntimeActivity extends FragmentActivity {

    public static final String EXTRA_APP = "EXTRA_APP";
    public static final String EXTRA_PATH = "EXTRA_PATH";
    public static final String EXTRA_SOURCE = "EXTRA_SOURCE";

    protected HybridView hybridView;
    /** The launched app's package, its name, its source (as json) and the launch's session. */
    protected String appId;
    protected String appName;
    protected String source;
    protected String session;

    /** Reads the launch's app, its name, source and session from the launch's extras. */
    protected void initFromExtras(Bundle bundle) {
        appId = parseAppId(bundle);
        appName = parseAppName(bundle);
        AppSource appSource = AppSource.parse(bundle == null ? null : bundle.getString(EXTRA_SOURCE));
        source = (appSource != null ? appSource : new AppSource()).toJson().toString();
        session = resolveSession(bundle);
    }

    /** The session of this launch: the launch's EXTRA_SESSION, else a new one. */
    protected String resolveSession(Bundle bundle) {
        String value = bundle == null ? null : bundle.getString("EXTRA_SESSION");
        return TextUtils.isEmpty(value) ? UUID.randomUUID().toString() : value;
    }

    /** The launched app's package (EXTRA_APP). */
    protected String parseAppId(Bundle bundle) {
        return bundle == null ? null : bundle.getString(EXTRA_APP);
    }

    /** The launched app's name, from its installed manifest; null when it is not installed yet. */
    protected String parseAppName(Bundle bundle) {
        String pkg = parseAppId(bundle);
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        AppInfo appInfo = HapEngine.getInstance(pkg).getApplicationContext().getAppInfo();
        return appInfo == null ? null : appInfo.getName();
    }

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
        if (!org.brivirel.ActivityStartHook.handle(this, intent)) {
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
