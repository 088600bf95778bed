package com.vivo.hybrid;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every AppCompatActivity the manifest declares starts under a theme that AppCompat accepts:
 * without one its onCreate throws "You need to use a Theme.AppCompat theme".
 */
@RunWith(RobolectricTestRunner.class)
public class AppCompatThemesTest {

    @Test
    public void everyAppCompatScreenHasAnAppCompatTheme() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> withoutTheme = new ArrayList<>();
        for (ActivityInfo activity : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            Class<?> screen;
            try {
                screen = Class.forName(activity.name, false, getClass().getClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            TypedArray theme = new ContextThemeWrapper(app, activity.getThemeResource())
                    .obtainStyledAttributes(androidx.appcompat.R.styleable.AppCompatTheme);
            if (AppCompatActivity.class.isAssignableFrom(screen)
                    && !theme.hasValue(androidx.appcompat.R.styleable.AppCompatTheme_windowActionBar)) {
                withoutTheme.add(activity.name);
            }
            theme.recycle();
        }
        assertEquals(new ArrayList<String>(), withoutTheme);
    }
}
