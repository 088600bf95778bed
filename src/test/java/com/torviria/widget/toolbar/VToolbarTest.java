package com.torviria.widget.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.vivo.hybrid.R;
import com.vivo.hybrid.main.appwidget.ServiceCardManagerActivity;
import com.vivo.hybrid.main.appwidget.ServiceCardSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * L14: the widget library's tool bar as a screen of the program sets it up: its menu item opens
 * the screen's settings, and its navigation button leaves the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VToolbarTest {

    @Test
    public void menuItemOpensSettingsAndNavigationLeaves() {
        ServiceCardManagerActivity activity = Robolectric.buildActivity(ServiceCardManagerActivity.class).setup().get();
        VToolbar toolbar = activity.findViewById(R.id.__vtoolbar_);

        View menuItem = activity.getMenuItemView();
        assertEquals(View.VISIBLE, menuItem.getVisibility());
        menuItem.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceCardSettingsActivity.class.getName(), started.getComponent().getClassName());

        assertEquals(View.VISIBLE, toolbar.getNavButtonView().getVisibility());
        toolbar.getNavButtonView().performClick();
        assertTrue(activity.isFinishing());
    }
}
