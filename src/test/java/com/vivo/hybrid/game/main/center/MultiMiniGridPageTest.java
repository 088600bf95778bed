package com.vivo.hybrid.game.main.center;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.center.model.GridModule;
import com.vivo.hybrid.game.main.mygame.model.GameItem;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiMiniGridPageTest {

    /**
     * The game center's paged grid, on a screen with two modules of games given, shows its title's
     * words whole on screen with its games, at 360x800 and 800x360. (No screen of the program holds
     * this page yet: nothing in the code builds or inflates it.)
     */
    @Test
    public void theGridPageShowsItsTitle() {
        FrescoUtils.initialize(RuntimeEnvironment.getApplication());
        for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            MultiMiniGridPage page = new MultiMiniGridPage(screen);
            screen.setContentView(page);
            List<GridModule> modules = new ArrayList<>();
            for (int m = 0; m < 2; m++) {
                GridModule module = new GridModule();
                module.setModuleId(m + 1);
                List<GameItem> games = new ArrayList<>();
                for (int i = 0; i < 4; i++) {
                    GameItem game = new GameItem();
                    game.setPackageName("com.example.grid" + m + i);
                    game.setName("Game " + m + i);
                    games.add(game);
                }
                module.setItems(games);
                modules.add(module);
            }
            page.setData(modules);
            shadowOf(Looper.getMainLooper()).idle();

            TextView title = page.findViewById(R.id.page_title_text);
            OnScreen.assertWords(size, title);
        }
    }
}
