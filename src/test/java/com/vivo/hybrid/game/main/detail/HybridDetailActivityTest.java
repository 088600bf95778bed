package com.vivo.hybrid.game.main.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HybridDetailActivityTest {

    /**
     * The game menu's call starts its launcher slot's detail page, which the manifest declares; the
     * page opens with its views and shows the running game's name and version.
     */
    @Test
    public void gameMenuCallOpensTheSlotsDetailPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // the game process set Fresco up at its start (RuntimeApplicationDelegate)
        FrescoUtils.initialize(app);
        // the game the menu is over (the runtime is one a process: the earlier one is put back)
        AppInfo earlier = GameRuntime.getInstance().getAppInfo();
        GameRuntime.getInstance().setAppInfo(AppInfo.fromString(app, "{\"package\":\"com.example.game\","
                + "\"name\":\"Menu game\",\"versionName\":\"1.3\",\"versionCode\":3}"));
        try {
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            HybridDetailActivity.launch(game, "com.example.game");
            Intent started = shadowOf(game).getNextStartedActivity();
            assertNotNull("no manifest entry for " + started.getComponent(),
                    app.getPackageManager().resolveActivity(started, 0));

            Activity detail = Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            assertEquals("Menu game", text(detail, R.id.text_app_name));
            assertEquals("1.3 (3)", text(detail, R.id.version_code));
        } finally {
            GameRuntime.getInstance().setAppInfo(earlier);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
