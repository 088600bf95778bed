/*
 * Abstract builder that turns an incoming intent into StartUpOptions. Subclasses resolve the app
 * id, path and rpk flag, and may override the source, sign-token and validation hooks. build()
 * resolves those three values first and records them in initializedKeys. It then assembles a new
 * LaunchSource from the hook methods, attaches the subclass's sign token, and returns null if
 * validate rejects the source, or else the parent's result.
 */
package com.vivo.hybrid.main.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.dispatch.StartUpOptions.StartUpOptionsBuilder;
import com.vivo.hybrid.main.processor.signtoken.SignToken;

import org.brivirel.e.LaunchSource;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An intent dispather or starter for rpk/qa applications.
 */
public abstract class EntryBuilder extends StartUpOptionsBuilder {

    /**
     * Holds the names of values build() has already set. The getters only log an error when asked
     * for a value not in this set, and still return whatever the field holds.
     */
    private Set<String> initializedKeys = new HashSet<String>();

    /**
     * getSource() creates this lazily through createSource(). The default source hooks read their
     * values from it.
     */
    LaunchSource source = null;

    /**
     * intent must be non-null, because its extras are read immediately. The source string is
     * stored as the referrer, which getSourcePkg() returns.
     */
    public EntryBuilder(Activity activity, Intent intent, String source) {
        setContext(activity);
        setIntent(intent);
        setRequestExtras(intent.getExtras());
        setReferrer(source);
    }

    public EntryBuilder(Context context, Intent intent, String source) {
        setContext(context);
        setIntent(intent);
        setRequestExtras(intent.getExtras());
        setReferrer(source);
    }

    private void setResolvedAppId(String appId) {
        super.setAppId(appId);
        initializedKeys.add("appId");
    }

    private void setResolvedPath(String path) {
        super.setPath(path);
        initializedKeys.add("path");
    }

    private void setFromRpk(boolean rpk) {
        super.setRpk(rpk);
        initializedKeys.add("isFromRpk");
    }

    private void checkInitialized(String field) {
        if (initializedKeys.contains(field)) {
            return;
        }
        Logger.error("EntryBuilder", field + " do not initiated yet!");
    }

    public final String getAppId() {
        checkInitialized("appId");
        return appId;
    }

    public final String getPath() {
        checkInitialized("path");
        return path;
    }

    public final boolean isFromRpk() {
        checkInitialized("isFromRpk");
        return rpk;
    }

    public final Context getContext() {
        return context;
    }

    public final Intent getIntent() {
        return intent;
    }

    public final String getSourcePkg() {
        return referrer;
    }

    public final Bundle getExtras() {
        return requestExtras;
    }

    public final Bundle getLaunchExtras() {
        return extras;
    }

    public final LaunchSource getSource() {
        if (source == null) {
            source = createSource();
        }
        return source;
    }

    protected SignToken createSignTokenInfo(Intent intent) {
        return null;
    }

    protected LaunchSource createSource() {
        return new LaunchSource();
    }

    protected String getSourceAppId() {
        return getSourcePkg();
    }

    protected String getSourceChannel() {
        return getSource().getType();
    }

    protected String getSourceType() {
        return getSource().getSourceChannel();
    }

    protected Map<String, String> getSourceParams() {
        return getSource().getExtras();
    }

    protected Map<String, String> getSourceExtras() {
        return getSource().getParams();
    }

    @Override
    public final StartUpOptions build() {
        // 1. resolve params
        setResolvedAppId(fillTopRunning());
        setResolvedPath(resolvePath());
        setFromRpk(resolveFromRpk());

        // This LaunchSource is a different object from the one getSource() returns. The hooks read
        // from that one, and only this one is passed to setRequest and validate. With the default
        // hooks, getSource()'s type and channel end up as this source's type and channel, its
        // extras go to putExtras, and its params go to putInternals.
        LaunchSource source = new LaunchSource();
        source.setPackageName(getSourceAppId());
        source.setType(getSourceChannel());
        source.setChannel(getSourceType());
        source.putExtras(getSourceParams());
        source.putInternals(getSourceExtras());
        source.setSkipExtras(shouldSkipSourceExtras());
        setRequest(source);

        // The default createSignTokenInfo returns null, so setSignToken receives null unless a
        // subclass overrides the hook.
        SignToken signToken = createSignTokenInfo(intent);
        setSignToken(signToken);

        // 2. validate params
        if (!validate(source)) {
            // A rejected source returns before super.build(), so the caller gets no options at
            // all.
            return null;
        }

        return super.build();
    }

    public abstract String getRpkPackage();

    protected abstract String fillTopRunning();

    protected abstract String resolvePath();

    protected abstract boolean resolveFromRpk();

    protected boolean shouldSkipSourceExtras() {
        return false;
    }

    protected boolean validate(LaunchSource source) {
        return true;
    }
}
