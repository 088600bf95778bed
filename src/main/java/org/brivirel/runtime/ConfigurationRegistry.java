package org.brivirel.runtime;

import android.content.Context;
import android.content.res.Configuration;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The configuration the runtime shows apps in: its locale, and the listeners told of each change
 * (onConfigurationChanged hands the old and new ui mode to each, in registration order).
 */
public class ConfigurationRegistry implements ConfigurationListeners {

    private static final ConfigurationRegistry INSTANCE = new ConfigurationRegistry();

    private final List<ConfigurationListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ConfigurationListeners.Listener> changeListeners = new CopyOnWriteArrayList<>();
    private int uiMode = -1;

    public static ConfigurationRegistry getInstance() {
        return INSTANCE;
    }

    public interface ConfigurationListener {
        void onConfigurationChanged(ConfigurationInfo configurationInfo);
    }

    public void addListener(ConfigurationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConfigurationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void register(ConfigurationListeners.Listener listener) {
        if (listener != null && !changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    @Override
    public void unregister(ConfigurationListeners.Listener listener) {
        changeListeners.remove(listener);
    }

    /** The locale of the runtime's context, the default locale before the runtime has one. */
    public Locale getLocale() {
        Context context = Runtime.getInstance().getContext();
        if (context == null) {
            return Locale.getDefault();
        }
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.getLocales().isEmpty() ? Locale.getDefault()
                : configuration.getLocales().get(0);
    }

    /**
     * Passes a new configuration on to the listeners when its ui mode changed; the ConfigurationListeners listeners
     * hear every change.
     */
    public void onConfigurationChanged(Configuration configuration) {
        int oldUiMode = uiMode;
        uiMode = configuration.uiMode;
        NightModeChange change = new NightModeChange(oldUiMode, uiMode);
        for (ConfigurationListeners.Listener listener : changeListeners) {
            listener.onConfigurationChanged(change);
        }
        if (oldUiMode != uiMode) {
            ConfigurationInfo info = new ConfigurationInfo(oldUiMode, uiMode);
            for (ConfigurationListener listener : listeners) {
                listener.onConfigurationChanged(info);
            }
        }
    }

    private int screenState = -1;

    /**
     * The screen state of the runtime's context now, beside the one the last call read: a fold or
     * a window resize between two calls shows as two different states.
     */
    public synchronized ConfigurationState getConfigurationState() {
        Context context = Runtime.getInstance().getContext();
        int previous = screenState;
        if (context != null) {
            screenState = context.getResources().getConfiguration().screenWidthDp;
        }
        return new ConfigurationState(previous, screenState);
    }
}
