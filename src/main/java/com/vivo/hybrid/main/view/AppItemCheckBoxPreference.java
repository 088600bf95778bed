/*
 * Shows one app as a checkbox row whose checked state means the app's package name is absent from
 * the "local_url_black_List" array in ConfigManager2. setAppInfo sets the title and the initial
 * state from that array. A user toggle first passes a 500 ms rapid-click filter, then notifies the
 * optional callback with the title and 1 or 0, then starts LoadTask, which rewrites the whole list
 * on a background thread and saves it through DataShareModel. Rows are enabled at each bind only
 * while AppPrefs reports the URL service switch on.
 */
package com.vivo.hybrid.main.view;

import android.content.Context;
import android.view.View;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.datashare.DataShareModel;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.apps.AppItem;

import lib.function.callback.PairCallback;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppItemCheckBoxPreference represents an app item in the URL filtering list.
 * It is checked when the app is not in the local URL black list.
 */
public class AppItemCheckBoxPreference extends CheckBoxPreference {

    private Context context;
    private AppItem appInfo;

    /**
     * Receives the row title and the new state, 1 for checked and 0 for unchecked, only after a
     * change passes the rapid-click filter.
     */
    private PairCallback<CharSequence, Integer, Void> changeCallback;
    /**
     * Wall-clock time of the last accepted change, 0 until the first one, so the first toggle is
     * never filtered.
     */
    private long lastChangeTime;
    private int iconSize;
    private boolean initialized = false;

    public AppItemCheckBoxPreference(Context context) {
        super(context);
        this.context = context;
        setIconSize(24); //设置iconview宽高

        setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object newValue) {
                boolean isChecked = (boolean) newValue;
                int newState = isChecked ? 1 : 0;
                // Returning false rejects the change, so the checkbox keeps its old state and
                // neither the callback nor the save runs.
                if (isRapidClick())
                    return false;

                if (changeCallback != null) {
                    changeCallback.invoke(getTitle(), newState);
                }

                // Checked means allowed, so isChecked is passed as remove: checking takes the
                // package out of the black list and unchecking adds it.
                new LoadTask(AppItemCheckBoxPreference.this, isChecked).execute();

                return true;
            }
        });

    }

    public void setChangeCallback(PairCallback<CharSequence, Integer, Void> callback) {
        this.changeCallback = callback;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The enabled state is reread at every bind, so rows follow the service switch whenever
        // the list rebinds.
        setEnabled(AppPrefs.isUrlServiceSwitch(context));
        View iconView = holder.findViewById(android.R.id.icon);
        if (iconView != null && iconSize > 0) {
            // Converts dp to pixels; for example 24 dp at density 3.0 gives 72 px.
            int size = Math.round(iconSize * context.getResources().getDisplayMetrics().density);
            iconView.getLayoutParams().width = size;
            iconView.getLayoutParams().height = size;
        }
    }

    /**
     * The icon's width and height in dp, applied at each bind (the row's list item did it in the
     * vendor preference library).
     */
    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setAppInfo(AppItem app) {
        appInfo = app;
        setTitle(appInfo.getInitialTitle());

        ConfigManager2 config = ConfigManager2.getInstance(context);
        JSONArray localList = config.getJSONArray("local_url_black_List");
        // A missing list leaves the app checked; a list holding this package name makes the row
        // start unchecked.
        setChecked(localList == null || !JsonMapUtils.arrayContainsString(localList, appInfo.getPackageName()));
    }

    /**
     * The package name is the black list entry, matched and stored as is.
     */
    public String getUrl() {
        return appInfo.getPackageName();
    }

    public boolean isAllowed() {
        return isChecked();
    }

    public void setAppIcon(Drawable icon) {
        setIcon(icon);
    }

    public boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        // Math.abs also treats a clock set back by under 500 ms as rapid. A rejected click leaves
        // lastChangeTime unchanged, so the window counts from the last accepted change, not the
        // last tap.
        if (Math.abs(currentTime - lastChangeTime) < 500) {
            return true;
        } else {
            lastChangeTime = currentTime;
            return false;
        }
    }

    //更新url的黑名单列表
    public static class LoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Weak so a pending task does not keep the row and its context alive; a cleared reference
         * ends the task without saving.
         */
        private WeakReference<AppItemCheckBoxPreference> preferenceRef;
        private boolean remove;

        public LoadTask(AppItemCheckBoxPreference preference, boolean remove) {
            preferenceRef = new WeakReference<>(preference);
            this.remove = remove;
        }

        @Override
        protected Void doInBackground(Void... params) {
            AppItemCheckBoxPreference preference = preferenceRef.get();
            if (preference == null || preference.context == null) {
                Logger.error("AppItemCheckBoxPreference", "LoadTask activity has released: ");
                return null;
            }

            Context context = preference.context;
            ConfigManager2 config = ConfigManager2.getInstance(context);
            JSONArray localList = config.getJSONArray("local_url_black_List");
            try {
                // Adding to a list that does not exist yet starts from an empty array; removing
                // from a missing list has nothing to remove and falls through to the error log.
                if (localList == null && !remove)
                    localList = new JSONArray();

                if (localList != null) {
                    // The set drops duplicate entries, so adding a package already listed changes
                    // nothing, but the saved array order follows the HashSet rather than the old
                    // list.
                    HashSet<String> set = new HashSet<>();
                    for (int i = 0; i < localList.length(); i++) {
                        set.add(localList.getString(i));
                    }
                    if (remove)
                        set.remove(preference.getUrl());
                    else
                        set.add(preference.getUrl());
                    JSONObject data = new JSONObject();
                    // The whole list is written back, wrapped in an object under the same key that
                    // setAppInfo reads, and stored as a string under "url_black_list".
                    data.put("local_url_black_List", new JSONArray(set));
                    DataShareModel.saveData(context, "url_black_list", String.valueOf(data));
                } else {
                    Logger.error("AppItemCheckBoxPreference", "black list is null");
                }
            } catch (JSONException e) {
                // A non-string entry or a failed put aborts the update before saveData, so nothing
                // is written.
                Logger.debug("AppItemCheckBoxPreference", "LoadTask JSONException: ", e);
            }
            return null;
        }
    }
}
