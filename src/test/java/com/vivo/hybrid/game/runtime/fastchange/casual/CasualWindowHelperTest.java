package com.vivo.hybrid.game.runtime.fastchange.casual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/** The casual game's side panel, as the game screen shows it over the game, at 360x800 and 800x360. */
@RunWith(RobolectricTestRunner.class)
public class CasualWindowHelperTest {

    @After
    public void tearDown() {
        // the rom version is read once a process; the next test's device is not this one
        ReflectionHelpers.setStaticField(SystemPropertiesUtils.class, "romVersion", -1d);
    }

    /**
     * The shrunk panel hides its rows, the back row's word with them; a finger on the panel opens
     * it to its size with its back row on screen, and its speed-up row above it on a device whose
     * system offers the speed-up (the panel half as high without).
     */
    @Test
    public void theShrunkPanelHidesItsBackRowAndATapOpensIt() {
        for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            for (boolean speedUp : new boolean[]{false, true}) {
                RuntimeEnvironment.setQualifiers(size);
                ShadowSystemProperties.override("ro.vivo.market.name", speedUp ? "X100" : "");
                ShadowSystemProperties.override("ro.vivo.rom.version", "rom_13.0");
                ReflectionHelpers.setStaticField(SystemPropertiesUtils.class, "romVersion", -1d);
                Activity game = Robolectric.buildActivity(Activity.class).setup().get();
                new CasualWindowHelper().show(game, null);
                ViewGroup back = game.findViewById(R.id.ll_casual_back);
                View speedRow = game.findViewById(R.id.ll_casual_speed_up);
                TextView word = (TextView) back.getChildAt(0);
                assertEquals(size, game.getString(R.string.dornetor_plugin_back), word.getText().toString());
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(size, word.isShown());
                assertFalse(size, speedRow.isShown());

                View panel = (View) back.getParent();
                Finger.tap(panel);
                // the panel grows over 300 ms
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
                float dp = game.getResources().getDisplayMetrics().density;
                assertEquals(size, Math.round(96 * dp), panel.getWidth(), 1);
                assertEquals(size, Math.round((speedUp ? 96 : 48) * dp), panel.getHeight(), 1);
                OnScreen.assertWhole(size, word);
                OnScreen.assertWhole(size, back);
                assertEquals(size, speedUp, speedRow.isShown());
                if (speedUp) {
                    OnScreen.assertWhole(size, speedRow.findViewById(R.id.speed_icon));
                    OnScreen.assertWhole(size, speedRow);
                    assertFalse(size, speedRow.findViewById(R.id.icon_loading).isShown());
                }
            }
        }
    }

    /**
     * With the game started from a typed source, the back row of the open panel goes back to that
     * entry of the casual game centre.
     */
    @Test
    public void theBackRowGoesBackToTheCasualGameCentre() throws Exception {
        RuntimeEnvironment.setQualifiers("w360dp-h800dp-port");
        ShadowSystemProperties.override("ro.vivo.market.name", "");
        ShadowSystemProperties.override("ro.vivo.rom.version", "rom_13.0");
        ReflectionHelpers.setStaticField(SystemPropertiesUtils.class, "romVersion", -1d);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName centre = new ComponentName("com.vivo.casualgamecenter", "com.vivo.casualgamecenter.MainActivity");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(centre);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("vcasual");
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(centre, filter);
        Source source = new Source();
        source.setPackageName("com.vivo.casualgamecenter");
        source.setType("select_recommend");
        Source earlier = GameRuntime.getInstance().getStartSource();
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mStartSource", source);
        try {
            new CasualWindowHelper().show(game, null);
            ViewGroup back = game.findViewById(R.id.ll_casual_back);
            shadowOf(Looper.getMainLooper()).idle();
            Finger.tap((View) back.getParent());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            Finger.tap(back);

            Intent started = shadowOf(game).getNextStartedActivity();
            assertEquals("vcasual://vivo.com/maingame?sourcePkg=com.vivo.hybrid&sourceType=floatingball&selectTab=recommend",
                    started == null ? null : started.getDataString());
        } finally {
            ReflectionHelpers.setField(GameRuntime.getInstance(), "mStartSource", earlier);
        }
    }
}
