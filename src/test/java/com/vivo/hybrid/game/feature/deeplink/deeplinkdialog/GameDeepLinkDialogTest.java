package com.vivo.hybrid.game.feature.deeplink.deeplinkdialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.vivo.hybrid.game.runtime.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The deep link's app chooser, as GameDeepLinkFeature shows it over the game, at 360x800 and 800x360. */
@RunWith(RobolectricTestRunner.class)
public class GameDeepLinkDialogTest {

    /** The page dots show for more apps than one page holds, and stay hidden, row and dots, for fewer. */
    @Test
    public void thePageDotsShowOnlyForMoreThanOnePage() {
        for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            GameDeepLinkDialog few = new GameDeepLinkDialog(game, apps(3), "portrait");
            few.show();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(size, few.findViewById(R.id.deeplink_indicator_layout).isShown());
            assertFalse(size, few.findViewById(R.id.deeplink_indicator).isShown());
            few.dismiss();

            GameDeepLinkDialog many = new GameDeepLinkDialog(game, apps(9), "portrait");
            many.show();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(size, many.findViewById(R.id.deeplink_indicator).isShown());
            many.dismiss();
        }
    }

    private static List<String> apps(int count) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add("com.example.deeplink" + i);
        }
        return names;
    }
}
