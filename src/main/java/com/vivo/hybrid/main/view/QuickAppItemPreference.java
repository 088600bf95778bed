/*
 * A preference row that carries an AppItem and shows its initial title and a given icon.
 */
package com.vivo.hybrid.main.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.VivoPreference;

import com.vivo.hybrid.main.apps.AppItem;

public class QuickAppItemPreference extends VivoPreference {

    private AppItem app;

    public QuickAppItemPreference(Context context) {
        this(context, null);
    }

    public QuickAppItemPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAppItemPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor path reaches this one, so each row gets an icon size of 24.
        setIconSize(24);
    }

    public void setApp(AppItem app) {
        this.app = app;
        // app must not be null, since its initial title is read immediately to set the row title.
        setTitle(app.getInitialTitle());
    }

    public AppItem getApp() {
        return app;
    }

    public void setIconDrawable(Drawable drawable) {
        setIcon(drawable);
    }
}
